/*
 * Turns failed downloads into toasts. handle skips everything but a FAILED order, and a failure
 * whose code is the unpack no-disk-space error; it then posts a toast with the message mapped from
 * the error code to the main thread. A callback registered in the constructor shows the
 * signature-conflict toast when message 2048 arrives. recordFinished and reportProgress do
 * nothing, so in a HandlerChain this handler acts only through handle.
 */
package com.welvavan.resource;

import android.content.Context;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.order.ByteCount;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.exception.BaseError;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.utils.ErrorCodeMapper;

import java.util.List;

/**
 * Tells the user why a game download failed, with the message for its error code, or that its installed copy has
 * another signature and must be removed first (ModuleEvents 2048).
 */
public class FailureHandler implements ResourceHandler {
    /**
     * Each FailureHandler built adds its own instance of this callback, so two instances show two
     * toasts for one conflict.
     */
    private final CallbackHandler signatureCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 2048)
        public void onSignatureConflict(ResDbInfo info) {
            Context context = AppFramework.getInstance().getAppContext();
            // The format argument is the conflicting game's title, taken from the ResDbInfo
            // carried by the event.
            AppHelper.showToast(context, context.getString(R.string.download_err_signature_conflict, info.apptitle));
        }
    };

    public FailureHandler() {
        EventNotifyCenter.add(ModuleEvents.class, signatureCallback);
    }

    @Override
    public void recordFinished(Order order, OrderState state) {
    }

    @Override
    public void handle(Order order, final OrderState state) {
        // Lack of space to unpack is told by ResourcePool's OrderEvents 273 handler, with the size needed.
        if (state.getStatus() != OrderState.Status.FAILED
                || state.getErrorCode() == BaseError.unzipError(BaseError.UNZIP_NO_DISK_SPACE)) {
            return;
        }
        // Posted to the main handler so the toast is made on the main looper whatever thread calls
        // handle; state is final so the Runnable can still read it when it runs.
        AppFramework.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Context context = AppFramework.getInstance().getAppContext();
                // ErrorCodeMapper turns the order's error code into a string resource id, which
                // getString resolves to the message.
                AppHelper.showToast(context, context.getString(ErrorCodeMapper.mapDownloadError(state.getErrorCode())));
            }
        });
    }

    @Override
    public void reportProgress(List<ByteCount> counts, boolean force) {
    }
}
