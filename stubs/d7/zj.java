// Stand-in for Google Mobile Ads' request converter (minified d7.zj; not served).
package d7;

public class zj {
    public static final zj a = new zj();

    public Object a(Object context, xm request) {
        return request;
    }
}
