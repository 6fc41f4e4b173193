package com.sharlib.file_net_handler.bl.FileTransfer;

/**
 * Stand-in for the share library's UploadListener (not served by any registry here). Every
 * callback has a default, so a caller overrides only what it wants to hear.
 */
public interface UploadListener {
    default void onUploadSucceeded(String url) {
    }

    default void onUploadFailed(String reason) {
    }
}
