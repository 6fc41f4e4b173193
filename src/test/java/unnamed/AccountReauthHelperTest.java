package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.EngineTestSupport;

import com.belroria.blue.webview.ProgramStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountReauthHelperTest {
    @Before
    public void startProgram() {
        ProgramStart.fresh();
    }

    @After
    public void forgetProgram() {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
        EngineTestSupport.reset();
    }

    /** Types the password into the re-authentication dialog and returns the message of the answer shown. */
    private static String reauthenticate(MailAccount account, MessageList list, String password) {
        AccountReauthHelper.promptReauth(account, list);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == dialog; i++) {
            settle();
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneTaken() {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        MailAccount ann = BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().get(0);
        MessageList list = Robolectric.buildActivity(MessageList.class).setup().get();

        assertEquals(list.getString(R.string.password_change_failure), reauthenticate(ann, list, "guess"));
        assertEquals(list.getString(R.string.password_change_success), reauthenticate(ann, list, "secret"));
    }
}
