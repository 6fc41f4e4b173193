package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.style.StyleSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MailListJobsTest {
    @Before
    @After
    public void reset() {
        JsBridge2.executor = Runnable::run;
        for (MailAccount account : BluePreferences.getInstance().getAccounts()) {
            BluePreferences.getInstance().deleteAccount(account);
        }
    }

    static void engineHas(String account, String email) {
        JsBridge2 bridge = new JsBridge2();
        bridge.ACCOUNT_UPDATE_LIST_EVENT("[{id:'" + account + "', name:'" + email + "', emailAddress:'" + email + "', provider:'imap'}]");
        bridge.FOLDER_LIST_VIEW("{accountId:'" + account + "', items:[{id:'" + account + ".0', name:'Inbox', path:'INBOX', type:'inbox', unreadCount:1, totalCount:2},"
                + "{id:'" + account + ".1', name:'Archive', path:'Archive', type:'archive'}]}");
    }

    /** The engine answers the list's openFolder with these conversations. */
    static void engineSends(String folder, String... conversations) throws Exception {
        ConversationListStore store = ConversationListStore.getDefaultView();
        for (int i = 0; i < 100 && !folder.equals(store.folderId); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        StringBuilder items = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        for (String c : conversations) {
            items.append(items.length() > 0 ? "," : "").append(c);
            ids.append(ids.length() > 0 ? "," : "").append(c, c.indexOf("id:") + 3, c.indexOf(','));
        }
        new JsBridge2().GET_CONVERSATION_LIST_VIEW("{uiContextId:'default', folderId:'" + folder + "', filter:" + InfraBridge.jsonMapper.toJson(store.filter)
                + ", ids:[" + ids + "], items:[" + items + "], tocMeta:{syncState:'synced', visibleCount:2}}");
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static TextView rowText(ListView list, int row, int id) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(id);
    }

    static boolean bold(TextView text) {
        return ((android.text.Spanned) text.getText()).getSpans(0, text.length(), StyleSpan.class).length > 0;
    }

    @Test
    public void launcherShowsTheInboxRows() throws Exception {
        engineHas("0", "ann@example.com");
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        engineSends("0.0",
                "{id:'0.1', accountId:'0', subject:'Invoice 42', snippet:'Please pay', date:1700000000000, hasUnread:true, tidbits:[{id:'0.1.0', author:{address:'bob@example.com', name:'Bob'}, date:1700000000000, snippet:'Please pay'}]}",
                "{id:'0.2', accountId:'0', subject:'Lunch', date:1690000000000, hasUnread:false, tidbits:[{id:'0.2.0', author:{address:'cy@example.com', name:'Cy'}, date:1690000000000, snippet:'Noon?'}]}");
        ListView list = ((MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).listView;
        assertEquals("Inbox (1)", activity.getTitle().toString());
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());
        assertEquals("bob@example.com", rowText(list, 0, R.id.sender).getText().toString());
        assertEquals("Invoice 42", rowText(list, 0, R.id.subject).getText().toString());
        assertEquals("Please pay", rowText(list, 0, R.id.preview).getText().toString());
        assertTrue(bold(rowText(list, 0, R.id.subject)));
        assertEquals("Lunch", rowText(list, 1, R.id.subject).getText().toString());
        assertFalse(bold(rowText(list, 1, R.id.subject)));
        assertFalse(rowText(list, 1, R.id.date).getText().toString().isEmpty());
    }
}
