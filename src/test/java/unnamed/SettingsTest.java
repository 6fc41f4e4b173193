package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void actionModeSurvivesItsStoredInt() {
        for (Settings.ActionMode mode : Settings.ActionMode.values()) {
            assertEquals(mode, Settings.ActionMode.fromInt(mode.toInt()));
        }
        assertEquals(Settings.ActionMode.NONE, Settings.ActionMode.fromInt(7));
        assertEquals(Settings.ActionMode.NONE, Settings.ActionMode.fromInt(-1));
    }

    @Test
    public void allEnabledNeedsFlagMoveAndCopy() {
        Settings.flagEnabled = true;
        Settings.moveEnabled = true;
        Settings.copyEnabled = false;
        assertFalse(Settings.isAllEnabled());
        Settings.copyEnabled = true;
        assertTrue(Settings.isAllEnabled());
    }
}
