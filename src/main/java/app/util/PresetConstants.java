package app.util;

public final class PresetConstants {

    /**
     * These references are final but the objects are not. Each a is set in the static block below,
     * which runs before any field can be read from outside. Later writes are shared by all users.
     */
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
        presetK.a = 0;
        presetL.a = -1;
        presetM.a = -3;
        presetN.a = -2;
        new d_2().a = -2;
        presetO.a = -2;
        new d_2().a = 5;
    }

}
