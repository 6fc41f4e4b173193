package com.belroria.blue.service;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.server.EngineTestSupport;

import org.robolectric.RuntimeEnvironment;

import unnamed.AppBootstrap;
import unnamed.MailAccount;
import unnamed.SessionTracker;

/**
 * For tests that need the program started in their own application: where an earlier test kept
 * the program it started (statics outlive a test), it is started anew, as a new process would.
 */
public final class ProgramStart {
    private ProgramStart() {
    }

    /** Forgets the accounts and the program a test leaves, as the end of a process would. */
    public static void forget() {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
        EngineTestSupport.reset();
    }

    public static void ensureStarted() {
        if (SessionTracker.getInstance().appContext != RuntimeEnvironment.getApplication()) {
            EngineTestSupport.reset();
            AppBootstrap.startup();
        }
    }
}
