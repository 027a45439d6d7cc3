/*
 * Sets up fifteen shared d_2 instances, whose field a the static block assigns, plus fourteen more
 * names that point at those same objects. Static fields initialise in textual order, so the
 * aliases hold their objects before the block runs and see each value it writes.
 * SERVICE_DISCONNECTED and CLIENT_NOT_READY share presetL, so they compare equal by identity.
 */
package app.util;

public final class PresetConstants {

    public static final d_2 presetA = new d_2();
    public static final d_2 presetB = new d_2();
    public static final d_2 presetC = new d_2();
    public static final d_2 presetD = new d_2();
    public static final d_2 presetE = new d_2();
    public static final d_2 presetF = new d_2();
    public static final d_2 presetG = new d_2();
    public static final d_2 presetH = new d_2();
    public static final d_2 presetI = new d_2();
    public static final d_2 presetJ = new d_2();
    public static final d_2 presetK = new d_2();
    public static final d_2 presetL = new d_2();
    public static final d_2 presetM = new d_2();
    public static final d_2 presetN = new d_2();
    public static final d_2 presetO = new d_2();

    // Descriptive names the billing code reads (aliases of the presets above).
    public static final d_2 OK = presetK;
    /**
     * Each alias is the very object of its preset, so a value written through one name is read
     * through the other.
     */
    public static final d_2 ALREADY_CONNECTING = presetD;
    public static final d_2 SERVICE_DISCONNECTED = presetL;
    public static final d_2 BILLING_UNAVAILABLE = presetC;
    public static final d_2 INVALID_PURCHASE_TOKEN = presetI;
    public static final d_2 FEATURE_NOT_SUPPORTED = presetB;
    public static final d_2 INVALID_SKU_TYPE = presetF;
    public static final d_2 SERVICE_TIMEOUT = presetM;
    public static final d_2 INTERNAL_ERROR = presetJ;
    public static final d_2 SUBSCRIPTIONS_NOT_SUPPORTED = presetN;
    public static final d_2 EXTRA_PARAMS_NOT_SUPPORTED = presetG;
    public static final d_2 MULTI_ITEM_NOT_SUPPORTED = presetO;
    public static final d_2 OFFER_TOKEN_NOT_SUPPORTED = presetH;
    public static final d_2 CLIENT_NOT_READY = presetL;

    static {
        presetA.a = 3;
        presetB.a = 3;
        presetC.a = 3;
        presetD.a = 5;
        new d_2().a
                = 3;
        presetE.a = 5;
        presetF.a = 5;
        presetG.a = -2;
        presetH.a = -2;
        new d_2().a = -2;
        presetI.a = 5;
        presetJ.a = 6;
        new d_2().a = 4;
        new d_2().a = 5;
        new d_2().a = 5;
        // presetK, reached as OK, gets 0; presetL, reached as both SERVICE_DISCONNECTED and
        // CLIENT_NOT_READY, gets -1.
        presetK.a = 0;
        presetL.a = -1;
        presetM.a = -3;
        presetN.a = -2;
        new d_2().a = -2;
        presetO.a = -2;
        new d_2().a = 5;
    }

}
