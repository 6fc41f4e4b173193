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

import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraMessage;

import unnamed.Address;
import unnamed.ApiResponse2;
import unnamed.ConversationListStore;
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

    @Test
    public void deliveredMailIsListedArchivedAndAnsweredAcrossAccounts() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'a'}", "other", "{}"));
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'bob@example.com', password: 'b'}", "other", "{}"));
        EnginePage.deliver("From: Carl <carl@example.com>\r\nTo: ann@example.com\r\nSubject: Invoice\r\nDate: Mon, 14 Dec 2026 09:00:00 +0000\r\n\r\nPlease pay.\r\n", "ann@example.com");
        EnginePage.deliver("From: Carl <carl@example.com>\r\nTo: ann@example.com\r\nSubject: Trip\r\nDate: Tue, 15 Dec 2026 09:00:00 +0000\r\n\r\nSee you.\r\n", "ann@example.com");
        EnginePage.deliver("From: Dora <dora@example.com>\r\nTo: ann@example.com, bob@example.com\r\nSubject: Party\r\nDate: Wed, 16 Dec 2026 09:00:00 +0000\r\nContent-Type: multipart/mixed; boundary=XX\r\n\r\n--XX\r\nContent-Type: text/plain\r\n\r\nCome!\r\n--XX\r\nContent-Type: text/plain; name=map.txt\r\nContent-Disposition: attachment; filename=map.txt\r\n\r\nLeft, then right.\r\n--XX--\r\n", "ann@example.com");
        InfraBridge.openFolder("0.0", null, "default", 50);
        settle();
        ConversationListView inbox = ConversationListStore.getView("default").waitForListView();
        assertEquals(3, inbox.items.length);
        assertEquals("Party", inbox.items[0].subject);
        assertTrue(inbox.items[0].hasAttachments);

        // Archiving a conversation moves it out of the inbox, into Archive.
        InfraBridge.archiveMessages(new String[]{inbox.items[1].id}, "0.0");
        settle();
        assertEquals(2, ConversationListStore.getView("default").waitForListView().items.length);
        InfraBridge.openFolder("0.3", null, "default", 50);
        settle();
        assertEquals("Trip", ConversationListStore.getView("default").waitForListView().items[0].subject);

        // Its attachment is handed to the app, which keeps the file and tells the page where.
        String partyId = EngineTestSupport.page().store.latest("0.2");
        InfraBridge.downloadMessageAttachment(partyId, 0, "1");
        settle();
        String saved = EngineTestSupport.page().store.message(partyId).attachments.getJSONObject(0).getString("localAddress");
        assertTrue(new java.io.File(saved).exists());

        // A reply to all goes to Sent and reaches Bob's inbox.
        InfraMessage reply = offMain(() -> InfraBridge.beginMessageComposition("0", partyId, MessageCompose.Action.REPLY_ALL, false, false));
        assertEquals("Re: Party", reply.subject);
        assertEquals("dora@example.com", reply.to[0].address);
        assertEquals("bob@example.com", reply.cc[0].address);
        InfraBridge.setDraftRecipients(reply.id, Address.parse("dora@example.com"), Address.parse("bob@example.com"), new Address[0]);
        InfraBridge.composeSendDraft(reply.id);
        settle();
        MailStore store = EngineTestSupport.page().store;
        assertEquals(store.special(store.account("0"), "sent").id, store.message(reply.id).folderId);
        InfraBridge.openFolder("1.0", null, "default", 50);
        settle();
        assertEquals("Re: Party", ConversationListStore.getView("default").waitForListView().items[0].subject);
    }

    @Test
    public void aSocketThePageOpensHearsTheServersGreetingAndItsReply() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        EnginePage page = EngineTestSupport.page();
        try (java.net.ServerSocket server = new java.net.ServerSocket(0)) {
            // A mail server on this machine: it greets first, answers one command and closes.
            java.util.concurrent.FutureTask<String> command = new java.util.concurrent.FutureTask<>(() -> {
                try (java.net.Socket client = server.accept()) {
                    client.getOutputStream().write("* OK ready\r\n".getBytes());
                    String line = new java.io.BufferedReader(new java.io.InputStreamReader(client.getInputStream())).readLine();
                    client.getOutputStream().write("a1 OK done\r\n".getBytes());
                    return line;
                }
            });
            new Thread(command).start();
            page.callApp("tcpConnect", "{op_id: '1', content: {socketId: 's1', host: 'localhost', port: " + server.getLocalPort()
                    + ", ssl: false, no_cert: false}}");
            EngineTestSupport.await(() -> String.valueOf(page.store.sockets.get("s1")).equals("* OK ready\r\n"));
            page.callApp("tcpSend", "{op_id: '2', content: {socketId: 's1', base64data: '"
                    + java.util.Base64.getEncoder().encodeToString("a1 NOOP\r\n".getBytes()) + "'}}");
            assertEquals("a1 NOOP", command.get(10, java.util.concurrent.TimeUnit.SECONDS));
            EngineTestSupport.await(() -> String.valueOf(page.store.sockets.get("s1")).equals("* OK ready\r\na1 OK done\r\n<end>"));
        }
    }

    @Test
    public void aSecureSocketThePageOpensRefusesAServerWhoseCertificateIsNotTrusted() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        EnginePage page = EngineTestSupport.page();
        // A mail server on this machine with a certificate of its own making, which no authority signed.
        java.io.File keys = java.io.File.createTempFile("server", ".p12");
        keys.delete();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor());
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        javax.net.ssl.KeyManagerFactory keyManagers = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        try (java.net.ServerSocket server = tls.getServerSocketFactory().createServerSocket(0)) {
            java.util.concurrent.FutureTask<Boolean> greeted = new java.util.concurrent.FutureTask<>(() -> {
                try (javax.net.ssl.SSLSocket client = (javax.net.ssl.SSLSocket) server.accept()) {
                    client.startHandshake();
                    client.getOutputStream().write("* OK ready\r\n".getBytes());
                    client.getOutputStream().flush();
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            new Thread(greeted).start();
            // The page asks to skip the certificate check; the app still refuses the server.
            page.callApp("tcpConnect", "{op_id: '1', content: {socketId: 's1', host: 'localhost', port: " + server.getLocalPort()
                    + ", ssl: true, no_cert: true}}");
            assertFalse(greeted.get(10, java.util.concurrent.TimeUnit.SECONDS));
            settle();
            assertEquals(null, page.store.sockets.get("s1"));
        } finally {
            keys.delete();
        }
    }
}
