package com.belroria.blue.activity;

import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belroria.blue.R;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.webview.AddAccountComponent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppLockManager;

@RunWith(RobolectricTestRunner.class)
public class PinLockActivityTest {
    /** The lock as the start sets it up for this test's application (statics outlive a test). */
    @Before
    public void startLock() {
        if (AppLockManager.instance != null && AppLockManager.instance.lockController != null) {
            RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(AppLockManager.instance.lockController);
        }
        AppLockManager.instance = null;
        AppLockManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
        AppLockManager.instance = null;
    }

    @Test
    public void aPinLockShowsAfterTheTimeoutAndOpensOnlyWithTheRightPin() {
        MessageList launcher = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        ActivityController<AddAccountComponent> app = Robolectric.buildActivity(AddAccountComponent.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        AppLockManager.getInstance().lockController.setPin("4321");

        // Back within the timeout: no lock.
        app.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        app.resume();
        assertNull(shadowOf(app.get()).getNextStartedActivity());

        // Back after the timeout: the lock covers the app.
        app.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        app.resume();
        Intent lock = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), lock.getComponent().getClassName());
        PinLockActivity screen = Robolectric.buildActivity(PinLockActivity.class, lock).setup().get();

        screen.pinInput.setText("1111");
        screen.submit();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.passlock_wrong_pin), screen.message.getText().toString());
        assertTrue(AppLockManager.getInstance().isLocked());

        // The fingerprint's token typed as a PIN is a wrong PIN.
        screen.pinInput.setText("fingerprint-bypass__");
        screen.submit();
        assertFalse(screen.isFinishing());
        assertTrue(AppLockManager.getInstance().isLocked());

        screen.pinInput.setText("4321");
        screen.submit();
        assertTrue(screen.isFinishing());
        assertFalse(AppLockManager.getInstance().isLocked());
    }
}
