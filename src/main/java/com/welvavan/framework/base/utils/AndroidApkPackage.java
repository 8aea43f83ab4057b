/*
 * Reads facts about installed packages from PackageManager and hands an APK file to the system
 * installer. Lookups of a missing package are caught here, so callers get null, 0 or false instead
 * of NameNotFoundException.
 */
package com.welvavan.framework.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/** Facts about this and other installed packages, and the hand-off of an APK to the installer. */
public class AndroidApkPackage {
    private AndroidApkPackage() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // String.valueOf turns meta-data that is not a string into text, so an integer value 5
            // comes back as "5"; a missing key, or no meta-data at all, gives null.
            return metaData == null || metaData.get(key) == null ? null : String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    public static boolean isInstalled(Context context, String packageName) {
        // A null name returns false before PackageManager is asked.
        return packageName != null && getPackageInfo(context, packageName) != null;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // True when at least one activity can handle the intent, so startActivity would find a
        // target.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Hands the APK file to the system installer. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // The context need not be an activity; starting an activity from any other kind of context
        // requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The installed package's version code, 0 when it is not installed. */
    public static int getInstalledVersion(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /** Whether versionCode is newer than the installed package's version. */
    public static boolean isNewerVersion(Context context, String packageName, int versionCode) {
        // A missing package counts as version 0, so any positive versionCode is newer. For
        // example, 12 gives true against an absent package and false against an installed 12.
        return versionCode > getInstalledVersion(context, packageName);
    }

    /** The MD5 (hex) of the installed package's first signature, or null when it has none. */
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // MD5 yields 16 bytes, and each is written as two lowercase hex digits, negative bytes
            // included, so the result has 32 characters.
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic package info, which holds the version fields.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
