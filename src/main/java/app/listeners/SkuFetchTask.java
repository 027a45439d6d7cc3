/*
 * Mode 0 fetches the purchasable items from the server with OkHttp, fills activity.skuInfos with
 * one FileInfo per entry, then posts a TaskRunnable with the given list to the UI thread. Any
 * other mode calls PaymentActivity.showSkus directly. When an unexpected throwable escapes
 * parsing, the mode-0 path posts a mode-1 instance of this class, so showSkus still runs. The URL
 * is built from R.string.domain plus two CharShifter path segments, with the device language added
 * as a lang query parameter.
 */
package app.listeners;

import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;

import okhttp3.Request;
import app.core.ApiClient;
import app.core.CharShifter;
import app.core.HttpClientManager;
import drawer.DrawerStateTask;
import okhttp3.ResponseBody;
import app.model.FileInfo;
import app.task.TaskRunnable;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SkuFetchTask implements Runnable {
   public final int mode;
   public final PaymentActivity activity;
   /**
    * Passed on unchanged to TaskRunnable or showSkus; this class never reads or changes its
    * contents.
    */
   public final List resultList;


   public SkuFetchTask(PaymentActivity activity, List list, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.resultList = list;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0: {
         PaymentActivity activity = this.activity;
         List list = this.resultList;
         // Only the language code of the default locale is sent; for example "en" gives
         // "?lang=en".
         String language = Locale.getDefault().getLanguage();
         String url = ApiClient.buildUrl(activity.getString(R.string.domain), new String[]{CharShifter.shiftChars("x|pz{h", 1), CharShifter.shiftChars("nl{fz|izjypw{pvuz5wow", 1)});
         Request.Builder builder = new Request.Builder();
         builder.url(url + "?lang=" + language);
         builder.method("GET", null);
         // The user-agent is filled in from the device's Android release, model and build ID.
         builder.header("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/89.0.4389.90 Mobile Safari/535.19", Build.VERSION.RELEASE, Build.MODEL, Build.ID));
         // Asks the server to send the body uncompressed.
         builder.header("Accept-Encoding", "identity");
         Request request = builder.build();

         String responseText = null;
         try {
            // execute() is a blocking call, so this task must run off Android's main thread.
            // Network failures are only logged and leave responseText null.
            ResponseBody body = HttpClientManager.getInstance().getClient().newCall(request).execute().body();
            if (body != null) {
               responseText = body.string();
            }
         } catch (UnknownHostException | UnsupportedEncodingException e) {
            Log.e("m", "Error: " + e.getMessage());
            e.printStackTrace();
         } catch (Exception e) {
            Log.e("m", "Other Error: " + e.getMessage());
            e.printStackTrace();
         }

         // Runnable posted once the response has been handled; depends on whether parsing succeeded.
         Runnable finish;
         try {
            try {
               // A null response becomes the text "null", which is not a JSON object. It therefore
               // throws JSONException and takes the error path instead of a NullPointerException.
               JSONObject response = new JSONObject(responseText == null ? "null" : responseText);
               // Any other status leaves skuInfos untouched and still continues with
               // TaskRunnable, which shows the plans.
               if (response.getInt("status") == 1) {
                  JSONArray skus = response.getJSONArray("skus");
                  // skuInfos is replaced rather than appended to, so a repeat fetch does not
                  // duplicate entries. A missing field in any entry stops the loop with a
                  // JSONException and leaves skuInfos partly filled.
                  activity.skuInfos = new ArrayList<>();

                  for (int i = 0; i < skus.length(); ++i) {
                     JSONObject sku = skus.getJSONObject(i);
                     String skuId = sku.getString("sku_id");
                     String priceUsd = sku.getString("priceUsd");
                     String lang = sku.getString("lang");
                     String description = sku.getString("skuDescription");
                     String title = sku.getString("skuTitle");
                     // FileInfo takes the title before the description, the reverse of the order
                     // they are read here.
                     activity.skuInfos.add(new FileInfo(skuId, title, description, priceUsd, lang));
                  }
               }
               finish = new TaskRunnable(activity, list);
            } catch (JSONException e) {
               e.printStackTrace();
               FirebaseCrashlytics.getInstance().recordException(e);
               // On bad JSON the drawer task's notice runs, and the plans are still shown.
               activity.runOnUiThread(new DrawerStateTask(activity));
               finish = new TaskRunnable(activity, list);
            }
         } catch (Throwable e) {
            // The mode-1 instance calls showSkus with whatever skuInfos holds at this point, while
            // the throwable keeps propagating.
            activity.runOnUiThread(new SkuFetchTask(activity, list, 1));
            throw e;
         }

         activity.runOnUiThread(finish);
         return;
      }
      default:
         // Mode 1 and every other non-zero mode end here.
         PaymentActivity.showSkus(this.activity, this.resultList);
      }
   }
}
