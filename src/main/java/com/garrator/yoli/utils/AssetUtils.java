/*
 * Reads a bundled asset into one string through the application context's AssetManager, decoding
 * it as UTF-8, and turns JSON text into an instance of a given class with Gson, so an asset's text
 * can be passed straight to the parser.
 */
package com.garrator.yoli.utils;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.garrator.yoli.YoliApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {

    public static String readAssetText(String fileName) {
        StringBuilder text = new StringBuilder();
        AssetManager manager = YoliApplication.getAppContext().getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(manager.open(fileName), "utf-8"))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line breaks and none are added back, so an asset holding "a\nb"
                // comes back as "ab".
                text.append(line);
            }
        } catch (IOException e) {
            // A missing or unreadable asset only prints the error; whatever was read before the
            // failure is returned, or an empty string if open failed.
            e.printStackTrace();
        }
        return text.toString();
    }

    public static <T> T parseJson(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }
}
