package com.belroria.blue.webview.react_component.calendar;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.await;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.AppletCalls;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import unnamed.CalendarWebController;
import unnamed.InfraBridge;
import unnamed.MailAccount;

@RunWith(RobolectricTestRunner.class)
public class CalendarComponentActivityTest {
    @Before
    public void startAsANewProcess() {
        EngineTestSupport.startAnew();
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
    }

    static boolean pageGot(String text) {
        for (String script : CalendarWebController.getInstance().pendingScripts.toArray(new String[0])) {
            if (script.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void calendarOpensWithTheAccountsCalendarsAndKeepsAnEventThroughThePage() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        MailAccount ann = BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().get(0);
        // What the message list's inbox answer does (JsBridge2), until the list opens its folder in the engine.
        InfraBridge.notifyAccountReady(ann.getInfraAccountId());
        CalendarComponentActivity activity = Robolectric.buildActivity(CalendarComponentActivity.class,
                new Intent().putExtra(CalendarComponentActivity.EXTRA_ACCOUNT, ann.getUuid())).setup().get();
        CalendarWebController calendar = CalendarWebController.getInstance();
        assertSame(activity.findViewById(R.id.component_lyt), calendar.getWebView().getParent());
        await(() -> pageGot("window.calendar.init();") && pageGot("emailAddress: 'ann@example.com'"));

        CalendarWebController.CalendarJsBridge page = calendar.getBridge();
        page.getCalendars("{op_id: 1, content: {accountId: '" + ann.getUuid() + "'}}");
        await(() -> pageGot("op_id:1") && pageGot("ann@example.com"));
        page.addEvent("{op_id: 2, content: {accountId: 'ann@example.com', calendarId: 'cal', event: {title: 'Lunch', start: 1000, end: 2000}}}");
        await(() -> AppletCalls.events.size() == 1);
        String id = AppletCalls.events.keySet().iterator().next();
        page.updateEvent("{op_id: 3, content: {accountId: 'ann@example.com', eventId: '" + id + "', event: {title: 'Dinner', start: 1000, end: 2000}}}");
        await(() -> "Dinner".equals(AppletCalls.events.get(id).optString("title")));
        page.deleteEvent("{op_id: 4, content: {accountId: 'ann@example.com', eventId: '" + id + "'}}");
        await(() -> AppletCalls.events.isEmpty() && pageGot("op_id:4"));
    }
}
