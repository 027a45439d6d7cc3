// Stand-in for Firebase Remote Config's ConfigContainer (minified oa.e_2): the config values (a) with
// their fetch time; f is the fetch time given to defaults.
package oa;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class e_2 {
    public static final Date f = new Date(0L);

    public final JSONObject a;

    public e_2(JSONObject configs, Date fetchTime, JSONArray abtExperiments, JSONObject personalization) throws org.json.JSONException {
        // Keeps only configs; the library keeps all four arguments.
        a = configs;
    }
}
