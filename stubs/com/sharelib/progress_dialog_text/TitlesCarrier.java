package com.sharelib.progress_dialog_text;

/**
 * Stand-in for the share library's TitlesCarrier (not served by any registry here): the texts of a
 * progress dialog, its title and the labels of its retry and cancel buttons.
 */
public class TitlesCarrier {
    public String title;
    public String retryText;
    public String cancelText;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setRetryText(String retryText) {
        this.retryText = retryText;
    }

    public String getRetryText() {
        return retryText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getCancelText() {
        return cancelText;
    }
}
