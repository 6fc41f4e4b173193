package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.AppletCalls;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.activity.UpgradeActivity;
import com.belroria.blue.webview.AddAccountComponent;
import com.belroria.blue.webview.AddTagsComponent;
import com.belroria.blue.webview.ComponentActivity;
import com.belroria.blue.webview.MagicSyncComponent;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web pages in the app's assets: each page defines what its Java side evaluates, and calls
 * only what its Java side exposes to it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** Page, the functions its Java side evaluates ("object.method" or a global), its bridges. */
    static final Object[][] PAGES = {
            {"email_view/email_view.html", new String[]{"emailView.init"},
                    new Object[]{"AndroidInterface", EmailViewComponentWebView.JsBridge.class}},
            {"event_invite/index.html", new String[]{"init", "emailView.init"},
                    new Object[]{"AndroidInterface", EmailViewComponentWebView.JsBridge.class}},
            {"calendar/calendar_index.html", new String[]{"calendar.init", "calendar.refreshData", "toggleCalendarsDrawer",
                    "handleChangeView", "createEvent", "receivedNativeResponse"},
                    new Object[]{"AndroidInterface", CalendarWebController.CalendarJsBridge.class}},
            {"kanban/index.html", new String[]{"kanban.init", "createColumnClick", "receivedNativeResponse"},
                    new Object[]{"AndroidInterface", KanbanController.KanbanJsBridge.class}},
            {"onboarding/index.html", new String[]{"onboarding_v2.init", "receivedNativeResponse"},
                    new Object[]{"AndroidInterface", OnboardingFragment.OnboardingJsBridge.class}},
            {"contacts/contacts_index.html", new String[]{"contacts.init", "contacts.refetchData", "handleCreateClick",
                    "receivedNativeResponse"},
                    new Object[]{"AndroidInterface", ContactsWebController.ContactsJsInterface.class}},
            {"components/add_account/index.html", new String[]{"syncSettingsPromiseResolve", "leftHeaderClick"},
                    new Object[]{"AndroidBridge", AddAccountComponent.JsBridge.class, "AccountBridge", WebAccountBridge.class}},
            {"components/magic_sync/index.html", new String[]{"syncSettingsPromiseResolve", "leftHeaderClick"},
                    new Object[]{"AndroidBridge", MagicSyncComponent.JsBridge.class}},
            {"components/add_tags/index.html", new String[]{"initTags", "leftHeaderClick"},
                    new Object[]{"AndroidBridge", AddTagsComponent.JsBridge.class}},
            {"react_dialog/premium_popup.html", new String[]{"premiumPopup.show", "premiumPopup.setLoadingIndicatorValue"},
                    new Object[]{"AndroidInterface", ReactDialogCallback.class}},
            {"advanced_compose/essence_assist_index.html", new String[]{"essenceAssist.init", "receivedNativeResponse"},
                    new Object[]{"AndroidInterface", JsBridge.class}},
    };

    static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    static boolean defines(String page, String name) {
        String[] parts = name.split("\\.");
        String fn = parts[parts.length - 1];
        boolean method = Pattern.compile("\\b" + fn + "\\s*[:=]\\s*function|function\\s+" + fn + "\\s*\\(").matcher(page).find();
        return method && (parts.length == 1 || Pattern.compile("\\b" + parts[0] + "\\s*=\\s*\\{").matcher(page).find());
    }

    static boolean exposes(Class<?> bridge, String name) {
        for (Method m : bridge.getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) return true;
        }
        return false;
    }

    @Test
    public void eachPageDefinesWhatItsJavaSideCallsAndCallsOnlyWhatItExposes() throws Exception {
        for (Object[] entry : PAGES) {
            String path = (String) entry[0];
            String page = asset(path);
            for (String name : (String[]) entry[1]) {
                assertTrue(path + " defines " + name, defines(page, name));
            }
            Object[] bridges = (Object[]) entry[2];
            Map<String, Class<?>> byName = new LinkedHashMap<>();
            for (int i = 0; i < bridges.length; i += 2) byName.put((String) bridges[i], (Class<?>) bridges[i + 1]);
            // Direct calls (Bridge.method(...)) and the calls through the page's call/ask helper.
            Matcher direct = Pattern.compile("\\b(AndroidInterface|AndroidBridge|AccountBridge)\\.(\\w+)\\(").matcher(page);
            int calls = 0;
            while (direct.find()) {
                calls++;
                Class<?> bridge = byName.get(direct.group(1));
                assertNotNull(path + " names " + direct.group(1), bridge);
                assertTrue(path + " calls " + direct.group(2), exposes(bridge, direct.group(2)));
            }
            Matcher helper = Pattern.compile("\\b(?:call|ask)\\('(\\w+)'").matcher(page);
            while (helper.find()) {
                calls++;
                assertTrue(path + " calls " + helper.group(1), exposes(byName.values().iterator().next(), helper.group(1)));
            }
            assertTrue(path + " calls its bridge", calls > 0);
        }
        for (String icon : Arrays.asList("invitation_calendar_icon", "invitation_location_icon", "invitation_calendar_repeat")) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ics/" + icon + ".png")) {
                byte[] head = new byte[4];
                assertEquals(4, in.read(head));
                assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
            }
        }
    }

    @Test
    public void componentScreensLoadTheirPages() throws Exception {
        List<Class<? extends ComponentActivity>> screens = Arrays.asList(
                AddAccountComponent.class, MagicSyncComponent.class, AddTagsComponent.class);
        for (Class<? extends ComponentActivity> screen : screens) {
            ComponentActivity activity = Robolectric.buildActivity(screen).setup().get();
            String url = shadowOf(activity.webView).getLastLoadedUrl();
            assertEquals(activity.getPageUrl(), url);
            asset(url.substring("file:///android_asset/".length()));
        }
    }

    @Test
    public void tagsPageGetsTheTagsAndReturnsTheEditedOnes() {
        String tags = "[{\"id\":1,\"name\":\"Work\",\"color\":\"#ff0000\"}]";
        AddTagsComponent activity = Robolectric.buildActivity(AddTagsComponent.class,
                new Intent().putExtra("tags", tags)).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        web.getWebViewClient().onPageFinished(activity.webView, web.getLastLoadedUrl());
        assertEquals("window.initTags && window.initTags(\"[{\\\"id\\\":1,\\\"name\\\":\\\"Work\\\",\\\"color\\\":\\\"#ff0000\\\"}]\")",
                web.getLastEvaluatedJavascript());

        // What the page's Save button sends: the tags it started with and one added.
        String edited = "[{\"id\":1,\"name\":\"Work\",\"color\":\"#ff0000\"},{\"id\":0,\"name\":\"Home\",\"color\":\"#3366cc\"}]";
        ((AddTagsComponent.JsBridge) web.getJavascriptInterface("AndroidBridge")).onTagsSelected(edited);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(edited, shadowOf(activity).getResultIntent().getStringExtra("tags"));
    }

    @Test
    public void onboardingPageLoadsAndItsDoneButtonGoesToTheMessageList() throws InterruptedException {
        OnboardingFragment.isPageLoaded = false;
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        OnboardingFragment fragment = new OnboardingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowWebView web = shadowOf(fragment.webView);
        assertEquals("file:///android_asset/onboarding", web.getLastLoadDataWithBaseURL().baseUrl);

        // The page's ready report, sent before its load finished, is answered once it has.
        OnboardingFragment.OnboardingJsBridge bridge = (OnboardingFragment.OnboardingJsBridge) web.getJavascriptInterface("AndroidInterface");
        bridge.initDone("{\"op_id\":\"7\",\"content\":{}}");
        web.getWebViewClient().onPageFinished(fragment.webView, web.getLastLoadDataWithBaseURL().baseUrl);
        String answer = null;
        for (int i = 0; i < 500 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            String last = web.getLastEvaluatedJavascript();
            answer = last != null && last.contains("receivedNativeResponse(JSON.stringify({op_id:7,") ? last : null;
        }
        assertNotNull(answer);
        bridge.onClickDone("{\"content\":{\"slide\":1}}");
        assertEquals(MessageList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onboardingPageGetsTheSlidesOfTheAppsData() throws Exception {
        // An upgrade (not a new install, which shows what's new) opens the onboarding.
        Blue.setRequiresWhatsNewDialog(false);
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        OnboardingFragment fragment = (OnboardingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_framelayout);
        ShadowWebView web = shadowOf(fragment.webView);
        web.getWebViewClient().onPageFinished(fragment.webView, web.getLastLoadDataWithBaseURL().baseUrl);
        Matcher slides = Pattern.compile("window\\.onboarding_v2\\.slides=(\\[.*\\])\\s*;window\\.onboarding_v2\\.isButtonsHidden", Pattern.DOTALL)
                .matcher(web.getLastEvaluatedJavascript());
        assertTrue(slides.find());
        JSONArray list = new JSONArray(slides.group(1));
        assertEquals(3, list.length());
        assertEquals("Welcome", list.getJSONObject(0).getString("title"));
        assertFalse(list.getJSONObject(2).getString("text").isEmpty());
    }

    /** The program with its engine and Ann's account, and the sync page's bridge as the page calls it. */
    static MagicSyncComponent.JsBridge syncPage(MagicSyncComponent[] screen) {
        // The device is online: its network passed the system's internet check.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        Robolectric.buildActivity(MessageList.class).setup();
        EngineTestSupport.settle();
        EngineTestSupport.offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        screen[0] = Robolectric.buildActivity(MagicSyncComponent.class,
                MagicSyncComponent.createIntent(RuntimeEnvironment.getApplication(), "settings")).setup().get();
        return (MagicSyncComponent.JsBridge) shadowOf(screen[0].webView).getJavascriptInterface("AndroidBridge");
    }

    @Test
    public void syncCodeIsRequestedForTheVerifiedUsername() {
        EngineTestSupport.startAnew();
        try {
            MagicSyncComponent[] screen = new MagicSyncComponent[1];
            MagicSyncComponent.JsBridge page = syncPage(screen);
            page.validateUsername("{op_id: 1, content: {username: 'ann.sync', emailAddress: 'ann@example.com'}}");
            EngineTestSupport.await(() -> String.valueOf(MagicSyncComponent.getLastResult(screen[0])).contains("ann.sync"));
            page.verifyUsername("{op_id: 2, content: {username: 'ann.sync', emailAddress: 'ann@example.com', pin: '4321'}}");
            EngineTestSupport.await(() -> "ann.sync".equals(MagicSyncComponent.getUsername()));

            page.requestSyncCode("{op_id: 3, content: {}}");
            EngineTestSupport.await(() -> AppletCalls.syncCodes.containsKey("ann.sync"));
            EngineTestSupport.await(() -> String.valueOf(MagicSyncComponent.getLastResult(screen[0])).contains(AppletCalls.syncCodes.get("ann.sync")));
            assertEquals(1, AppletCalls.syncCodes.size());
        } finally {
            EngineTestSupport.reset();
        }
    }

    @Test
    public void settingsSyncedFromAnotherDeviceApply() throws Exception {
        EngineTestSupport.startAnew();
        try {
            MagicSyncComponent[] screen = new MagicSyncComponent[1];
            MagicSyncComponent.JsBridge page = syncPage(screen);
            AppletCalls.syncSettings.add(new JSONObject().put("uid", 77).put("email", "ann@example.com").put("category", "accountSettings")
                    .put("settings", new JSONObject().put("emailAddress", "ann@example.com").put("description", "Ann at work")));
            AppletCalls.syncSettings.add(new JSONObject().put("uid", 77).put("email", "ann@example.com").put("category", "globalSettings")
                    .put("settings", new JSONObject().put("firstDayOfWeek", 1)));

            page.getAllDevices("{op_id: 1, content: {}}");
            EngineTestSupport.await(() -> String.valueOf(MagicSyncComponent.getLastResult(screen[0])).contains("\"uid\":77"));
            page.syncSettingsClient("{op_id: 2, content: {uid: 77}}");
            EngineTestSupport.await(() -> "2".equals(CalendarPrefs.getPreferences(screen[0]).getString("preferences_week_start_day", null)));
            EngineTestSupport.await(() -> "Ann at work".equals(BluePreferences.getPreferences(screen[0]).getAccounts().get(0).getDescription()));
        } finally {
            EngineTestSupport.reset();
        }
    }

    @Test
    public void premiumIntroPageContinueCompletesTheIntro() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        final boolean[] purchased = {false};
        GemManager.showGemIntroDialog(activity, "intro", PremiumPopupDialogFragment.PopupMode.INTRO,
                result -> purchased[0] = result);
        shadowOf(Looper.getMainLooper()).idle();
        PremiumPopupDialogFragment dialog = (PremiumPopupDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("premium:intro");
        ShadowWebView web = shadowOf(dialog.webView);
        assertEquals(ReactDialogs.PAGE_URL, web.getLastLoadedUrl());

        ((ReactDialogCallback) web.getJavascriptInterface("AndroidInterface")).onContinue("{\"content\":{\"productId\":\"\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(purchased[0]);
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void calendarViewModeFromThePageSetsTheMenuIcon() {
        CalendarWebController controller = CalendarWebController.getInstance();
        controller.getBridge().changeViewMode("{\"content\":\"day\"}");
        assertEquals(R.drawable.cal_day, controller.getCurrentModeIcon());
        controller.getBridge().changeViewMode("{\"content\":\"work_week\"}");
        assertEquals(R.drawable.cal_work_week, controller.getCurrentModeIcon());
    }

    @Test
    public void assistantPremiumBlockerCallPausesTheAssistant() {
        GemManager manager = GemManager.getInstance();
        assertFalse(manager.isPremiumBlockerActive());
        new JsBridge(null, "textCompletion").handleGemPremiumBlocker("{}");
        assertTrue(manager.isPremiumBlockerActive());
    }
}
