package com.google.android.gms.common.api;

import android.app.PendingIntent;

/**
 * Stand-in for Google Play services' Status (play-services-basement). The served basement AAR keeps
 * the four-argument constructor package-private, while the app's Parcelable creator calls it, so
 * this plain value class takes its place: the outcome of a call, a code and an optional message
 * and resolution.
 */
public final class Status {
    public static final int SUCCESS = 0;

    public final int versionCode;
    public final int statusCode;
    public final String statusMessage;
    public final PendingIntent resolution;

    public Status(int versionCode, int statusCode, String statusMessage, PendingIntent resolution) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public PendingIntent getResolution() {
        return resolution;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }
}
