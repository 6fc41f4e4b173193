package com.belroria.blue.webview;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.setup.AccountSetupOAuthYahoo;
import com.belroria.blue.infra.models.UserDetails;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.InfraBridge;
import unnamed.MailAccount;
import unnamed.MessageListFragment;
import unnamed.WebAccountBridge;

/** From the launcher with no account: the add-account page signs an account in and its mail opens. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountComponentTest {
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

    private static AddAccountComponent openAddAccount() {
        MessageList launcher = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AddAccountComponent.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddAccountComponent.class, next).setup().get();
    }

    /** What the page sends when the user picks a provider or types an address. */
    private static void pageSignsIn(AddAccountComponent page, String address, String authType, String host) {
        ((MagicSyncComponent.JsBridge) page.jsBridge).authAccount("{\"op_id\":\"7\",\"content\":{\"addr\":\"" + address
                + "\",\"authType\":\"" + authType + "\",\"host_type\":\"" + host + "\"}}");
        settle();
    }

    private static void assertInboxOpens(AddAccountComponent page, String address) {
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            settle();
        }
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        MessageList list = Robolectric.buildActivity(MessageList.class, next).setup().get();
        MessageListFragment inbox = (MessageListFragment) list.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(inbox);
        assertEquals(address, inbox.currentFolder.getEmail());
    }

    @Test
    public void aManualAccountIsAddedWithItsPassword() {
        AddAccountComponent page = openAddAccount();
        pageSignsIn(page, "bob@example.org", "password", "other");
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("hunter2");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertInboxOpens(page, "bob@example.org");
        assertEquals("hunter2", EngineTestSupport.page().store.account("bob@example.org").password);
    }

    @Test
    public void aProviderSignInAddsTheAccount() {
        AddAccountComponent page = openAddAccount();
        pageSignsIn(page, "carol@yahoo.com", "oauth", "yahoo");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AccountSetupOAuthYahoo.class.getName(), started.intent.getComponent().getClassName());
        AccountSetupOAuthYahoo signIn = Robolectric.buildActivity(AccountSetupOAuthYahoo.class, started.intent).setup().get();
        assertEquals("carol@yahoo.com", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(signIn.isFinishing());
        shadowOf(page).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        assertInboxOpens(page, "carol@yahoo.com");
    }

    @Test
    public void aSignInBroadcastWhileThePageIsOpenAddsTheAccount() {
        AddAccountComponent page = openAddAccount();
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("retrieve_user_details")
                .putExtra("request", 7).putExtra("user_details", new UserDetails("dave@yahoo.com", "token")));
        settle();

        assertInboxOpens(page, "dave@yahoo.com");
    }

    @Test
    public void theAccountBridgeReauthenticatesAnAccountAndAWrongPasswordIsRefused() {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        // The drawer's add-account entry opens the page; it signs Ann in again through its account bridge.
        AddAccountComponent page = Robolectric.buildActivity(AddAccountComponent.class,
                AddAccountComponent.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        WebAccountBridge.getInstance().authAccount("{\"emailAddress\":\"ann@example.com\"}");
        settle();
        assertTrue(page.isReauthInProgress());
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("guess");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && page.lastResult == null; i++) {
            settle();
        }
        assertTrue(page.lastResult.contains("\"success\":false"));
    }
}
