// Stand-in for Google Play services' Preconditions (minified b_2; not served here): checkNotNull.
package com.google.android.gms.common.internal;

public class b_2 {
    public static <T> T h(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }
}
