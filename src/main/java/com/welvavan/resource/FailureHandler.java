package com.welvavan.resource;

import android.content.Context;

import com.welvavan.AppHelper;
import com.welvavan.controller.stream.order.ByteCount;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.exception.BaseError;
import com.welvavan.utils.ErrorCodeMapper;

import java.util.List;

/** Tells the user why a game download failed, with the message for its error code. */
public class FailureHandler implements ResourceHandler {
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
        AppFramework.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Context context = AppFramework.getInstance().getAppContext();
                AppHelper.showToast(context, context.getString(ErrorCodeMapper.mapDownloadError(state.getErrorCode())));
            }
        });
    }

    @Override
    public void reportProgress(List<ByteCount> counts, boolean force) {
    }
}
