package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The question whether the app may add its footer to the user's signature. */
@RunWith(RobolectricTestRunner.class)
public class SignatureFooterDialogTest {
    private static SignatureFooterDialog show(FragmentActivity host, final List<Boolean> answers) {
        SignatureFooterDialog dialog = SignatureFooterDialog.newInstance("uuid-1");
        dialog.setListener(new SignatureFooterDialog.ChoiceListener() {
            public void onChoice(boolean cancelled) { answers.add(cancelled); }
        });
        dialog.show(host.getSupportFragmentManager(), "footer");
        host.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void onlyTheTwoButtonsAnswerAndClose() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        SignatureFooterDialog dialog = show(host, answers);
        assertEquals(host.getString(R.string.signature_confirm), dialog.confirmButton.getText().toString());
        assertEquals(host.getString(R.string.signature_dismiss), dialog.dismissButton.getText().toString());

        dialog.getDialog().onBackPressed();
        assertEquals(0, answers.size());
        dialog.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("footer"));

        dialog = show(host, answers);
        dialog.dismissButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(false, true), answers);
        assertFalse(dialog.isAdded());
    }
}
