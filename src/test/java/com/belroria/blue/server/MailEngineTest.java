package com.belroria.blue.server;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiResponse2;
import unnamed.InfraBridge;
import unnamed.MailAccount;
import unnamed.SharedWebViewLoader;

@RunWith(RobolectricTestRunner.class)
public class MailEngineTest {
    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
    }

    @Test
    public void theProgramStartsItsEngineAndTheBridgeCarriesCallsAndAnswers() {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        // The start loads the engine page, and its ready report opens the bridge.
        assertEquals("file:///android_asset/server/index.html",
                shadowOf(SharedWebViewLoader.getInstance().getWebView()).getLastLoadedUrl());
        assertTrue(InfraBridge.bridgeReady);
        InfraBridge.evaluate("abstractionLayer.setNetworkConnectivity('wifi')");
        settle();
        assertEquals("abstractionLayer.setNetworkConnectivity('wifi')",
                shadowOf(SharedWebViewLoader.getInstance().getWebView()).getLastEvaluatedJavascript());
        assertEquals("wifi", EngineTestSupport.page().store.device.get("setNetworkConnectivity"));
        // A call that waits gets the page's answer.
        ApiResponse2 config = offMain(() -> InfraBridge.getAutoConfig("ann@example.com"));
        assertEquals(200, config.statusCode);
        assertTrue(config.body.contains("imap.example.com"));
    }

    @Test
    public void anAccountAddedGetsItsFoldersAndDeliveredMailAndAWrongPasswordIsRefused() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        ApiResponse2 added = offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        assertTrue(new JSONObject(added.body).getBoolean("success"));
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        assertEquals(1, prefs.getAccounts().size());
        MailAccount ann = prefs.getAccounts().get(0);
        assertEquals("ann@example.com", ann.getEmail());
        assertEquals(6, ann.getInfraFolders().length);

        assertTrue(EnginePage.deliver("From: Bob <bob@example.com>\r\nTo: ann@example.com\r\nSubject: Lunch\r\n\r\nAt noon?\r\n", "ann@example.com"));
        assertFalse(EnginePage.deliver("Subject: x\r\n\r\ny\r\n", "nobody@example.com"));
        settle();
        assertEquals(1, EngineTestSupport.page().store.messages.size());
        assertEquals("At noon?", EngineTestSupport.page().store.messages.get(0).body.trim());

        ApiResponse2 wrong = offMain(() -> InfraBridge.authenticateAccount(ann.getUuid(), new com.belroria.blue.infra.models.UserDetails("ann@example.com", "guess")));
        assertFalse(new JSONObject(wrong.body).getBoolean("success"));
        ApiResponse2 right = offMain(() -> InfraBridge.authenticateAccount(ann.getUuid(), new com.belroria.blue.infra.models.UserDetails("ann@example.com", "secret")));
        assertTrue(new JSONObject(right.body).getBoolean("success"));
    }
}
