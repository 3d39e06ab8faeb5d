/*
 * Gathers stateless helpers shared across the app: toasts, an emoji scan over code points,
 * permission checks, and profile height and weight read from AppArgs and converted to metric. Band
 * features are looked up in LanguageFileUtils' function table by device type, and the factory
 * check compares AppArgs' stored factory code with a constant. The profile readers rely on
 * AppArgs' unit settings: getIsInch decides how height is read, weightType 0 marks pounds.
 */
package com.rennotec.hardsport.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.entity.FunctionEntity;

/**
 * Small helpers shared by the screens and the band SDK.
 */
public class Utils {

    /**
     * Factory code a band of the SYD factory reports in its B003 reply: "SYD" in ASCII hex.
     */
    private static final String SYD_FACTORY_CODE = "535944";

    private Utils() {
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the text holds an emoji: a pictograph, a dingbat or symbol, or an emoji joiner or
     * variation selector.
     */
    public static boolean containsEmoji(String text) {
        // Steps by code point, not char, so an emoji outside the BMP, stored as a surrogate pair,
        // is tested as one value and i advances by 2.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // e.g. U+1F600 falls in the first range, U+2764 in the 0x2600-0x27BF range; plain
            // letters and CJK text match none.
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2300 && cp <= 0x23FF) || cp == 0x200D || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * True when any of the permissions is not granted.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Returns on the first permission not granted; called with no permissions it returns
        // false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The phone's language code, e.g. "en" or "zh".
     */
    public static String getCurrentLanguage(Context context) {
        // Only the language part is returned, e.g. zh for zh_CN, so regional variants are not told
        // apart.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * True for a band identifier of exactly six hex digits.
     */
    public static boolean check91Legal(String identifier) {
        // matches needs the whole string to fit, so ABCDEF passes while ABCDEF0, ABCDEG or an
        // empty string fail; null is rejected before matching.
        return identifier != null && identifier.matches("[0-9A-Fa-f]{6}");
    }

    /**
     * Whole centimetres of a height stored in inches (the profile's height unit 0).
     */
    public static String feetToCm(String inches) {
        // Multiplies by 2.54 and rounds half up, e.g. 67 gives 170.18 and so 170; a non-numeric
        // string throws NumberFormatException.
        return String.valueOf(Math.round(Double.parseDouble(inches) * 2.54));
    }

    /**
     * Whole kilograms of a weight in pounds.
     */
    public static String poundToKg(String pounds) {
        // e.g. 150 gives 68.04 and so 68; a non-numeric string throws NumberFormatException.
        return String.valueOf(Math.round(Double.parseDouble(pounds) * 0.45359237));
    }

    /**
     * The profile's height in whole centimetres, 170 when none is stored.
     */
    public static int getCmHeight(Context context) {
        AppArgs appArgs = AppArgs.getInstance(context);
        // The stored height is a string, converted first when the inch flag is set and parsed only
        // afterwards.
        String height = appArgs.getString("height", "170");
        if (appArgs.getIsInch()) {
            height = feetToCm(height);
        }
        // Parsing as double then truncating turns a stored 175.9 cm into 175; the inch path
        // arrives already rounded.
        return (int) Double.parseDouble(height);
    }

    /**
     * The profile's weight in whole kilograms, 60 when none is stored.
     */
    public static int getKgWeight(Context context) {
        AppArgs appArgs = AppArgs.getInstance(context);
        String weight = appArgs.getString("weight", "60");
        // Any weightType other than 0, including the default 1, uses the stored number as
        // kilograms; 0 converts, e.g. 150 becomes 68.
        if (appArgs.getInt("weightType", 1) == 0) {
            weight = poundToKg(weight);
        }
        return (int) Double.parseDouble(weight);
    }

    /**
     * True when the device type has an introduction page on the content server.
     */
    public static boolean isHaveNetIntroduce(String deviceType) {
        // Takes the context from HardSdk instead of a parameter; a device type with no entry gives
        // a null entity and so false.
        FunctionEntity entity = LanguageFileUtils.getInstance(HardSdk.getInstance().getContext()).getFunction(deviceType);
        return entity != null && entity.function.netIntroduce;
    }

    /**
     * True when the connected band is of the bracelet family.
     */
    public static boolean isFitWinnerBracelet(Context context) {
        // The device type comes from AppArgs' stored real device type, not from the caller; an
        // unknown type gives false.
        FunctionEntity entity = LanguageFileUtils.getInstance(context)
                .getFunction(AppArgs.getInstance(context).getRealDeviceType());
        return entity != null && entity.function.bracelet;
    }

    /**
     * True when the connected band comes from the SYD factory.
     */
    public static boolean isSYdFactory(Context context) {
        // Putting the constant first makes a null factory code compare false instead of throwing.
        return SYD_FACTORY_CODE.equals(AppArgs.getInstance(context).getFactoryTestCode());
    }
}
