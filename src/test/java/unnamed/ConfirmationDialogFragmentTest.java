package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The yes/no question the message list and message view ask before acting. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationDialogFragmentTest {
    /** A host that records the answers. */
    public static class Host extends FragmentActivity implements ConfirmationDialogFragment.ConfirmationListener {
        final List<String> answers = new ArrayList<>();
        public void onConfirmed(int id, boolean checked) { answers.add("confirmed " + id + " " + checked); }
        public void onDeclined(int id, boolean checked) { answers.add("declined " + id + " " + checked); }
        public void onCancelled(int id) { answers.add("cancelled " + id); }
    }

    private static Dialog show(Host host, ConfirmationDialogFragment fragment) {
        fragment.show(host.getSupportFragmentManager(), "confirm");
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    @Test
    public void plainQuestionReportsEachButton() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AlertDialog dialog = (AlertDialog) show(host,
                ConfirmationDialogFragment.newInstance(7, "Delete", "Delete 3 messages?", "Delete", "Keep"));
        assertEquals("Delete 3 messages?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        dialog = (AlertDialog) show(host,
                ConfirmationDialogFragment.newInstance(8, "Delete", "Delete 1 message?", "Delete", "Keep"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("confirmed 7 false", "declined 8 false"), host.answers);
    }

    @Test
    public void verticalQuestionPassesDontAskAgainAndCancelsOnce() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Dialog dialog = show(host, ConfirmationDialogFragment.newInstance(3, "Archive", "Archive all?",
                "Archive", "Not now", true, "Don't ask again", true));
        assertEquals("Archive all?", ((TextView) dialog.findViewById(R.id.confirmation_msg)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.dialog_skip)).setChecked(true);
        dialog.findViewById(R.id.confirmation_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        dialog = show(host, ConfirmationDialogFragment.newInstance(4, "Archive", "Archive all?",
                "Archive", "Not now", true, "Don't ask again", false));
        dialog.findViewById(R.id.confirmation_cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("confirmed 3 true", "cancelled 4"), host.answers);
    }
}
