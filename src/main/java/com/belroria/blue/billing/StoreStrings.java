/*
 * Holds the store screen's user-facing texts. One constructor loads them from string resources,
 * and the other rebuilds them from a Parcel so they can pass between components. writeToParcel and
 * the Parcel constructor handle the eleven fields in one fixed order, so a parceled copy restores
 * each field to its own value.
 */
package com.belroria.blue.billing;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.blue.R;

public final class StoreStrings implements Parcelable {
    public String error;

    public String connectErrorMessage;

    public String couldNotConnectFinal;

    public String somethingWentWrong;

    public String bought;

    public String empty;

    public String details;

    public String goToStore;

    public String buy;

    public String learnMore;

    public String retry;

    /**
     * Fills ten of the fields from resources; details is not set here and stays null, and
     * writeString and readString carry that null through a parcel unchanged.
     */
    public StoreStrings(Resources resources) {
        connectErrorMessage = resources.getString(R.string.fms_could_not_connect_message);
        error = resources.getString(R.string.fms_error);
        somethingWentWrong = resources.getString(R.string.fms_something_went_wrong);
        couldNotConnectFinal = resources.getString(R.string.fms_could_not_connect_final);
        bought = resources.getString(R.string.fms_bought);
        empty = resources.getString(R.string.fms_empty);
        goToStore = resources.getString(R.string.fms_go_to_store);
        buy = resources.getString(R.string.fms_buy);
        learnMore = resources.getString(R.string.fms_learn_more);
        retry = resources.getString(R.string.fms_retry);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; because every value is a
     * plain string, swapping two reads would silently put one text into another's field.
     */
    public StoreStrings(Parcel in) {
        error = in.readString();
        connectErrorMessage = in.readString();
        couldNotConnectFinal = in.readString();
        somethingWentWrong = in.readString();
        bought = in.readString();
        empty = in.readString();
        details = in.readString();
        goToStore = in.readString();
        buy = in.readString();
        learnMore = in.readString();
        retry = in.readString();
    }

    public String getConnectErrorMessage() {
        return connectErrorMessage;
    }

    public String getError() {
        return error;
    }

    public String getSomethingWentWrong() { return somethingWentWrong; }

    public String getCouldNotConnectFinal() { return couldNotConnectFinal; }

    /** Shown when a store request (products, purchases, consume) fails for good. */
    public String getRequestFailed() { return couldNotConnectFinal; }

    public String getBought() { return bought; }

    public String getLearnMore() { return learnMore; }

    public String getEmpty() { return empty; }

    public String getDetails() {
        return details;
    }

    public String getRetry() {
        return retry;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error);
        dest.writeString(connectErrorMessage);
        dest.writeString(couldNotConnectFinal);
        dest.writeString(somethingWentWrong);
        dest.writeString(bought);
        dest.writeString(empty);
        dest.writeString(details);
        dest.writeString(goToStore);
        dest.writeString(buy);
        dest.writeString(learnMore);
        dest.writeString(retry);
    }

    /**
     * Required by the Parcelable contract; it rebuilds single instances through the Parcel
     * constructor and allocates typed arrays of the requested size.
     */
    public static final Creator<StoreStrings> CREATOR
            = new Creator<StoreStrings>() {
        public StoreStrings createFromParcel(Parcel in) {
            return new StoreStrings(in);
        }

        public StoreStrings[] newArray(int size) {
            return new StoreStrings[size];
        }
    };

}
