/*
 * Builds a JSON object by hand in a StringBuilder held in builder. Calls must come in order: any
 * number of puts, each ending in a comma, then putLastBoolean exactly once, which closes the
 * brace. toString before that returns an unterminated object.
 */
package graphql;

/**
 * Writes the "variables" JSON object of a GraphQL query: the constructor opens it, every put
 * appends "key":value and a comma, and putLastBoolean appends the last entry and closes it.
 */
public class GraphqlVariables {

    public Object builder;

    public GraphqlVariables(int capacity) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append('{');
        builder = sb;
    }

    public void putStringArray(String key, String[] values) {
        // Example: putStringArray("ids", {"a","b"}) appends "ids":["a","b"], and leaves the comma
        // for the next entry.
        StringBuilder sb = key(key).append('[');
        for (int i = 0; i < values.length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            quote(values[i]);
        }
        sb.append("],");
    }

    public void putString(String key, String value) {
        key(key);
        quote(value);
        ((StringBuilder) builder).append(',');
    }

    public void putBoolean(String key, boolean value) {
        key(key).append(value).append(',');
    }

    public void putLastBoolean(String key, boolean value) {
        key(key).append(value).append('}');
    }

    private StringBuilder key(String key) {
        quote(key);
        return ((StringBuilder) builder).append(':');
    }

    private void quote(String value) {
        StringBuilder sb = (StringBuilder) builder;
        // A null value is written as the bare literal null, without quotes.
        if (value == null) {
            sb.append("null");
            return;
        }
        sb.append('"');
        for (char c : value.toCharArray()) {
            // Only quote and backslash are escaped with a backslash; every other character is
            // copied unchanged.
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        sb.append('"');
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
