/*
 * Reversibly shifts every character of a string by a fixed seven code units: flag 0 adds seven,
 * flag 1 subtracts seven, and any other flag copies the text unchanged. A null input gives null.
 */
package app.core;

public class CharShifter {
    public static String shiftChars(final String text, final int flag) {
        if (text == null) {
            return null;
        }

        final char[] charArray = text.toCharArray();
        final StringBuilder builder = new StringBuilder();
        for (char c : charArray) {
            if (flag == 0) {
                // The two steps add seven in total, so 'a' (97) becomes 'h' (104). Char arithmetic
                // wraps modulo 65536, so flag 1 undoes flag 0 for every character.
                c += 3;
                c += 4;
            }
            if (flag == 1) {
                c -= 3;
                c -= 4;
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
