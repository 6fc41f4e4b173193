package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The invitation a user accepts, declines or asks about. */
@RunWith(RobolectricTestRunner.class)
public class InviteDialogFragmentTest {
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
