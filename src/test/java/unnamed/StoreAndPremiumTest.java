package unnamed;

import static com.belroria.blue.server.EngineTestSupport.await;
import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.base.model.premium.PremiumManager;
import com.belroria.blue.server.AppletCalls;
import com.belroria.blue.server.EngineTestSupport;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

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
    public void anUnpaidUsersGemButtonShowsTheIntroThenThePremiumPopupWhosePlansCannotBeBought() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        Intent link = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@example.com"));
        link.setClassName(app, MessageCompose.class.getName());
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, link).setup().get();
        settle();
        FragmentManager fragments = compose.getSupportFragmentManager();

        compose.holder.getImageView().performClick();
        await(() -> fragments.findFragmentByTag("premium:intro") != null);
        // Each dialog takes the focus 300 ms after it opens; the user reads it first.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ((PremiumPopupDialogFragment) fragments.findFragmentByTag("premium:intro")).onContinueTriggered("{}");
        PremiumPopupDialogFragment popup = null;
        for (int attempt = 2; attempt <= 10; attempt++) {
            if (popup != null) {
                popup.onCancelTriggered("{}");
                settle();
            }
            compose.holder.getImageView().performClick();
            PremiumPopupDialogFragment before = popup;
            await(() -> fragments.findFragmentByTag("premium:themes") != null && fragments.findFragmentByTag("premium:themes") != before);
            popup = (PremiumPopupDialogFragment) fragments.findFragmentByTag("premium:themes");
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertNull(fragments.findFragmentByTag("gem"));
        }

        shadowOf(popup.webView).getWebViewClient().onPageFinished(popup.webView, ReactDialogs.PAGE_URL);
        String shown = shadowOf(popup.webView).getLastEvaluatedJavascript();
        assertTrue(shown.contains("\"id\":\"t1m1\"") && shown.contains("\"id\":\"t1y1\""));
        assertFalse(shown.contains("ownedTier"));
        popup.onContinueTriggered("{\"content\": {\"productId\": \"t1y1\"}}");
        settle();
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ViewUtils.isPremiumUser());
    }

    @Test
    public void purchaseReportsReachTheServerWhichRecordsThemAndGrantsNothing() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        PurchaseReporter.addPurchase(new Message2("{\"orderId\":\"A-1\"}", "c2lnbmVk", Arrays.asList("t1m1")));
        PurchaseReporter.addPurchaseWithPlan(new Message2("{\"orderId\":\"A-2\"}", "c2lnbmVk", Arrays.asList("t1y1")), new Product("t1y1", "t1y1"));
        await(() -> AppletCalls.purchases.size() == 2);
        Set<String> reported = new HashSet<>();
        for (JSONObject report : AppletCalls.purchases) {
            assertEquals(String.valueOf(Blue.getBlueUserId()), report.getString("uid"));
            reported.add(report.getString("product"));
        }
        assertEquals(new HashSet<>(Arrays.asList("t1m1", "t1y1")), reported);
        final boolean[] allowed = {true};
        offMain(() -> { GemManager.getInstance().fetchGemStatus(null, new GemManager.ResultCallback() {
            public void onResult(boolean ok, String errorCode) {
                allowed[0] = ok;
            }

            public void onError(boolean ok, String message) {
            }
        }); return null; });
        assertFalse(allowed[0]);
        assertFalse(PremiumManager.getInstance().hasPremium());
    }
}
