// Stand-in for Firebase's Provider interface (minified ea.b_2).
package ea;

public interface b_2 {
    Object get();
}
