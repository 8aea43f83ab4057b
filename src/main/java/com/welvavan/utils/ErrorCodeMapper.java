/*
 * Turns a numeric download error code into a string resource id for a user-facing message.
 * mapDownloadError checks categories in a fixed order: unzip errors are unwrapped through
 * BaseError and handed to mapUnzipError, then interrupt errors, then the literal codes 64 and 63,
 * with a generic resource as the fallback.
 */
package com.welvavan.utils;

import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.exception.BaseError;

/**
 * 将错误码转化为资源文件中的提示语义
 */
public class ErrorCodeMapper {

    /**
     * 将下载错误码映射为提示语的字符串资源<br>
     * 解压错误交给 mapUnzipError 处理
     *
     * @see BaseError
     */
    public static int mapDownloadError(int errorCode) {
        // This check runs first, so a code that BaseError classes as an unzip error never reaches
        // the interrupt or literal checks below.
        if (BaseError.isUnzipError(errorCode)) {
            return mapUnzipError(BaseError.getUnzipErrorCode(errorCode));
        }

        if (BaseError.isInterruptError(errorCode)) {
            return AppResources.StringRes.download_interrupt;
        }

        if (errorCode == 64) {
            return AppResources.StringRes.download_err_invalid_file;
        }

        if (errorCode == 63) {
            return AppResources.StringRes.download_err_minsdk_not_satisfy;
        }

        // Any code matched by none of the checks above, including zero or negative values, gets
        // this resource.
        return AppResources.StringRes.download_err_delete_and_restart;
    }

    private static int mapUnzipError(int errorCode) {
        if (errorCode == BaseError.UNZIP_DELETE_EXIST_FILE) {
            return AppResources.StringRes.hpk_unzip_error_delete_exist_file;
        }

        if (errorCode == BaseError.UNZIP_CREATE_DIR) {
            return AppResources.StringRes.hpk_unzip_error_create_dir;
        }

        if (errorCode == BaseError.UNZIP_NO_DISK_SPACE) {
            return AppResources.StringRes.hpk_unzip_error_disk_space_no_available;
        }

        if (errorCode == BaseError.UNZIP_FILE_NOT_FOUND) {
            return AppResources.StringRes.hpk_unzip_error_file_no_found;
        }

        // Unzip codes outside the four known constants all map here.
        return AppResources.StringRes.hpk_unzip_error_known;
    }
}
