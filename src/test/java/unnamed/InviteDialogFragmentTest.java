package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The invitation a user accepts, declines or asks about. */
@RunWith(RobolectricTestRunner.class)
public class InviteDialogFragmentTest {
    /** A screen that takes the dialogs' answers itself. */
    public static class Host extends FragmentActivity
            implements InviteDialogFragment.InviteDialogListener, InitialDialogFragment.ConfirmationListener {
        final List<String> clicks = new ArrayList<>();
        public void onUpperClick(BaseDialogFragment d) { clicks.add("accept"); }
        public void onLowerClick(BaseDialogFragment d) { clicks.add("decline"); }
        public void onLowerAltClick(BaseDialogFragment d) { clicks.add("terms"); }
        public void onAccept() { clicks.add("accept"); }
        public void onDeny() { clicks.add("deny"); }
    }

    static InitialDialogFragment initialDialog(InitialDialogFragment.ConfirmationListener listener) {
        return InitialDialogFragment.newInstance(Color.BLUE, Color.GRAY, Color.WHITE, Color.BLACK, -1, "Welcome",
                Color.BLACK, "Start", "Later", 18, -1, listener);
    }

    @Test
    public void aTapAfterTheScreenTurnsStillAnswersTheHost() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        InviteDialogFragment.newInstance(android.R.drawable.ic_dialog_email, "Invite friends", "Share the app",
                controller.get(), "Invite", "Not now", null).show(controller.get().getSupportFragmentManager(), "invite");
        controller.get().getSupportFragmentManager().executePendingTransactions();

        controller.recreate();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        ((InviteDialogFragment) fm.findFragmentByTag("invite")).denyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("decline"), controller.get().clicks);
        assertNull(fm.findFragmentByTag("invite"));
    }

    @Test
    public void aTapAfterTheScreenTurnsClosesTheInitialDialog() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final List<String> clicks = new ArrayList<>();
        initialDialog(new InitialDialogFragment.ConfirmationListener() {
            public void onAccept() { clicks.add("accept"); }
            public void onDeny() { clicks.add("deny"); }
        }).show(controller.get().getSupportFragmentManager(), "initial");
        controller.get().getSupportFragmentManager().executePendingTransactions();

        controller.recreate();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        ((InitialDialogFragment) fm.findFragmentByTag("initial")).dialogView.findViewById(ViewIds.idg_deny).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(fm.findFragmentByTag("initial"));
    }

    @Test
    public void anAnswerGivenJustBeforeLeavingTheScreenIsKept() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        initialDialog(controller.get()).show(controller.get().getSupportFragmentManager(), "initial");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        InitialDialogFragment dialog = (InitialDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("initial");

        dialog.dialogView.findViewById(ViewIds.idg_accept).performClick();
        // The user leaves at once, before the answer is handed on.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("accept"), controller.get().clicks);
    }

    @Test
    public void buttonsAnswerAndCloseWhileTheTipOnlyAnswers() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        final BaseDialogFragment[] from = {null};
        InviteDialogFragment.InviteDialogListener listener = new InviteDialogFragment.InviteDialogListener() {
            public void onUpperClick(BaseDialogFragment d) { clicks.add("accept"); from[0] = d; }
            public void onLowerClick(BaseDialogFragment d) { clicks.add("decline"); }
            public void onLowerAltClick(BaseDialogFragment d) { clicks.add("terms"); }
        };
        InviteDialogFragment dialog = InviteDialogFragment.newInstance(android.R.drawable.ic_dialog_email,
                "Invite friends", "Share the app", listener, "Invite", "Not now", "Terms apply");
        dialog.show(host.getSupportFragmentManager(), "invite");
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Invite friends", dialog.titleView.getText().toString());
        assertEquals("Share the app", dialog.textView.getText().toString());
        assertEquals("Not now", dialog.denyButton.getText().toString());

        dialog.tosView.performClick();
        dialog.acceptButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("terms", "accept"), clicks);
        assertSame(dialog, from[0]);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("invite"));
    }
}
