package unnamed;

import java.util.List;

/**
 * Hears the purchases the store reports as made or changed.
 */
public interface PurchasesUpdateListener {
    void onPurchasesUpdated(ApiResponse response, List<Message2> purchases);
}
