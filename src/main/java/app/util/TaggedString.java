/*
 * Holds one string, fixed at construction, in the public field label.
 */
package app.util;

public class TaggedString {
    public final String label;

    public TaggedString(String text) {
        this.label = text;
    }
}
