package com.belroria.blue.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AppBootstrap;
import unnamed.InfraBridge;
import unnamed.JsBridge2;
import unnamed.SharedWebViewLoader;
import unnamed.WebViewHost;

/**
 * For tests that run the program with its engine stand-in: waits until the page, the app's event
 * threads and the main looper have nothing left to do, and forgets the started program after a
 * test, as a new process would (statics outlive a test in Robolectric).
 */
public final class EngineTestSupport {
    private EngineTestSupport() {
    }

    public static EnginePage page() {
        return EnginePage.get();
    }

    /** Runs what the page, the app's event executors and the main looper have queued, until all are idle. */
    public static void settle() {
        try {
            for (int i = 0; i < 8; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (EnginePage.get() != null) {
                    EnginePage.get().thread.submit(() -> { }).get(10, TimeUnit.SECONDS);
                }
                CountDownLatch events = new CountDownLatch(1);
                JsBridge2.executor.execute(events::countDown);
                events.await(10, TimeUnit.SECONDS);
                Blue.getEventSerialExecutor().execute(() -> { });
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs work that waits for the page's answer off the main thread, letting the main looper go on meanwhile. */
    public static <T> T offMain(java.util.concurrent.Callable<T> work) {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(work);
        new Thread(task).start();
        try {
            long end = System.currentTimeMillis() + 10000;
            while (!task.isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            T result = task.get(1, TimeUnit.SECONDS);
            settle();
            return result;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the program afresh, as a new process would: statics outlive a test. */
    public static void startAnew() {
        reset();
        AppBootstrap.startup();
    }

    /** Settles until the condition holds, and fails when it never does. */
    public static void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            settle();
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** Forgets the program, the engine's store of applets included. */
    public static void reset() {
        AppletCalls.reset();
        AppBootstrap.initialized = false;
        AppBootstrap.initStarted = false;
        SharedWebViewLoader.getInstance().webView = null;
        WebViewHost.getInstance().retryCount = 0;
        InfraBridge.resetReadyFlags();
        InfraBridge.pendingScripts.clear();
        InfraBridge.readyAccounts.clear();
        try {
            java.lang.reflect.Field preferences = BluePreferences.class.getDeclaredField("instance");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
