// Stand-in for Google Mobile Ads' AdRequest (minified b6.e_2; not served): carries nothing, no ad ever loads.
package b6;

public class e_2 {
    public e_2(a_2 builder) {
    }

    /** Stand-in for AdRequest.Builder. */
    public static class a_2 {
    }
}
