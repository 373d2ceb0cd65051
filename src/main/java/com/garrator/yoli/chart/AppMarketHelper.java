package com.garrator.yoli.chart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.garrator.yoli.R;

import java.util.ArrayList;
import java.util.List;

public class AppMarketHelper {

    public static void rateApp(Context context) {
        // A null context returns silently, since both the package name and any toast need a
        // context.
        if (context == null) {
            return;
        }

        String packageName = context.getPackageName();
        openMarketDetail(context, packageName);

    }

    /**
     * Copies every installed package name into a list and checks membership; a null list from the
     * package manager counts as empty, so the result is false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> list = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pszPackageName = packageInfos.get(i).packageName;
                list.add(pszPackageName);
            }
        }
        return list.contains(packageName);
    }

    private static void openMarketDetail(Context context, String packageName) {
        if (!isAppInstalled(context, packageName)) {
            Toast.makeText(context, context.getString(R.string.no_app_market), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        intent.setData(uri);
        // If no activity handles the market link, a toast is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Without NEW_TASK, starting an activity from a context that is not an Activity fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.no_app_market), Toast.LENGTH_SHORT).show();
        }
    }
}
