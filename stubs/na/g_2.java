// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (minified na.g_2) and its
// Builder (na.g_2.b_2, field a = minimum fetch interval in seconds).
package na;

public class g_2 {
    public final long minimumFetchInterval;

    public g_2(b_2 builder, Object unused) {
        minimumFetchInterval = builder.a;
    }

    public static class b_2 {
        /**
         * Starts at 0; the library's builder starts at 12 hours.
         */
        public long a;
    }
}
