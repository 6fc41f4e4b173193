package unnamed;

/**
 * Keeps a record of the purchases sent to the server, in the app log and as the last one sent.
 */
public class PurchaseLogger {

    public static String lastItemId;
    public static String lastEmail;
    public static long lastSentAt;

    public static synchronized void logPurchase(String itemId, String email, String storeResult) {
        lastItemId = itemId;
        lastEmail = email;
        lastSentAt = System.currentTimeMillis();
        Logger4.info("[PurchaseLogger] purchase %s sent, store result %s", itemId, storeResult);
    }
}
