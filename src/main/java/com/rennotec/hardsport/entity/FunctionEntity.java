/*
 * Holds the feature flags of one device type. FunctionEntity wraps a single Function, whose
 * booleans and language map come from the data file and are read by FunctionUiUtils. A flag the
 * file leaves out keeps Java's default of false.
 */
package com.rennotec.hardsport.entity;

import java.util.Map;

/**
 * What a device type supports, from the device types' data file.
 */
public class FunctionEntity {
    /**
     * When this is null, FunctionUiUtils reports every feature of the type as unsupported.
     */
    public Function function;

    public static class Function {
        /**
         * Language code -> "1" when the band takes that language, "0" when not.
         */
        public Map<String, String> language;
        /**
         * Bracelet family: language set by command only, file packets sent uncompressed.
         */
        public boolean bracelet;
        /**
         * Has an introduction page on the content server.
         */
        public boolean netIntroduce;
        /**
         * Read by FunctionUiUtils.isSupportMetronome.
         */
        public boolean metronome;
        /**
         * Exercise tracks are merged with the GPS points the phone stored.
         */
        public boolean gpsMerge;
        /**
         * Blood pressure is estimated from the synced heart rates.
         */
        public boolean heartBloodPressure;
        /**
         * Blood oxygen is estimated from the synced heart rates.
         */
        public boolean bloodOxygen;
        /**
         * Read by FunctionUiUtils.isSupportWristTemperature.
         */
        public boolean wristTemperature;
        /**
         * The live heart-rate test also reports blood pressure.
         */
        public boolean liveBloodPressure;
    }
}
