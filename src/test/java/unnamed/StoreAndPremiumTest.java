package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.base.model.premium.PremiumManager;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreAndPremiumTest {
    @Before
    public void startAsANewProcess() {
        EngineTestSupport.startAnew();
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
    }

    @Test
    public void storeListsTheStoresPlansAndAnUnpaidPurchaseStaysUnowned() {
        Context app = RuntimeEnvironment.getApplication();
        GenericActivity activity = Robolectric.buildActivity(GenericActivity.class, StoreFragment.createIntent(app)).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.fms_list);
        assertEquals(2, list.getAdapter().getItemCount());
        StoreFragment store = (StoreFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_framelayout);
        store.onPurchaseClicked(store.items.get(0));
        assertNull(store.items.get(0).getPurchase());
        assertEquals(app.getString(R.string.fms_something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidUserGetsTheTrialThenTheDailyLimitAndThePopupOwnsNoPlan() throws Exception {
        MessageList list = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        final boolean[] allowed = new boolean[1];
        final String[] error = new String[1];
        GemManager.ResultCallback callback = new GemManager.ResultCallback() {
            public void onResult(boolean ok, String errorCode) {
                allowed[0] = ok;
                error[0] = errorCode;
            }

            public void onError(boolean ok, String message) {
            }
        };
        offMain(() -> { GemManager.getInstance().fetchGemStatus(null, callback); return null; });
        assertTrue(allowed[0]);
        assertTrue(shadowOf(EngineTestSupport.page()).getLastEvaluatedJavascript().contains("\"isPremium\":false"));

        long now = System.currentTimeMillis();
        Blue.setGemTrialStartDate(now - 8 * 86400000L);
        Blue.setGemDailyGenerateStartTimeStamp(now);
        Blue.setGemGeneratedPerDay(5);
        offMain(() -> { GemManager.getInstance().fetchGemStatus(null, callback); return null; });
        assertFalse(allowed[0]);
        assertEquals("daily_limit_reached", error[0]);
        assertFalse(PremiumManager.getInstance().hasPremium());

        GemManager.showPremiumDialog(list, "compose", "gem", true);
        settle();
        PremiumPopupDialogFragment popup = (PremiumPopupDialogFragment) list.getSupportFragmentManager().findFragmentByTag("premium:themes");
        shadowOf(popup.webView).getWebViewClient().onPageFinished(popup.webView, ReactDialogs.PAGE_URL);
        String shown = shadowOf(popup.webView).getLastEvaluatedJavascript();
        assertTrue(shown.contains("\"id\":\"t1m1\"") && shown.contains("\"id\":\"t1y1\""));
        assertFalse(shown.contains("ownedTier"));
        popup.onContinueTriggered("{\"content\": {\"productId\": \"t1m1\"}}");
        settle();
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.hasOwnedSubscription);
        assertFalse(ViewUtils.isPremiumUser());
    }
}
