package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The store screen's billing client: it asks the store client (StoreClient) for the products, the
 * user's purchases and buys, and keeps only the purchases that pass PurchaseVerifier, through
 * BillingManager's query. A consume fails: nothing is consumed from here.
 */
public class StoreBillingManager implements PurchasesUpdateListener {

    /** What the store screen hears about purchases made or changed. */
    public interface PurchasesListener {
        void onPurchaseCompleted(Message2 message);

        void onPurchaseChanged(Message2 message, Product product);

        void onPurchaseSucceeded(String sku);

        void onPurchaseFailed(String sku);

        void onPurchaseRefunded(String sku);

        void onConsumeCompleted(String sku);

        void onConsumeError(String sku);

        void onError(String message);
    }

    /** The connection to the store: products are loaded once connected. */
    public interface BillingListener extends PurchasesListener {
        void loadProducts();

        void onConnectionFailed(int code);

        void onBillingError(int code);
    }

    /** The purchases the user owns, or a failure to read them. */
    public interface PurchasesCallback {
        void onPurchasesLoaded(List<Message2> purchases);

        void onPurchasesFailed();
    }

    public interface ConsumeCallback {
        void onConsumed(Product item);

        void onConsumeFailed();
    }

    public interface ProductsCallback {
        void onProductsLoaded(List<Product> products);

        void onProductsFailed();
    }

    public final Context context;
    public boolean withConsumeOption;
    public String details;
    public boolean connected;
    public BillingListener billingListener;
    public PurchasesListener purchasesListener;
    public PurchasesCallback purchasesCallback;
    public PurchasesCallback restoreCallback;
    /** The verified purchases of the last query, or null when it failed; kept until a callback takes them. */
    public List<Message2> purchases;
    public boolean purchasesAnswered;
    /** Connects to the store and queries the purchases that pass verification. */
    public final BillingManager billing;
    /** Takes the buys; its purchase updates come to this manager. */
    public final StoreClient client;

    public StoreBillingManager(Context context) {
        this.context = context;
        this.billing = BillingManager.create(context, context.getPackageName());
        this.client = StoreClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    public static StoreBillingManager create(boolean withConsumeOption, String details, Context context, BillingListener listener) {
        StoreBillingManager manager = new StoreBillingManager(context);
        manager.reset(withConsumeOption, details, listener);
        return manager;
    }

    /**
     * Binds the manager to a new screen; the purchase listener goes with it.
     */
    public void reset(boolean withConsumeOption, String details, BillingListener listener) {
        this.withConsumeOption = withConsumeOption;
        this.details = details;
        this.billingListener = listener;
        this.purchasesListener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Connects to the store and has the products loaded; a failed setup reports the store's code.
     */
    public void connect() {
        client.startConnection(new StoreConnectionListener() {
            @Override
            public void onSetupFinished(ApiResponse response) {
                connected = response.getResponseCode() == StoreClient.OK;
                if (billingListener == null) {
                    return;
                }
                if (connected) {
                    billingListener.loadProducts();
                } else {
                    billingListener.onConnectionFailed(response.getResponseCode());
                }
            }

            @Override
            public void onDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * The callback gets the answer to a purchases query made before or after it is set.
     */
    public void setPurchasesCallback(PurchasesCallback callback) {
        this.purchasesCallback = callback;
        deliverPurchases();
    }

    public void setRestoreCallback(PurchasesCallback callback) {
        this.restoreCallback = callback;
    }

    public void registerBillingListener(BillingListener listener) {
        this.billingListener = listener;
    }

    public void registerPurchasesListener(PurchasesListener listener) {
        this.purchasesListener = listener;
    }

    /**
     * Asks the store for the user's purchases; the purchases callback gets the verified ones (or
     * the failure), now or once it is set.
     */
    public void queryPurchases() {
        billing.queryPurchases(new BillingManager.PurchaseCallback() {
            @Override
            public void onSuccess(List<Message2> verifiedPurchaseList) {
                purchases = verifiedPurchaseList;
                purchasesAnswered = true;
                deliverPurchases();
            }

            @Override
            public void onFailure() {
                purchases = null;
                purchasesAnswered = true;
                deliverPurchases();
            }

            @Override
            public void onError() {
                onFailure();
            }
        });
    }

    public void deliverPurchases() {
        if (purchasesAnswered && purchasesCallback != null) {
            purchasesAnswered = false;
            if (purchases != null) {
                purchasesCallback.onPurchasesLoaded(purchases);
            } else {
                purchasesCallback.onPurchasesFailed();
            }
        }
    }

    public void querySubscriptions(Map<String, ?> requests, ProductsCallback callback) {
        queryProducts(requests, callback);
    }

    public void queryOneTimePurchases(Map<String, ?> requests, ProductsCallback callback) {
        queryProducts(requests, callback);
    }

    /**
     * The store's products for each requested id (all of them for an empty id), none of them
     * purchased; without a connection the query fails.
     */
    public void queryProducts(Map<String, ?> requests, ProductsCallback callback) {
        if (callback == null) {
            return;
        }
        if (!connected || requests == null) {
            callback.onProductsFailed();
            return;
        }
        List<Product> products = new ArrayList<>();
        for (Map.Entry<String, ?> request : requests.entrySet()) {
            Object value = request.getValue();
            products.addAll(StoreClient.queryProducts(value instanceof ProductRequest ? ((ProductRequest) value).getType() : null, request.getKey()));
        }
        callback.onProductsLoaded(products);
    }

    /**
     * Asks the store to buy the product; when the store does not start the payment, the listener
     * hears that it failed. A made purchase comes back through onPurchasesUpdated.
     */
    public void purchase(Product item, Activity activity) {
        ApiResponse response = client.launchBillingFlow(activity, item);
        if (response.getResponseCode() != StoreClient.OK && purchasesListener != null) {
            purchasesListener.onPurchaseFailed(item != null ? item.getId() : null);
        }
    }

    /**
     * The store's answer to a buy: each purchase that passes verification is completed; one that
     * does not, or a failed answer, is reported as failed.
     */
    @Override
    public void onPurchasesUpdated(ApiResponse response, List<Message2> bought) {
        if (purchasesListener == null || bought == null) {
            return;
        }
        for (Message2 purchase : bought) {
            if (response.getResponseCode() == StoreClient.OK && PurchaseVerifier.verifyPurchase(purchase, billing.packageName)) {
                purchasesListener.onPurchaseCompleted(purchase);
            } else {
                purchasesListener.onPurchaseFailed(purchase.getProductIds().get(0));
            }
        }
    }

    public void consume(Product item, ConsumeCallback callback) {
        if (callback != null) {
            callback.onConsumeFailed();
        }
        if (purchasesListener != null) {
            purchasesListener.onConsumeError(item != null ? item.getId() : null);
        }
    }
}
