package com.belroria.blue.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belroria.blue.R;

import com.belroria.blue.activity.GenericActivity.GenericTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.QuickReply;
import unnamed.QuickResponseStorage;

@RunWith(RobolectricTestRunner.class)
public class FragmentDefineQuickReplyTest {

    private static QuickReply stored(QuickResponseStorage storage, String text, int position) {
        QuickReply reply = new QuickReply();
        reply.setText(text);
        reply.setPosition(position);
        storage.insert(reply);
        return reply;
    }

    /** Runs the editor the page started, types the text and confirms; the page gets its answer. */
    private static void edit(GenericTabActivity host, String text, boolean delete) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ActivityQuickReplyEditReply editor = Robolectric.buildActivity(ActivityQuickReplyEditReply.class, started.intent).setup().get();
        if (delete) {
            shadowOf(editor).clickMenuItem(R.id.delete_quick_reply);
        } else {
            editor.replyEditText.setText(text);
            editor.onBackPressed();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void quickRepliesAreAddedEditedReorderedAndDeleted() {
        QuickResponseStorage storage = new QuickResponseStorage(RuntimeEnvironment.getApplication());
        stored(storage, "Yes", 0);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        GenericTabActivity host = Robolectric.buildActivity(GenericTabActivity.class,
                FragmentDefineQuickReply.createIntent(launcher)).setup().get();
        FragmentDefineQuickReply page = (FragmentDefineQuickReply) host.getSupportFragmentManager().getFragments().get(0);

        shadowOf(host).clickMenuItem(Menu.FIRST);
        edit(host, "Later", false);
        TextView second = page.adapter.getView(1, null, page.listView).findViewById(R.id.tv_text);
        assertEquals("Later", second.getText().toString());

        page.adapter.getView(1, null, page.listView).findViewById(R.id.ib_edit).performClick();
        edit(host, "Tomorrow", false);
        page.drop(1, 0);
        assertEquals("[Tomorrow, Yes]", texts(storage.getAll()));

        page.adapter.getView(1, null, page.listView).findViewById(R.id.ib_edit).performClick();
        edit(host, null, true);
        assertEquals("[Tomorrow]", texts(storage.getAll()));
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
    }

    private static String texts(List<QuickReply> replies) {
        List<String> texts = new ArrayList<>();
        for (QuickReply reply : replies) {
            texts.add(reply.getText());
        }
        return texts.toString();
    }

    @Test
    public void lastReplyIsNeverDeleted() {
        QuickResponseStorage storage = new QuickResponseStorage(RuntimeEnvironment.getApplication());
        stored(storage, "Only one", 0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentDefineQuickReply fragment = new FragmentDefineQuickReply();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.editPosition = 0;
        fragment.onActivityResult(4882, FragmentDefineQuickReply.RESULT_DELETE, new Intent());
        assertEquals(1, storage.getAll().size());
        assertEquals(1, fragment.quickResponses.size());
    }
}
