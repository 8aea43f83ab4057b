/*
 * Static helpers to check and open the app's notification settings, read the MIUI version name
 * through reflection, and start one of the app's screens with a resolved title extra.
 */
package com.welvavan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.welvavan.widget.Constants;

import java.lang.reflect.Method;

/** Opening system screens and the app's own start-up screens. */
public class ActivityNavigator {
    private ActivityNavigator() {
    }

    public static boolean isNotificationEnabled(Context context) {
        // This reports the app-level notification switch the user controls in system settings.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The app's notification settings. */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The flag is needed because context may not be an Activity, and starting a screen from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The MIUI version of this device, from the system property MIUI sets. */
    public static Constants.MiVer getMiVersion() {
        String name = null;
        try {
            // SystemProperties is not public API, so its get(String) method is reached through
            // reflection. Any failure leaves name null.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            name = (String) get.invoke(null, "ro.miui.ui.version.name");
        } catch (Exception ignored) {
            // not readable: not MIUI
        }
        // A null name, whether absent or unreadable, is handed to fromName as it is.
        return Constants.MiVer.fromName(name);
    }

    /** Opens one of the app's screens with its title (extra "title") and the given intent flags. */
    public static void startAppActivity(Activity activity, Class<? extends Activity> cls, int titleRes, int flags) {
        Intent intent = new Intent(activity, cls);
        // The title is resolved from the resource id here, so the started screen receives a plain
        // string.
        intent.putExtra("title", activity.getString(titleRes));
        intent.addFlags(flags);
        activity.startActivity(intent);
    }
}
