package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.await;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.server.AppletCalls;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


@RunWith(RobolectricTestRunner.class)
public class LaterBoardFragmentTest {
    @Before
    public void startAsANewProcess() {
        EngineTestSupport.startAnew();
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
        // The board's controller outlives a test: what it sent its page goes.
        KanbanController.getInstance().pendingScripts.clear();
        // The lists, the board's own included, stay in the process's caches.
        ConversationListStore.instances.clear();
        MessageListCache.instances.clear();
    }

    static boolean boardGot(String text) {
        for (String script : KanbanController.getInstance().pendingScripts.toArray(new String[0])) {
            if (script.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The error the board's page is handed for its call, as the page's JSON.parse reads it; null before the answer. */
    static JSONObject errorTo(int opId) throws Exception {
        for (String script : KanbanController.getInstance().pendingScripts.toArray(new String[0])) {
            Matcher answer = Pattern.compile("op_id:" + opId + ", result: undefined, error: JSON\\.parse\\('(.*)'\\), status: 400").matcher(script);
            if (answer.find()) {
                return new JSONObject(StringEscapeUtils.unescapeJavaScript(answer.group(1)));
            }
        }
        return null;
    }

    /** The program starts and Ann's account is added through the engine. */
    static MailAccount startWithAnn() {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        return BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().get(0);
    }

    @Test
    public void aColumnTheBoardCannotTakeGetsAnErrorItsPageCanRead() throws Exception {
        MailAccount ann = startWithAnn();
        String id = ann.getInfraAccountId();
        Robolectric.buildActivity(GenericActivity.class, LaterBoardFragment.createIntent(RuntimeEnvironment.getApplication(), ann.getUuid())).setup();
        await(() -> boardGot("window.kanban.init();"));
        KanbanController.KanbanJsBridge bridge = KanbanController.getInstance().getJsBridge();
        // A new column named as one the board has, and a column deleted that it has not.
        bridge.createTag("{op_id: 1, content: {columns: [{tag: 'done', accountId: '" + id + "'}], name: 'done'}}");
        bridge.deleteTag("{op_id: 2, content: {accountId: '" + id + "', tag: 'Nowhere'}}");
        await(() -> boardGot("op_id:1,") && boardGot("op_id:2,"));
        assertFalse(errorTo(1).getBoolean("success"));
        assertFalse(errorTo(2).getBoolean("success"));
        assertEquals("[\"today\",\"later\",\"done\"]", AppletCalls.columns.get(id).toString());
    }

    @Test
    public void boardShowsASnoozedConversationInItsColumnAndMovesItToDone() throws Exception {
        MailAccount ann = startWithAnn();
        EnginePage.deliver("From: Bob <bob@example.com>\r\nTo: ann@example.com\r\nSubject: Report\r\n\r\nPlease read\r\n", "ann@example.com");
        settle();
        MailStore.Message report = EngineTestSupport.page().store.messages.get(0);
        offMain(() -> InfraBridge.setSpecialFolder(new String[]{report.id}, System.currentTimeMillis() + 86400000L, new JSONArray(), "later"));

        GenericActivity activity = Robolectric.buildActivity(GenericActivity.class,
                LaterBoardFragment.createIntent(RuntimeEnvironment.getApplication(), ann.getUuid())).setup().get();
        assertSame(activity.findViewById(R.id.component_lyt), KanbanController.getInstance().webView.getParent());
        await(() -> boardGot("window.kanban.init();") && boardGot("window.kanban.ordered = [\"today\",\"later\",\"done\"]") && boardGot("\"subject\":\"Report\""));

        KanbanController.getInstance().getJsBridge().handleKanbanMove("{op_id: 5, content: {item: {id: '" + report.id + "'}, tag: 'done', order: []}}");
        await(() -> report.specialFolder == -1L);
    }

    @Test
    public void columnsAddedRenamedAndDeletedOnTheBoardAreKeptInTheirOrder() {
        MailAccount ann = startWithAnn();
        String id = ann.getInfraAccountId();
        Robolectric.buildActivity(GenericActivity.class, LaterBoardFragment.createIntent(RuntimeEnvironment.getApplication(), ann.getUuid())).setup();
        await(() -> boardGot("window.kanban.accountId = '" + id + "';window.kanban.init();"));

        // What the page's forms send: its columns as {tag, accountId}, and the name typed.
        String board = "{tag: 'today', accountId: '" + id + "'}, {tag: 'later', accountId: '" + id + "'}, {tag: 'done', accountId: '" + id + "'}";
        KanbanController.KanbanJsBridge bridge = KanbanController.getInstance().getJsBridge();
        bridge.createTag("{op_id: 1, content: {columns: [" + board + "], name: 'Waiting'}}");
        await(() -> boardGot("op_id:1,") && AppletCalls.columns.get(id).length() == 4);
        bridge.createTag("{op_id: 2, content: {columns: [" + board + ", {tag: 'Waiting', accountId: '" + id + "'}], name: 'Reading'}}");
        await(() -> boardGot("op_id:2,") && AppletCalls.columns.get(id).length() == 5);
        bridge.renameColumn("{op_id: 3, content: {accountId: '" + id + "', tag: 'Waiting', name: 'Blocked'}}");
        bridge.deleteTag("{op_id: 4, content: {accountId: '" + id + "', tag: 'Reading'}}");
        await(() -> boardGot("op_id:4,") && AppletCalls.columns.get(id).length() == 4);
        assertEquals("[\"today\",\"later\",\"done\",\"Blocked\"]", AppletCalls.columns.get(id).toString());

        Robolectric.buildActivity(GenericActivity.class, LaterBoardFragment.createIntent(RuntimeEnvironment.getApplication(), ann.getUuid())).setup();
        await(() -> boardGot("window.kanban.ordered = [\"today\",\"later\",\"done\",\"Blocked\"]"));
    }

    /** The columns of the board the app built last, by tag: the subjects of their cards. */
    static String lastBoard() {
        try {
            return lastBoardOrFail();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    static String lastBoardOrFail() throws org.json.JSONException {
        String last = null;
        for (String script : KanbanController.getInstance().pendingScripts.toArray(new String[0])) {
            last = script.endsWith("window.kanban.init();") ? script : last;
        }
        Matcher board = Pattern.compile("window\\.kanban\\.columns = (\\{.*\\});window\\.kanban\\.ordered = (\\[.*?\\]);").matcher(String.valueOf(last));
        if (!board.find()) {
            return null;
        }
        JSONObject columns = new JSONObject(board.group(1));
        JSONArray ordered = new JSONArray(board.group(2));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ordered.length(); i++) {
            JSONArray cards = columns.optJSONArray(ordered.getString(i));
            text.append(i == 0 ? "" : " ").append(ordered.getString(i)).append(":");
            for (int j = 0; cards != null && j < cards.length(); j++) {
                text.append(cards.getJSONObject(j).getString("subject"));
            }
        }
        return text.toString();
    }

    @Test
    public void mailSnoozedFromTheListsLaterShowsInTheColumnOfItsTime() {
        MailAccount ann = startWithAnn();
        EnginePage.deliver("From: Bob <bob@example.com>\r\nTo: ann@example.com\r\nSubject: Report\r\n\r\nPlease read\r\n", "ann@example.com");
        EnginePage.deliver("From: Cy <cy@example.com>\r\nTo: ann@example.com\r\nSubject: Trip\r\n\r\nPacked?\r\n", "ann@example.com");
        settle();
        ArrayList<MessageReference> both = new ArrayList<>();
        for (MailStore.Message mail : EngineTestSupport.page().store.messages) {
            both.add(new MessageReference(ann.getUuid(), InfraUtils.getInboxFolderId(ann), mail.id));
        }
        MessageList list = Robolectric.buildActivity(MessageList.class,
                MessageList.createLaterOptionsIntent(RuntimeEnvironment.getApplication(), ann, both)).setup().get();
        settle();
        list.findViewById(R.id.later_option_next_week).performClick();
        await(() -> EngineTestSupport.page().store.messages.stream().allMatch(mail -> mail.specialFolder > 0));
        Robolectric.buildActivity(GenericActivity.class, LaterBoardFragment.createIntent(RuntimeEnvironment.getApplication(), ann.getUuid())).setup();
        await(() -> "today: later:TripReport done:".equals(lastBoard()));
    }

    @Test
    public void aCardMovedIntoARenamedOrNewColumnShowsThere() throws Exception {
        MailAccount ann = startWithAnn();
        String id = ann.getInfraAccountId();
        EnginePage.deliver("From: Bob <bob@example.com>\r\nTo: ann@example.com\r\nSubject: Report\r\n\r\nPlease read\r\n", "ann@example.com");
        EnginePage.deliver("From: Cy <cy@example.com>\r\nTo: ann@example.com\r\nSubject: Trip\r\n\r\nPacked?\r\n", "ann@example.com");
        settle();
        String[] mail = {EngineTestSupport.page().store.messages.get(0).id, EngineTestSupport.page().store.messages.get(1).id};
        offMain(() -> InfraBridge.setSpecialFolder(mail, System.currentTimeMillis() + 3600000L, new JSONArray(), "today"));
        Robolectric.buildActivity(GenericActivity.class, LaterBoardFragment.createIntent(RuntimeEnvironment.getApplication(), ann.getUuid())).setup();
        await(() -> "today:TripReport later: done:".equals(lastBoard()));

        // The page renames a column and adds one, then moves a card into each.
        KanbanController.KanbanJsBridge bridge = KanbanController.getInstance().getJsBridge();
        bridge.renameColumn("{op_id: 1, content: {accountId: '" + id + "', tag: 'later', name: 'Soon'}}");
        bridge.createTag("{op_id: 2, content: {columns: [{tag: 'done', accountId: '" + id + "'}], name: 'Waiting'}}");
        await(() -> boardGot("op_id:2,") && "today:TripReport Soon: done: Waiting:".equals(lastBoard()));
        bridge.handleKanbanMove("{op_id: 3, content: {item: {id: '" + mail[0] + "'}, tag: 'Soon', order: []}}");
        bridge.handleKanbanMove("{op_id: 4, content: {item: {id: '" + mail[1] + "'}, tag: 'Waiting', order: []}}");
        await(() -> "today: Soon:Report done: Waiting:Trip".equals(lastBoard()));
    }
}
