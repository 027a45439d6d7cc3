// Stand-in for Firebase components' LazySet (minified f9.t_2): providers queue in a until the set
// exists in b.
package f9;

import java.util.Set;

public class t_2 {
    public Set<Object> a;
    public Set<Object> b;
}
