package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    /** What a purchase screen hears about the purchase it started. */
    public interface PurchaseListener {
        void onPaymentStarted(String productId);
        void onPaymentCanceled(String reason);
        void onPaymentFailed(String productId);
        void onItemAlreadyOwned(String productId);
        void onItemUnavailable(String productId);
        void onPaymentSucceeded(Message2 purchase, Product plan);
        void onPurchaseCanceled(Message2 purchase);
        void onServiceUnavailable(int resultCode);
        void onPurchasesUpdated();
    }

    /** The products the store offers for a request, and the purchases the user owns. */
    public interface ProductsListener {
        void onPurchasesRetrieved(List<Message2> purchases);
        void onProductsRetrieved(List<Product> availableItems);
    }

    /** The state of the connection to the store. Once it is ready the screen shows what it sells. */
    public interface StatusListener {
        void onBillingSetupError(int billingResponse);
        void onBillingReady();
        void showPurchaseOptions();
    }

    public boolean withConsumeOption;
    public String details;
    public StatusListener statusListener;
    public PurchaseListener purchaseListener;
    public ProductsListener productsListener;

    /**
     * A manager for a purchase screen: the listener hears about the connection, and about
     * purchases and products too when it listens to those.
     */
    public static BillingManager create(boolean withConsumeOption, String details, Context context, StatusListener listener) {
        BillingManager manager = new BillingManager(context, context.getPackageName());
        manager.withConsumeOption = withConsumeOption;
        manager.details = details;
        manager.statusListener = listener;
        if (listener instanceof PurchaseListener) {
            manager.purchaseListener = (PurchaseListener) listener;
        }
        if (listener instanceof ProductsListener) {
            manager.productsListener = (ProductsListener) listener;
        }
        return manager;
    }

    /**
     * Connects to the store. When it is ready the listener is told and asked to show the purchase
     * options; a failed setup reports the store's response code as the service being unavailable.
     */
    public void connect() {
        billingClient.startConnection(new StoreConnectionListener() {
            @Override
            public void onSetupFinished(ApiResponse response) {
                int code = response.getResponseCode();
                if (code == 0) {
                    if (statusListener != null) {
                        statusListener.onBillingReady();
                        statusListener.showPurchaseOptions();
                    }
                } else {
                    if (statusListener != null) {
                        statusListener.onBillingSetupError(code);
                    }
                    if (purchaseListener != null) {
                        purchaseListener.onServiceUnavailable(code);
                    }
                }
            }

            @Override
            public void onDisconnected() {
                if (purchaseListener != null) {
                    purchaseListener.onServiceUnavailable(-1);
                }
            }
        });
    }

    public void showSubscriptions(Map<String, ProductRequest> requests, ProductsListener listener) {
        showProducts(requests, listener);
    }

    public void showOneTimePurchases(Map<String, ProductRequest> requests, ProductsListener listener) {
        showProducts(requests, listener);
    }

    /**
     * Hands the listener the user's purchases and the store's products for each requested
     * product id; an empty id asks for the store's whole catalogue of the request's type.
     */
    public void showProducts(Map<String, ProductRequest> requests, final ProductsListener listener) {
        if (listener == null) {
            return;
        }
        final List<Product> products = new ArrayList<>();
        if (requests != null) {
            for (Map.Entry<String, ProductRequest> request : requests.entrySet()) {
                products.addAll(StoreClient.queryProducts(request.getValue().getType(), request.getKey()));
            }
        }
        queryPurchases(new PurchaseCallback() {
            @Override
            public void onSuccess(List<Message2> verifiedPurchaseList) {
                listener.onPurchasesRetrieved(verifiedPurchaseList);
                listener.onProductsRetrieved(products);
            }

            @Override
            public void onFailure() {
                listener.onPurchasesRetrieved(new ArrayList<Message2>());
                listener.onProductsRetrieved(products);
            }

            @Override
            public void onError() {
                onFailure();
            }
        });
    }

    /**
     * Starts the purchase of the product for the feature. No store can take a payment from here,
     * so the payment fails.
     */
    public void purchase(Product product, Activity activity, String feature) {
        String productId = product != null ? product.getProductId() : null;
        if (purchaseListener == null) {
            return;
        }
        purchaseListener.onPaymentStarted(productId);
        purchaseListener.onPaymentFailed(productId);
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
