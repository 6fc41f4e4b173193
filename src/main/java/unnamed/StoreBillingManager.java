package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The store screen's billing client. No app store is reachable here, so it stands in for one that
 * knows no purchase: products are listed from the requests, the user owns none of them, and every
 * purchase or consume fails.
 */
public class StoreBillingManager {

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
    public boolean purchasesQueried;

    public StoreBillingManager(Context context) {
        this.context = context;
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
     * Connects and has the products loaded.
     */
    public void connect() {
        connected = true;
        if (billingListener != null) {
            billingListener.loadProducts();
        }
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
     * The user owns nothing: the purchases callback gets an empty list, now or once it is set.
     */
    public void queryPurchases() {
        purchasesQueried = true;
        deliverPurchases();
    }

    public void deliverPurchases() {
        if (purchasesQueried && purchasesCallback != null) {
            purchasesQueried = false;
            purchasesCallback.onPurchasesLoaded(Collections.<Message2>emptyList());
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
     * No purchase can be made: the listener hears that it failed.
     */
    public void purchase(Product item, Activity activity) {
        if (purchasesListener != null) {
            purchasesListener.onPurchaseFailed(item != null ? item.getId() : null);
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
