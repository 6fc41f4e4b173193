package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.base.model.premium.PremiumManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreAndPremiumTest {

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
    public void unpaidUserIsNotPremiumAndTheServerRecordAloneDecides() throws Exception {
        PremiumManager premium = PremiumManager.getInstance();
        AppBootstrap.refreshMailboxes(RuntimeEnvironment.getApplication());
        assertFalse(premium.hasPremium());
        assertFalse(ViewUtils.isPremiumUser());
        assertFalse(GemManager.getInstance().isGemEnabled());
        premium.onServerState(new JSONObject("{\"subscription\":{\"plan_id\":\"t1m1\",\"owned\":false}}"));
        assertNull(premium.getOwnedServerSubscription());
        assertFalse(UiUtils.isGemEnabledForUser());
    }
}
