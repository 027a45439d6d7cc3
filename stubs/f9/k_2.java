// Stand-in for Firebase components' ComponentRuntime (minified f9.k_2); g is a constant read only.
package f9;

public class k_2 {
    public static int g;
}
