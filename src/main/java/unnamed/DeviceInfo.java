/*
 * Detects the device once at startup from the microedition.platform property, class-loading probes
 * and the given canvas, and leaves the results in static fields that other code reads: screen
 * size, soft-key and back-key codes, three numeric key codes, a platform code and a limited-memory
 * flag. init must run after a Canvas exists and before those fields are read; until then the sizes
 * and key codes are 0 and platform is null. Vendor branches are tried in a fixed order and the
 * first that matches decides the key mapping and platformCode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class DeviceInfo {
    /**
     * Only ever switched to true here: by a missing WeakReference class, by model substring lists,
     * or by whole branches; init never resets it.
     */
    public static boolean limitedMemory = false;
    /**
     * Usually the raw platform property, but the third branch may replace it with device.model or
     * a fixed fallback label.
     */
    public static String platform;
    /**
     * Set per branch: 0 or 1 in the first, 2, 3, 4, 6 and 5 in the next five, and -1 in the final
     * fallback.
     */
    public static int platformCode;
    public static boolean razrV3; //! RAZR V3xx series
    public static int screenWidth;
    public static int screenHeight;
    public static int keyZero;
    public static int keyHash;
    public static int keyStar;
    /**
     * Starts from the snapshot-encodings property, can be cleared for one model, and decides
     * whether the third branch keeps its back key.
     */
    private static boolean snapshotSupported;
    public static int softLeftKey;
    public static int softRightKey;
    public static int backKey;
    public static boolean rectInclusive;
    private static final String[] imeiKeys = new String[]{"com.nokia.mid.imei", "com.nokia.IMEI", "phone.imei", "com.sonyericsson.imei", "IMEI", "com.motorola.IMEI", "com.samsung.imei", "com.siemens.imei"};
    private static final String[] imsiKeys = new String[]{"com.nokia.mid.imsi", "com.sonyericsson.sim.subscribernumber", "phone.imsi", "IMSI"};

    /**
     * Returns true on the first of the twelve class names under the package prefix that loads, and
     * false only when every lookup throws ClassNotFoundException; any other loading error is not
     * caught and leaves init.
     */
    private static boolean hasMotorolaApi() {
        String[] classNames;
        int count = (classNames = new String[]{"lwt.Button", "multimedia.FunLight", "pim.Contact", "location.AggregatePosition", "phonebook.PhoneBookRecord", "multimedia.Vibrator", "graphics.j3d.Effect3D", "multimedia.Lighting", "funlight.FunLight", "phone.Dialer", "io.FileConnection", "smsaccess.SMSMessage"}).length;
        int index;
        for (index = 0; index < count; ++index) {
            try {
                Class.forName(new StringBuffer().append("com.motorola.").append(classNames[index]).toString());
                return true;
            }
            catch (ClassNotFoundException e) {
            }
        }
        return false;
    }

    /**
     * The platform substring is checked first; otherwise either of two classes loading counts as a
     * match, and since Throwable is caught, any loading failure counts as absent.
     */
    private static boolean isSamsung() {
        try {
            if (platform != null && platform.indexOf("SGH") != -1) {
                return true;
            }
            Class.forName("com.samsung.util.SMS");
            return true;
        }
        catch (Throwable e) {
            try {
                Class.forName("com.samsung.util.Vibration");
                return true;
            }
            catch (Throwable e1) {
                return false;
            }
        }
    }

    /**
     * A second call keeps flags already set to true, because init only ever raises limitedMemory
     * and only sets snapshotSupported true under the property check.
     */
    public static void init(final Canvas canvas) {
        int count;
        int index;
        platform = System.getProperty("microedition.platform");
        try {
            // A configuration without this class is treated as short on memory.
            Class.forName("java.lang.ref.WeakReference");
        }
        catch (ClassNotFoundException e) {
            limitedMemory = true;
        }
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
        }
        catch (ClassNotFoundException e) {
        }
        try {
            Class.forName("javax.microedition.pim.PIM");
        }
        catch (ClassNotFoundException e) {
        }
        try {
            Class.forName("javax.bluetooth.UUID");
        }
        catch (ClassNotFoundException e) {
        }
        // Snapshots need the property set and a platform without the excluded model substring; a
        // null platform counts as not excluded.
        if (System.getProperty("video.snapshot.encodings") != null && (platform == null || platform.indexOf("E61") == -1)) {
            snapshotSupported = true;
        }
        // Screen size is read once from the canvas here and not refreshed by this class.
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        // Defaults shared by all branches; some branches override them below.
        softLeftKey = -6;
        softRightKey = -7;
        backKey = -8;
        count = imeiKeys.length;
        for (index = 0; index < count; ++index) {
            try {
                if (System.getProperty(imeiKeys[index]) == null) continue;
                break;
            }
            catch (Throwable e) {
                continue;
            }
        }
        count = imsiKeys.length;
        for (index = 0; index < count; ++index) {
            try {
                if (System.getProperty(imsiKeys[index]) == null) continue;
                break;
            }
            catch (Throwable e) {
                continue;
            }
        }
        if (platform != null && platform.indexOf("Nokia") != -1) {
            DeviceInfo.keyZero = Canvas.KEY_NUM0;
            keyHash = Canvas.KEY_POUND;
            keyStar = Canvas.KEY_STAR;
            // getKeyName is called only as a probe: it throws IllegalArgumentException when -8 is
            // not a valid key code, which drops the back key to Integer.MIN_VALUE and sets
            // platformCode 0; the model match skips the probe and uses 8.
            try {
                if (platform.indexOf("E61") != -1) {
                    backKey = 8;
                } else {
                    canvas.getKeyName(backKey);
                }
                platformCode = 1;
            }
            catch (IllegalArgumentException e) {
                backKey = Integer.MIN_VALUE;
                platformCode = 0;
            }
            String[] models = new String[]{"6600", "7610", "6500", "6270"};
            count = models.length;
            for (index = 0; index < count && platform.indexOf(models[index]) == -1; ++index) {
            }
            String[] lowMemoryModels = new String[]{"6280"};
            count = lowMemoryModels.length;
            for (index = 0; index < count; ++index) {
                if (platform.indexOf(lowMemoryModels[index]) == -1) continue;
                limitedMemory = true;
                break;
            }
            count = (models = new String[]{"7610"}).length;
            for (index = 0; index < count && platform.indexOf(models[index]) == -1; ++index) {
            }
        } else if (platform != null && platform.indexOf("SonyEricsson") != -1) {
            // This mapping gives keyZero KEY_POUND (35), keyHash KEY_STAR (42) and keyStar
            // KEY_NUM0 (48), unlike the first branch.
            DeviceInfo.keyZero = Canvas.KEY_POUND;
            keyHash = Canvas.KEY_STAR;
            keyStar = Canvas.KEY_NUM0;
            platformCode = 2;
            final String[] lowMemoryModels = new String[]{"W550", "K500", "V800"};
            count = lowMemoryModels.length;
            for (index = 0; index < count; ++index) {
                if (platform.indexOf(lowMemoryModels[index]) == -1) continue;
                limitedMemory = true;
                break;
            }
            // This model clears snapshotSupported even if the property check set it.
            if (platform.indexOf("K700") != -1) {
                snapshotSupported = false;
            }
        } else if (hasMotorolaApi()) {
            // Entered through class probes rather than the platform string, so platform may still
            // be null or a generic value here.
            platformCode = 3;
            // keyHash and keyStar share KEY_NUM0 on this branch.
            DeviceInfo.keyZero = Canvas.KEY_STAR;
            keyHash = Canvas.KEY_NUM0;
            keyStar = Canvas.KEY_NUM0;
            // With platform null or exactly "j2me", device.model replaces it when present, and
            // razrV3 is set from that name.
            if (platform == null || platform.equals("j2me")) {
                String model = System.getProperty("device.model");
                if (model != null) {
                    platform = model;
                }
                // With neither name, platform stays null until the fallback below.
                if (platform != null) {
                    platform.indexOf("MOTORAZRV9");
                    if (platform.indexOf("RAZRV3xx") != -1) {
                        razrV3 = true;
                    }
                }
            }
            // One platform substring gets soft keys -10/-11 and back key 8; every other case,
            // including a still-null platform, takes the else path, so platform is non-null when
            // this branch ends.
            if (platform != null && platform.indexOf("SymbianJ2ME") != -1) {
                softLeftKey = -10;
                softRightKey = -11;
                backKey = 8;
            } else {
                if (platform == null) {
                    platform = "Probably Motorola V3";
                }
                softLeftKey = -21;
                softRightKey = -22;
                // backKey survives only if the key exists and snapshots were detected.
                try {
                    canvas.getKeyName(backKey);
                    if (!snapshotSupported) {
                        backKey = Integer.MIN_VALUE;
                    }
                }
                catch (IllegalArgumentException e) {
                    backKey = Integer.MIN_VALUE;
                }
                // Everything on this path is treated as short on memory.
                limitedMemory = true;
            }
        } else if (isSamsung()) {
            platformCode = 4;
            DeviceInfo.keyZero = Canvas.KEY_POUND;
            keyHash = Canvas.KEY_STAR;
            keyStar = Canvas.KEY_NUM0;
            // True only when the SMS class fails to load and platform is exactly "j2me", so a
            // device found through the Vibration probe with a generic name still counts as a
            // listed model.
            boolean knownSoftKeyboard = false;
            try {
                Class.forName("com.samsung.util.SMS");
            }
            catch (Throwable e) {
                knownSoftKeyboard = platform != null && platform.equals("j2me");
            }
            // Listed models and the flag above swap the small fonts for medium ones; others are
            // marked short on memory; a null platform gets neither.
            if (platform != null) {
                if (platform.indexOf("SGH-U700") != -1 || platform.indexOf("SGH-U900") != -1 || knownSoftKeyboard) {
                    TextMetrics.smallPlain = TextMetrics.mediumPlain;
                    TextMetrics.smallBold = TextMetrics.mediumBold;
                } else {
                    limitedMemory = true;
                }
            }
        } else if (platform != null && platform.indexOf("Jbed-FastBCC") != -1) {
            // Here keyZero and keyStar both get KEY_NUM0, while keyHash gets KEY_POUND.
            platformCode = 6;
            DeviceInfo.keyZero = Canvas.KEY_NUM0;
            keyStar = Canvas.KEY_NUM0;
            keyHash = Canvas.KEY_POUND;
        } else if (platform != null && (platform.indexOf("SymbianJ2ME") != -1 || platform.indexOf("Motorola") != -1)) {
            // Uses the same key codes, soft keys and back key as the substring sub-path of the
            // third branch, without its memory or razrV3 handling.
            platformCode = 5;
            DeviceInfo.keyZero = Canvas.KEY_STAR;
            keyHash = Canvas.KEY_NUM0;
            keyStar = Canvas.KEY_NUM0;
            softLeftKey = -10;
            softRightKey = -11;
            backKey = 8;
        } else {
            // Repeats the second branch's key mapping and model checks, with null guards because
            // platform may be null here; platformCode ends as -1.
            DeviceInfo.keyZero = Canvas.KEY_POUND;
            keyHash = Canvas.KEY_STAR;
            keyStar = Canvas.KEY_NUM0;
            platformCode = 2;
            final String[] lowMemoryModels = new String[]{"W550", "K500", "V800"};
            count = lowMemoryModels.length;
            for (int modelIndex = 0; platform != null && modelIndex < count; ++modelIndex) {
                if (platform.indexOf(lowMemoryModels[modelIndex]) == -1) continue;
                limitedMemory = true;
                break;
            }
            if (platform != null && platform.indexOf("K700") != -1) {
                snapshotSupported = false;
            }
            platformCode = -1;
        }
    }
}
