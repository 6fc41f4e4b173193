package com.belroria.blue.activity;

import android.os.Bundle;

/**
 * The search screen: a message list over the results of a search. While it is open the account
 * picker of the lists does not reset its filter.
 */
public class Search extends MessageList {
    public static boolean searchActive;

    @Override
    protected void onStart() {
        super.onStart();
        searchActive = true;
    }

    @Override
    protected void onStop() {
        searchActive = false;
        super.onStop();
    }
}
