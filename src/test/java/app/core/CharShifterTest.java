/*
 * Checks CharShifter.shiftChars: mode 0 moves each letter seven places forward, mode 1 undoes
 * that, mode 2 leaves the text unchanged, and null comes back as null.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CharShifterTest {
    @Test
    public void shiftsBySevenAndBack() {
        assertEquals("hij", CharShifter.shiftChars("abc", 0));
        assertEquals("abc", CharShifter.shiftChars("hij", 1));
        assertEquals("ds_user_id=1", CharShifter.shiftChars(CharShifter.shiftChars("ds_user_id=1", 0), 1));
        assertEquals("same", CharShifter.shiftChars("same", 2));
        assertNull(CharShifter.shiftChars(null, 0));
    }
}
