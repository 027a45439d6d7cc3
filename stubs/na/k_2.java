// Stand-in for Firebase Remote Config's RemoteConfigComponent (minified na.k_2), which is not served:
// c() is getDefault(), the one remote config of the app.
package na;

import android.content.Context;

public class k_2 {
    private final b_2 config;

    public k_2(Context context) {
        config = new b_2(context);
    }

    public b_2 c() {
        return config;
    }
}
