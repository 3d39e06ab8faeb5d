package com.rennotec.hardsport.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennotec.hardsport.entity.FunctionEntity;
import com.rennotec.hardsport.entity.LanguageEntity;
import com.rennotec.hardsport.entity.LanguageFile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads the device types' data file shipped with the app (assets/device_types.json): per device
 * type its functions, its language texts and the languages it takes as pictures. A device type
 * is matched by the longest entry name it begins with, so "R30A-5F2C" finds "R30A".
 */
public class LanguageFileUtils {

    private static final String DATA_FILE = "device_types.json";
    private static List<DeviceType> deviceTypes;

    private final Context context;

    /**
     * One entry of the data file.
     */
    private static class DeviceType {
        String name;
        FunctionEntity.Function function;
        List<LanguageEntity> langlist;
        List<String> languagePicture;
    }

    private LanguageFileUtils(Context context) {
        this.context = context;
    }

    public static LanguageFileUtils getInstance(Context context) {
        return new LanguageFileUtils(context);
    }

    /**
     * The language texts of a device type, null when it takes none.
     */
    public LanguageFile getFileLanguage(String type) {
        DeviceType deviceType = find(type);
        if (deviceType == null || deviceType.langlist == null || deviceType.langlist.isEmpty()) {
            return null;
        }
        LanguageFile languageFile = new LanguageFile();
        languageFile.langlist = deviceType.langlist;
        return languageFile;
    }

    /**
     * The functions of a device type, null for a type the data file does not know.
     */
    public FunctionEntity getFunction(String type) {
        DeviceType deviceType = find(type);
        if (deviceType == null || deviceType.function == null) {
            return null;
        }
        FunctionEntity functionEntity = new FunctionEntity();
        functionEntity.function = deviceType.function;
        return functionEntity;
    }

    /**
     * The languages a device type takes as pictures, null when it takes none.
     */
    public List<String> getFileLanguagePicture(String type) {
        DeviceType deviceType = find(type);
        if (deviceType == null || deviceType.languagePicture == null || deviceType.languagePicture.isEmpty()) {
            return null;
        }
        return deviceType.languagePicture;
    }

    private DeviceType find(String type) {
        if (type == null) {
            return null;
        }
        DeviceType found = null;
        for (DeviceType deviceType : load(context)) {
            if (type.startsWith(deviceType.name) && (found == null || deviceType.name.length() > found.name.length())) {
                found = deviceType;
            }
        }
        return found;
    }

    private static synchronized List<DeviceType> load(Context context) {
        if (deviceTypes == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(DATA_FILE), StandardCharsets.UTF_8)) {
                deviceTypes = new Gson().fromJson(reader, new TypeToken<List<DeviceType>>() {
                }.getType());
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            }
        }
        return deviceTypes;
    }
}
