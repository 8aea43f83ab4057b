package com.welvavan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Helpers for messages, channels and opening the app's screens. */
public class AppHelper {
    private AppHelper() {
    }

    /** Tool builds: channel names that start with "tool_". */
    public static boolean isToolChannel() {
        return HTApplication.getChannel().startsWith("tool_");
    }

    /** The game-centre build: channel names that start with "icc". */
    public static boolean isIccChannel() {
        return HTApplication.getChannel().startsWith("icc");
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
