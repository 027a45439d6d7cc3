// Stand-in for Google Mobile Ads' internal request parcel (minified d7.xm; not served).
package d7;

public class xm {
    public xm(wm builder) {
    }
}
