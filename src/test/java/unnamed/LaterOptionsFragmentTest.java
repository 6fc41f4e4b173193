package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The snooze grid a user picks a later time from. */
@RunWith(RobolectricTestRunner.class)
public class LaterOptionsFragmentTest {
    /** A host that records what the grid reports. */
    public static class Host extends FragmentActivity implements LaterOptionsFragment.LaterOptionListener {
        final List<Boolean> chosen = new ArrayList<>();
        public void onOptionChosen(boolean selected) { chosen.add(selected); }
    }

    private TimeZone zone;

    @Before
    public void fixedZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    private static LaterOptionsFragment open(Host host, boolean snoozeSwipe, boolean someday) {
        Bundle args = new Bundle();
        args.putLong("messageId", 42L);
        args.putBoolean("isSnoozeSwipe", snoozeSwipe);
        args.putBoolean("showSomeday", someday);
        LaterOptionsFragment fragment = new LaterOptionsFragment();
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void eveningPicksSevenOClockWithinADay() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LaterOptionsFragment fragment = open(host, true, true);
        View view = fragment.getView();
        assertEquals(host.getString(R.string.later_option_cancel_later),
                ((TextView) view.findViewById(R.id.later_option_cancel_txt)).getText().toString());
        long before = System.currentTimeMillis();

        view.findViewById(R.id.later_option_evening).performClick();

        Calendar time = fragment.getSelectedTime();
        assertEquals(19, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, time.get(Calendar.MINUTE));
        long ahead = time.getTimeInMillis() - before;
        assertTrue(ahead > -1000 && ahead <= 24L * 3600 * 1000);
        assertEquals("This evening", fragment.getSelectedLabel());
        assertEquals(42L, fragment.getMessageId());
        assertEquals(java.util.Arrays.asList(false), host.chosen);
    }

    @Test
    public void cancellingASnoozeFromTheMenuClearsTheTime() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LaterOptionsFragment fragment = open(host, false, false);
        View view = fragment.getView();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.later_option_someday).getVisibility());
        assertEquals(host.getString(R.string.later_option_cancel),
                ((TextView) view.findViewById(R.id.later_option_cancel_txt)).getText().toString());

        view.findViewById(R.id.later_option_cancel).performClick();
        assertEquals(0L, fragment.getSelectedTime().getTimeInMillis());
        view.findViewById(R.id.later_option_close).performClick();
        assertEquals(java.util.Arrays.asList(true, true), host.chosen);
    }
}
