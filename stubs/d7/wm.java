// Stand-in for Google Mobile Ads' internal request builder (minified d7.wm; not served): holds test device ids.
package d7;

import java.util.HashSet;

public class wm {
    public final HashSet<String> d = new HashSet<>();
}
