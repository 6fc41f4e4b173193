package com.belroria.blue.service;

import com.belroria.blue.server.EngineTestSupport;

import org.robolectric.RuntimeEnvironment;

import unnamed.AppBootstrap;
import unnamed.SessionTracker;

/**
 * For tests that need the program started in their own application: where an earlier test kept
 * the program it started (statics outlive a test), it is started anew, as a new process would.
 */
public final class ProgramStart {
    private ProgramStart() {
    }

    public static void ensureStarted() {
        if (SessionTracker.getInstance().appContext != RuntimeEnvironment.getApplication()) {
            EngineTestSupport.reset();
            AppBootstrap.startup();
        }
    }
}
