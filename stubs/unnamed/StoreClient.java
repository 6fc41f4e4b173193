package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing client. No store is reachable from this build: the
 * connection comes up at once, the catalogue lists two subscription plans, every purchase
 * query answers OK with no purchases and no payment can be made, so the user always counts as
 * unpaid.
 */
public class StoreClient {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public final Context context;
    public final PurchasesUpdateListener listener;
    public final boolean pendingPurchases;
    public boolean ready;

    public StoreClient(Context context, PurchasesUpdateListener listener, boolean pendingPurchases) {
        this.context = context;
        this.listener = listener;
        this.pendingPurchases = pendingPurchases;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public final Context context;
        public PurchasesUpdateListener listener;
        public boolean pendingPurchases;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchases = true;
            return this;
        }

        public StoreClient build() {
            return new StoreClient(context, listener, pendingPurchases);
        }
    }

    public void startConnection(StoreConnectionListener connectionListener) {
        ready = true;
        connectionListener.onSetupFinished(ApiResponse.builder().withResponseCode(OK).build());
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The store's products of a type ("subs" or "inapp"); an empty id asks for all of them.
     */
    public static List<Product> queryProducts(String type, String productId) {
        List<Product> products = new ArrayList<>();
        String[][] catalogue = {{"t1m1", "Premium monthly", "$4.99", "P1M"}, {"t1y1", "Premium yearly", "$39.99", "P1Y"}};
        for (String[] item : catalogue) {
            if (!"inapp".equals(type) && (productId == null || productId.isEmpty() || productId.equals(item[0]))) {
                Product product = new Product(item[0], item[0]);
                product.setTitle(item[1]);
                product.setPrice(item[2]);
                product.setPeriod(item[3]);
                product.setCurrencyCode("USD");
                products.add(product);
            }
        }
        return products;
    }

    /** No purchases: the answer is OK with an empty list. */
    public void queryPurchases(PurchaseQuery query, PurchaseQueryListener queryListener) {
        queryListener.onPurchasesResult(ApiResponse.builder().withResponseCode(OK).build(), new ArrayList<Message2>());
    }

    /** No payment can be taken here: the flow does not start and the answer says billing is unavailable. */
    public ApiResponse launchBillingFlow(Activity activity, Product product) {
        return ApiResponse.builder().withResponseCode(BILLING_UNAVAILABLE).build();
    }
}
