package com.sharlib.file_net_handler.bl.FileTransfer;

/**
 * Stand-in for the share library's FileUploader (not served by any registry here): only the kind
 * of upload that callers name.
 */
public class FileUploader {
    public enum UPLOAD_TYPE {
        CUSTOM
    }
}
