package com.belroria.blue.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belroria.blue.Blue;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import unnamed.SessionTracker;

/** The started app binds the focus service, which tracks foreground and background and tells the engine. */
@RunWith(RobolectricTestRunner.class)
public class FocusWizardServiceTest {
    @After
    public void forgetProgram() {
        ProgramStart.forget();
    }

    private static boolean listensForScreen(Context context) {
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStartedAppBindsItAndTheEngineHearsForegroundAndBackground() {
        Context context = RuntimeEnvironment.getApplication();
        ProgramStart.ensureStarted();
        Robolectric.buildActivity(MessageList.class).setup();
        EngineTestSupport.settle();
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()
                .contains(SessionTracker.getInstance().focusConnection));
        ServiceController<FocusWizardService> controller = Robolectric.buildService(FocusWizardService.class).create();
        controller.bind();
        assertTrue(Blue.isInForground());
        EngineTestSupport.settle();
        assertTrue(EngineTestSupport.page().store.device.containsKey("appDidGoToForeground"));
        assertEquals(0L, Blue.getLeftForgroundTime());
        assertTrue(listensForScreen(context));

        long before = System.currentTimeMillis();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Blue.isInBackground());
        assertTrue(Blue.getLeftForgroundTime() >= before);

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Blue.isInForground());

        controller.get().onUnbind(new Intent());
        assertTrue("unbinding counts as leaving", Blue.isInBackground());
        EngineTestSupport.settle();
        assertTrue(EngineTestSupport.page().store.device.containsKey("appDidGoToBackground"));
        assertFalse(listensForScreen(context));
    }
}
