package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A wrapper around the store billing client {@link StoreClient}. It connects to the store
 * and queries the purchases that pass verification.
 */
public class BillingManager implements PurchasesUpdateListener {

    public StoreClient billingClient;

    public AtomicInteger retryCount = new AtomicInteger(0);

    public String productType;

    public final String packageName;


    public BillingManager(Context context, String packageName) {
        StoreClient.Builder builder = StoreClient.newBuilder(context);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        this.packageName = packageName;
    }

    public BillingManager(Context context, String packageName, String productType) {
        StoreClient.Builder builder = StoreClient.newBuilder(context);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        this.packageName = packageName;
        this.productType = productType;
    }

    public static BillingManager create(Context context, String packageName) {
        return new BillingManager(context, packageName);
    }

    public static BillingManager createWithType(Context context, String packageName, String productType) {
        return new BillingManager(context, packageName, productType);
    }

    public interface PurchaseCallback {
        void onSuccess(List<Message2> verifiedPurchaseList);
        void onFailure();
        void onError();
    }


    /**
     * Purchase updates are not handled here.
     *
     * @param responseCode the response of the update
     * @param purchases the updated purchases
     */
    @Override
    public void onPurchasesUpdated(
            ApiResponse responseCode, List<Message2> purchases) {
    }

    public void connectToStore(final PurchaseCallback callback) {
        final int attempts = retryCount.incrementAndGet();
        billingClient.startConnection(new StoreConnectionListener() {
            @Override
            public void onSetupFinished(ApiResponse response) {
                String hi = "onBillingSetupFinished: connectToStore response: " + response.getResponseCode();
                if (response.getResponseCode() != 0) {
                    if (attempts >= 3) {
                        callback.onFailure();
                    } else {
                        queryPurchases(callback);
                    }
                } else {
                    queryPurchases(callback);
                }
            }

            @Override
            public void onDisconnected() {
                if (attempts >= 3) {
                    callback.onFailure();
                } else {
                    queryPurchases(callback);
                }
            }
        });
    }


    /**
     * Queries the purchases of the product type, connecting to the store first if needed,
     * and delivers the verified ones to the callback.
     */
    public void queryPurchases(final PurchaseCallback callback) {

        if (!billingClient.isReady()) {
            connectToStore(callback);
        } else {

            StoreClient storeClient = billingClient;
            PurchaseQuery.Builder builder = PurchaseQuery.newBuilder();
            builder.setProductType(this.productType);
            storeClient.queryPurchases(
                    builder.build(),
                    new PurchaseQueryListener() {
                        @Override
                        public void onPurchasesResult(ApiResponse response, List<Message2> purchases) {

                            switch (response.getResponseCode()) {
                                // These codes are retried until three connection attempts were made
                                case -1:
                                case 2:
                                    if (retryCount.get() >= 3) {
                                        callback.onFailure();
                                        return;
                                    }
                                    else {
                                        queryPurchases(callback);
                                        return;
                                    }

                                case 0:
                                    List<Message2> purchaseList = new ArrayList();
                                    if ((purchases != null) && !purchases.isEmpty()) {
                                        for (Message2 purchase : purchases) {
                                            if (PurchaseVerifier.verifyPurchase(purchase, packageName)) {
                                                purchaseList.add(purchase);
                                            }
                                        }
                                    }
                                    callback.onSuccess(purchaseList);
                                    billingClient.endConnection();
                                    return;

                                default:
                                    callback.onError();
                                    billingClient.endConnection();
                                    return;
                            }
                        }
                    });
        }
    }

}
