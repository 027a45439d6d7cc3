/*
 * Keeps only the second string argument; the other three are dropped.
 */
package ixtetec;

public final class NamedValue {
    public final String value;

    public NamedValue(String str, String str2, int i, boolean z) {
        this.value = str2;
    }
}
