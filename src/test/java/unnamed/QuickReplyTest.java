package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belroria.blue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyTest {

    private static QuickReply reply(String key, String text) {
        QuickReply reply = new QuickReply();
        reply.setKey(key);
        reply.setText(text);
        return reply;
    }

    @Test
    public void builtInKeysShowTheirTranslatedText() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.quick_reply_option_1), reply("quick_reply_option_1", "old").getDisplayText());
        assertEquals(context.getString(R.string.quick_reply_option_10_v2), reply("quick_reply_option_10_v2", null).getDisplayText());
    }

    @Test
    public void ownOrUnknownRepliesShowTheirText() {
        assertEquals("Running late", reply("", "Running late").getDisplayText());
        assertEquals("Running late", reply(null, "Running late").getDisplayText());
        assertEquals("Running late", reply("quick_reply_option_99", "Running late").getDisplayText());
    }
}
