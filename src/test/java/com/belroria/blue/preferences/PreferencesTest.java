package com.belroria.blue.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.R;
import com.views.MagicSyncHeaderPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each preference inside a settings screen, as the settings activities hold them. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /** A settings activity with an empty screen. */
    public static class SettingsScreen extends PreferenceActivity {
    }

    private PreferenceActivity activity;
    private PreferenceScreen screen;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
    }

    @Test
    public void extraTextShowsAboveTheChoices() {
        ExtraTextListPreference pref = new ExtraTextListPreference(activity);
        pref.setKey("sync_period");
        pref.setEntries(new CharSequence[] {"Hourly", "Daily"});
        pref.setEntryValues(new CharSequence[] {"1", "24"});
        pref.extraText = "Syncing less often saves battery.";
        pref.learnMoreText = "Learn more";
        final boolean[] clicked = {false};
        pref.learnMoreListener = new View.OnClickListener() {
            public void onClick(View v) {
                clicked[0] = true;
            }
        };
        screen.addPreference(pref);
        screen.onItemClick(null, null, 0, 0);

        Dialog dialog = pref.getDialog();
        TextView extra = dialog.findViewById(R.id.extra_text);
        assertEquals("Syncing less often saves battery.", extra.getText().toString());
        TextView learnMore = dialog.findViewById(R.id.extra_learn_more);
        assertEquals("Learn more", learnMore.getText().toString());
        learnMore.performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void nonPersistentChoiceDoesNotReopenOnRestore() {
        NonPersistentMultiSelectListPreference pref = new NonPersistentMultiSelectListPreference(activity);
        pref.setKey("folders");
        pref.setPersistent(false);
        pref.setEntries(new CharSequence[] {"Inbox", "Sent"});
        pref.setEntryValues(new CharSequence[] {"inbox", "sent"});
        screen.addPreference(pref);
        screen.onItemClick(null, null, 0, 0);
        assertTrue(pref.getDialog().isShowing());
        Bundle state = new Bundle();
        screen.saveHierarchyState(state);
        pref.getDialog().dismiss();

        openScreen();
        NonPersistentMultiSelectListPreference restored = new NonPersistentMultiSelectListPreference(activity);
        restored.setKey("folders");
        restored.setPersistent(false);
        screen.addPreference(restored);
        screen.restoreHierarchyState(state);
        assertNull(restored.getDialog());
    }

    @Test
    public void listPreferenceHandsItsBoundViewToTheListener() {
        CustomViewListPreference pref = new CustomViewListPreference(activity);
        pref.setTitle("Theme");
        final View[] bound = {null};
        pref.setBindViewListener(new CustomViewPreference.OnBindViewListener() {
            public void onBindView(View view) {
                bound[0] = view;
                assertEquals("Theme", ((TextView) view.findViewById(android.R.id.title)).getText().toString());
            }
        });
        screen.addPreference(pref);
        View view = pref.getView(null, new ListView(activity));
        assertSame(view, bound[0]);
    }

    @Test
    public void headerHandsItsBoundViewToTheListener() {
        MagicSyncHeaderPreference header = new MagicSyncHeaderPreference(activity);
        header.setTitle("Accounts");
        final View[] bound = {null};
        header.setBindListener(new MagicSyncHeaderPreference.OnBindViewListener() {
            public void onViewBound(View view) {
                bound[0] = view;
                assertEquals("Accounts", ((TextView) view.findViewById(android.R.id.title)).getText().toString());
            }
        });
        screen.addPreference(header);
        View view = header.getView(null, new ListView(activity));
        assertSame(view, bound[0]);
    }
}
