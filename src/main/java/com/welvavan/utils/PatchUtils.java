/*
 * Two calls to the server's download-captcha endpoints. Each request is built on the caller's
 * thread, fetched on AsyncExecutor, and answered on the main thread through PatchListener.
 * requestPatch gets an image address plus a code naming the captcha; verifyPatch sends that code
 * back with the user's text. The PatchInfo is passed through unchanged, so the listener knows
 * which download each answer is for.
 */
package com.welvavan.utils;

import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;

/** The captcha ("patch") the server may ask for before a game's download starts. */
public class PatchUtils {
    private PatchUtils() {
    }

    /** The download a captcha is for. */
    public static class PatchInfo {
        /**
         * Only the game is carried, and its appid is the app_id parameter of both requests.
         */
        public final GameInfo game;

        public PatchInfo(GameInfo game) {
            this.game = game;
        }
    }

    /** Hears the server's answers, on the main thread. */
    public interface PatchListener {
        /** A captcha to show: its image's address, and the code that names it to the server; null after a failure. */
        void onPatch(PatchInfo info, String imageUrl, String code);

        /** Whether the typed text matched; message is the server's word on a failure. */
        void onVerified(PatchInfo info, boolean passed, String message);
    }

    /** Asks the server for a new captcha for the download. */
    public static void requestPatch(final PatchInfo info, final PatchListener listener) {
        // The request is built before switching threads; only fetch runs in the background.
        final HttpRequest request = HttpManager.getInstance().url("/download/captcha")
                .param("app_id", info.game.appid).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null body skips parsing and is reported as a failure.
                String body = request.fetch();
                final Captcha captcha = body == null ? null : JsonHelper.fromJson(body, Captcha.class);
                AppFramework.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Image address and code are passed only when the reply parsed and reports
                        // success; otherwise both are null.
                        boolean succ = captcha != null && captcha.isSucc();
                        listener.onPatch(info, succ ? captcha.imgurl : null, succ ? captcha.captcha : null);
                    }
                });
            }
        });
    }

    /** Sends the text the user typed for the captcha named by code. */
    public static void verifyPatch(final PatchInfo info, String text, String code, final PatchListener listener) {
        // This request is sent as a POST with app_id, the captcha code received in onPatch, and
        // the typed text.
        final HttpRequest request = HttpManager.getInstance().url("/download/captcha/verify")
                .param("app_id", info.game.appid).param("captcha", code).param("text", text).post().build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                final SimpleBaseInfo reply = body == null ? null : JsonHelper.fromJson(body, SimpleBaseInfo.class);
                AppFramework.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // passed is true only for a parsed, successful reply. With no reply at
                        // all, the message is the fixed network-error text; otherwise it is the
                        // server's msg, which may be null.
                        listener.onVerified(info, reply != null && reply.isSucc(),
                                reply == null ? "网络错误，请稍后重试" : reply.msg);
                    }
                });
            }
        });
    }

    /**
     * The reply shape of /download/captcha: the base success fields plus the captcha code and the
     * image address.
     */
    private static class Captcha extends SimpleBaseInfo {
        String captcha;
        String imgurl;
    }
}
