package com.belroria.blue.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void listShowsStoredRepliesAndADropReordersThem() {
        QuickResponseStorage storage = new QuickResponseStorage(RuntimeEnvironment.getApplication());
        stored(storage, "Yes", 0);
        stored(storage, "No", 1);
        stored(storage, "Later", 2);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentDefineQuickReply fragment = new FragmentDefineQuickReply();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView second = fragment.adapter.getView(1, null, fragment.listView).findViewById(R.id.tv_text);
        assertEquals("No", second.getText().toString());

        fragment.drop(0, 2);
        List<QuickReply> order = storage.getAll();
        assertEquals("No", order.get(0).getText());
        assertEquals("Later", order.get(1).getText());
        assertEquals("Yes", order.get(2).getText());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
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
