package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuActionConfigTest {

    @Test
    public void messageStateChoosesTheToggleShown() {
        Context c = RuntimeEnvironment.getApplication();
        SwipeMenuActionConfig.Options options = new SwipeMenuActionConfig.Options();
        options.isFlagged = true;
        SwipeMenuActionConfig star = new SwipeMenuActionConfig(Blue.SwipeMenuAction.STAR, options);
        assertEquals(c.getString(R.string.unflag_action), star.label);
        assertEquals(R.drawable.swipe_unstar_icon, star.iconRes);
        assertEquals(R.id.toggle_flag, star.menuId);

        SwipeMenuActionConfig read = new SwipeMenuActionConfig(Blue.SwipeMenuAction.READ, options);
        assertEquals(c.getString(R.string.swipe_btn_read), read.label);
        options.isRead = true;
        read = new SwipeMenuActionConfig(Blue.SwipeMenuAction.READ, options);
        assertEquals(c.getString(R.string.swipe_btn_unread), read.label);
        assertEquals(R.drawable.settings_swipe_unread, read.iconRes);
    }

    @Test
    public void settingsListNamesBothDirections() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(R.string.flag_action) + "/" + c.getString(R.string.unflag_action),
                new SwipeMenuActionConfig(Blue.SwipeMenuAction.STAR).label);
        assertEquals(c.getString(R.string.swipe_btn_mark) + " " + c.getString(R.string.swipe_btn_read) + "/"
                + c.getString(R.string.swipe_btn_unread), new SwipeMenuActionConfig(Blue.SwipeMenuAction.READ).label);
        assertEquals(R.drawable.settings_swipe_star, new SwipeMenuActionConfig(Blue.SwipeMenuAction.STAR).iconRes);
    }

    @Test
    public void actionsWithoutAMenuItemKeepZero() {
        assertEquals(0, new SwipeMenuActionConfig(Blue.SwipeMenuAction.MORE).menuId);
        assertEquals(R.id.delete, new SwipeMenuActionConfig(Blue.SwipeMenuAction.DELETE).menuId);
    }
}
