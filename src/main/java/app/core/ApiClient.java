/*
 * Four static methods send requests to a backend and return the response text. Each one builds an
 * HTTPS URL from the domain string resource plus two path segments, which CharShifter.shiftChars
 * produces from shifted literals. Each adds the same user-agent and an "Accept-Encoding: identity"
 * header, then runs the call synchronously on the client from HttpClientManager. The body text is
 * returned for any HTTP status, and null comes back on a missing body or any caught exception, so
 * callers cannot tell those cases apart. execute() blocks, so these methods have to be called off
 * the main thread.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.syvatro.quista.R;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Builds backend requests and executes them against the shared HTTP client.
 */
public class ApiClient {

    public static final int NONE = 0;

    // ========== Public operations ==========

    /**
     * Registers the current device/app with the remote backend.
     */
    public static String registerDevice(final Context context) {
        // The resource is used as a bare authority with no scheme, because buildUrl sets https
        // itself.
        String domain = context.getString(R.string.domain);
        // Path segments are stored shifted and restored at runtime with offset 1. This first
        // segment is the same in all four methods.
        String firstSegment = CharShifter.shiftChars("x|pz{h", 1);
        String lastSegment = CharShifter.shiftChars("joljr5wow", 1);
        final String url = buildUrl(domain, firstSegment, lastSegment);

        // Stays null if the package lookup fails or there are no signers. Field "4" is then sent
        // as an empty string rather than left out.
        String signature = null;
        // The block locks on CharShifter.class, so this computation is serialized with any other
        // code that synchronizes on that class.
        synchronized (CharShifter.class) {
            try {
                PackageManager manager = context.getPackageManager();
                @SuppressLint("PackageManagerGetSignatures")
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

                Signature[] signers = info.signatures;
                // An empty signer array skips hashing and leaves signature null. Only the first
                // signer is hashed.
                if (signers.length > 0) {
                    Signature signer = signers[0];
                    // If the algorithm name cannot be resolved, NoSuchAlgorithmException is caught
                    // below and the request still goes out.
                    MessageDigest digester = MessageDigest.getInstance("SHA256");
                    digester.update(signer.toByteArray());
                    byte[] digest = digester.digest();

                    StringBuilder builder = new StringBuilder();
                    // Joins the 32 digest bytes as two-digit hex with ":" between them, so the
                    // result is 95 characters long, for example "0A:F3:…".
                    for (int i = 0; i < digest.length; i++) {
                        if (i != 0) {
                            builder.append(":");
                        }
                        // The mask turns a signed byte into 0..255. For example, (byte)0xF3 is
                        // -13, which becomes 243 and then "f3". Without the mask, toHexString(-13)
                        // would give "fffffff3".
                        int b = digest[i] & 0xff;
                        String hexa = Integer.toHexString(b);
                        // Pads single-digit values, so 10 becomes "a" and then "0a". This keeps
                        // every pair two characters wide.
                        if (hexa.length() == 1) {
                            builder.append("0");
                        }
                        builder.append(hexa);
                    }
                    // Uppercasing after the join leaves the colons unchanged and turns "0a:f3"
                    // into "0A:F3".
                    signature = builder.toString().toUpperCase();
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                // The failure is only printed. Execution continues and the form is still posted
                // with an empty signature.
                e.printStackTrace();
            }
        }

        // The multipart form uses the numeric part names "0" to "4".
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        formBuilder.addFormDataPart("0", context.getPackageName());
        formBuilder.addFormDataPart("1", context.getString(R.string.app_ad_id));
        // Parts 2 and 3 are fixed constants, restored with the same shift as the path segments.
        formBuilder.addFormDataPart("2", CharShifter.shiftChars("jh4hww4w|i4<7@99?8??<<?>::=6<@@>988;8=", 1));
        formBuilder.addFormDataPart("3", CharShifter.shiftChars("jh4hww4w|i4<7@99?8??<<?>::=6@;:>>=9@>9", 1));
        formBuilder.addFormDataPart("4", signature == null ? "" : signature);
        MultipartBody requestBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", requestBody);
        // The user-agent includes the device's Android release, model and build ID. All four
        // methods send the same string.
        requestBuilder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/89.0.4389.90 Mobile Safari/535.19", Build.VERSION.RELEASE, Build.MODEL, Build.ID));
        // Asks the server for an uncompressed body, so string() reads plain text directly.
        requestBuilder.addHeader("Accept-Encoding", "identity");
        Request request = requestBuilder.build();

        try {
            // The response status is not checked, so an error page's body is returned just like a
            // success. string() reads the whole body and closes it.
            ResponseBody body = HttpClientManager.getInstance().getClient().newCall(request).execute().body();
            return body == null ? null : body.string();
        } catch (UnknownHostException | UnsupportedEncodingException e) {
            Log.e("m", "Error: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("m", "Other Error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts a promo code together with the user's e-mail and token to the backend.
     */
    public static String redeemPromoCode(final Context context, final String promoCode, final String userEmail, final String signature, int operation) {
        String domain = context.getString(R.string.domain);
        String firstSegment = CharShifter.shiftChars("x|pz{h", 1);
        // This segment is the same as in submitPinCode, so both methods post to one endpoint. The
        // operation value and the fields sent tell the requests apart.
        String lastSegment = CharShifter.shiftChars("joljrfwyvtvjvkl5wow", 1);
        final String url = buildUrl(domain, firstSegment, lastSegment);

        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        formBuilder.addFormDataPart("aid", context.getPackageName());
        formBuilder.addFormDataPart("operation", String.valueOf(operation));
        // Null arguments become empty strings, so every form part is always present and
        // addFormDataPart never receives null.
        formBuilder.addFormDataPart("userEmail", userEmail == null ? "" : userEmail);
        // The caller's signature argument is sent under the part name "token".
        formBuilder.addFormDataPart("token", signature == null ? "" : signature);
        formBuilder.addFormDataPart("promoCode", promoCode == null ? "" : promoCode);
        MultipartBody requestBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", requestBody);
        requestBuilder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/89.0.4389.90 Mobile Safari/535.19", Build.VERSION.RELEASE, Build.MODEL, Build.ID));
        requestBuilder.addHeader("Accept-Encoding", "identity");
        Request request = requestBuilder.build();

        try {
            ResponseBody body = HttpClientManager.getInstance().getClient().newCall(request).execute().body();
            return body == null ? null : body.string();
        } catch (UnknownHostException | UnsupportedEncodingException e) {
            Log.e("m", "Error: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("m", "Other Error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests a resource from the backend with a GET request.
     */
    public static String fetchConfig(final Context context) {
        String domain = context.getString(R.string.domain);
        String firstSegment = CharShifter.shiftChars("x|pz{h", 1);
        String lastSegment = CharShifter.shiftChars("hwwfpumv5qzvu", 1);
        final String url = buildUrl(domain, firstSegment, lastSegment);

        // Unlike the POST methods, building the request also happens inside the try, so a bad URL
        // here ends in null instead of throwing.
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            // GET is given a null body, because OkHttp rejects a body on GET.
            requestBuilder.method("GET", null);
            requestBuilder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/89.0.4389.90 Mobile Safari/535.19", Build.VERSION.RELEASE, Build.MODEL, Build.ID));
            requestBuilder.addHeader("Accept-Encoding", "identity");
            Request request = requestBuilder.build();

            ResponseBody body = HttpClientManager.getInstance().getClient().newCall(request).execute().body();
            return body == null ? null : body.string();
        } catch (UnknownHostException | UnsupportedEncodingException e) {
            Log.e("m", "Error: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("m", "Other Error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts a PIN code together with a promo code and the user's e-mail to the backend.
     */
    public static String submitPinCode(final Context context, final String pinCode, final String promoCode, final String userEmail, int operation) {
        String domain = context.getString(R.string.domain);
        String firstSegment = CharShifter.shiftChars("x|pz{h", 1);
        String lastSegment = CharShifter.shiftChars("joljrfwyvtvjvkl5wow", 1);
        final String url = buildUrl(domain, firstSegment, lastSegment);

        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        formBuilder.addFormDataPart("aid", context.getPackageName());
        formBuilder.addFormDataPart("operation", String.valueOf(operation));
        formBuilder.addFormDataPart("userEmail", userEmail == null ? "" : userEmail);
        // Same layout as redeemPromoCode, except that "pinCode" replaces "token".
        formBuilder.addFormDataPart("pinCode", pinCode == null ? "" : pinCode);
        formBuilder.addFormDataPart("promoCode", promoCode == null ? "" : promoCode);
        MultipartBody requestBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", requestBody);
        requestBuilder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/89.0.4389.90 Mobile Safari/535.19", Build.VERSION.RELEASE, Build.MODEL, Build.ID));
        requestBuilder.addHeader("Accept-Encoding", "identity");
        Request request = requestBuilder.build();

        try {
            ResponseBody body = HttpClientManager.getInstance().getClient().newCall(request).execute().body();
            return body == null ? null : body.string();
        } catch (UnknownHostException | UnsupportedEncodingException e) {
            Log.e("m", "Error: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("m", "Other Error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    // ========== URL builder ==========

    public static String buildUrl(String domain, String... pathSegments) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority(domain);
        for (String segment : pathSegments) {
            uriBuilder.appendPath(segment);
        }
        return uriBuilder.build().toString();
    }
}
