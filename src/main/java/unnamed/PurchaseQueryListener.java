package unnamed;

import java.util.List;

/**
 * Hears the answer to a purchases query: the store's response and the purchases it holds.
 */
public interface PurchaseQueryListener {
    void onPurchasesResult(ApiResponse response, List<Message2> purchases);
}
