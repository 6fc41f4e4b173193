/*
 * Callbacks a store screen reports to its owner: readiness, dismissal and closing, item clicks,
 * purchase results with token, errors by product id, and refresh requests.
 */
package unnamed;

public interface StoreListener {
  void onStoreDismissed ();
  void onStoreReady ();
  void onStoreClosed ();
  void onPurchaseResult (int index, String productId, String token);
  void onItemClicked (String productId);
  void onPurchaseError (String productId);
  void onItemPurchased (String productId, String token);
  void onRefreshRequested ();
}
