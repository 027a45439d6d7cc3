/*
 * Holds a key and a value; the oldValue argument is discarded.
 */
package app.model;

public class StringPair {
    public String value, key;

    public StringPair(String key, String oldValue, String value) {
        this.key = key;
        this.value = value;
    }
}
