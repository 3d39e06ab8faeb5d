/*
 * Answers feature questions for the UI. Every check looks up the type's FunctionEntity through
 * LanguageFileUtils and reads one field of its Function. The result is false when the type is
 * unknown or its function object is null, and otherwise an absent flag is false. Each call repeats
 * the lookup, so the answer reflects what LanguageFileUtils holds at that moment. The checks share
 * no state and can be called in any order.
 */
package com.rennotec.hardsport.ui.configpage.main.view;

import android.content.Context;

import com.rennotec.hardsport.entity.FunctionEntity;
import com.rennotec.hardsport.utils.LanguageFileUtils;

/**
 * What a device type supports, from the device types' data file. A type the file does not know
 * supports none of these.
 */
public class FunctionUiUtils {

    /**
     * Private constructor, since only the static checks are used.
     */
    private FunctionUiUtils() {
    }

    /**
     * Metronome.
     */
    public static boolean isSupportMetronome(Context context, String deviceType) {
        FunctionEntity.Function function = function(context, deviceType);
        // && short-circuits, so a null function is never dereferenced. The same pattern guards
        // every check below.
        return function != null && function.metronome;
    }

    /**
     * Exercise tracks merged with the phone's stored GPS points.
     */
    public static boolean isSupportGpsMerge(Context context, String deviceType) {
        FunctionEntity.Function function = function(context, deviceType);
        return function != null && function.gpsMerge;
    }

    /**
     * Blood pressure estimated from the synced heart rates.
     */
    public static boolean isSupportHeartBloodPressure(Context context, String deviceType) {
        FunctionEntity.Function function = function(context, deviceType);
        return function != null && function.heartBloodPressure;
    }

    /**
     * Blood oxygen estimated from the synced heart rates.
     */
    public static boolean isSupportBloodOxygen(Context context, String deviceType) {
        FunctionEntity.Function function = function(context, deviceType);
        return function != null && function.bloodOxygen;
    }

    /**
     * Wrist temperature.
     */
    public static boolean isSupportWristTemperature(Context context, String deviceType) {
        FunctionEntity.Function function = function(context, deviceType);
        return function != null && function.wristTemperature;
    }

    /**
     * The band's language can be changed: it lists at least one language.
     */
    public static boolean isSupportLanguage(Context context, String deviceType) {
        FunctionEntity.Function function = function(context, deviceType);
        // Needs a language map that is non-null and not empty. The values are never read, so a map
        // whose entries are all "0" still counts as supported.
        return function != null && function.language != null && !function.language.isEmpty();
    }

    /**
     * Blood pressure reported by the live heart-rate test.
     */
    public static boolean isSupportLiveBloodPressure(Context context, String deviceType) {
        FunctionEntity.Function function = function(context, deviceType);
        return function != null && function.liveBloodPressure;
    }

    private static FunctionEntity.Function function(Context context, String deviceType) {
        // getFunction can return null for a type the data file lacks. That null, like a null
        // function field, makes every check return false.
        FunctionEntity entity = LanguageFileUtils.getInstance(context).getFunction(deviceType);
        return entity == null ? null : entity.function;
    }
}
