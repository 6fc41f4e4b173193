package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belroria.blue.BluePreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A settings screen of platform preferences shown in a support fragment. It owns the
 * PreferenceManager that the preferences are inflated with, shows the screen in a list, and
 * passes activity results and the end of the activity on to the manager, so preferences that
 * start an activity get its result. The manager's own members for this are not public, so they
 * are reached by reflection.
 */
public abstract class ActivityResultHandler extends Fragment {
    public static final int FIRST_REQUEST_CODE = 100;

    public PreferenceManager preferenceManager;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = createPreferenceManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        invoke("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy", new Class<?>[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        invoke("dispatchActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * The account named by the "ACCOUNT" argument; null when there is none.
     */
    public MailAccount getAccount() {
        Bundle args = getArguments();
        String uuid = args == null ? null : args.getString("ACCOUNT");
        return uuid == null ? null : BluePreferences.getPreferences(getContext()).getAccount(uuid);
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        Object changed = invoke("setPreferences", new Class<?>[]{PreferenceScreen.class}, screen);
        if (Boolean.TRUE.equals(changed) && screen != null) {
            bindPreferences();
        }
    }

    /**
     * Inflates the XML preferences and adds them to the current screen.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = (PreferenceScreen) invoke("inflateFromResource",
                new Class<?>[]{android.content.Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, getPreferenceScreen());
        setPreferenceScreen(screen);
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    /**
     * Shows the screen's preferences in the list once both exist.
     */
    public void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && listView != null) {
            screen.bind(listView);
        }
    }

    public static PreferenceManager createPreferenceManager(Activity activity) {
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the preference manager", e);
        }
    }

    public Object invoke(String name, Class<?>[] types, Object... args) {
        if (preferenceManager == null) {
            return null;
        }
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call PreferenceManager." + name, e);
        }
    }
}
