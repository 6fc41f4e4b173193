package com.belroria.blue.webview;

import android.webkit.WebView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.server.EngineTestSupport;

import org.robolectric.RuntimeEnvironment;

import unnamed.AppBootstrap;
import unnamed.MailAccount;
import unnamed.SharedWebViewLoader;

/**
 * Statics outlive a test: accounts an earlier test left are forgotten, and when an earlier test
 * left the program started (its engine page made for an earlier application), this test's
 * application is started afresh, as a new process would be.
 */
public final class ProgramStart {
    private ProgramStart() {
    }

    public static void fresh() {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
        WebView page = SharedWebViewLoader.getInstance().getWebView();
        if (page == null || page.getContext().getApplicationContext() != RuntimeEnvironment.getApplication()) {
            EngineTestSupport.reset();
            AppBootstrap.startup();
        }
    }
}
