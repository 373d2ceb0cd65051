package com.garrator.yoli.utils;

import android.content.Context;
import android.os.Environment;

import com.garrator.yoli.bean.StorageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the roots of the mounted external storage volumes (primary and removable).
 */
public class StorageScanner {

    public static List<StorageInfo> getStorages(Context context) {
        List<StorageInfo> storages = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) continue;
            // The app's own folder sits under <root>/Android/data/<package>/files.
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            storages.add(new StorageInfo(index > 0 ? path.substring(0, index) : path));
        }
        return storages;
    }
}
