// Stand-in for Google Mobile Ads' rewarded-ad load callback wrapper (minified d7.f10; not served).
package d7;

public class f10 {
    public f10(Object callback, Object loader) {
    }
}
