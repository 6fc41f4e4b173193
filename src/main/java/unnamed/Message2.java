package unnamed;

import java.util.List;

/**
 * A purchase as the store reports it: the store's original result (the signed data), its
 * signature and the ids of the products bought.
 */
public class Message2 {
    public final String origStoreResult;
    public final String signature;
    public final List<String> productIds;

    public Message2(String origStoreResult, String signature, List<String> productIds) {
        this.origStoreResult = origStoreResult;
        this.signature = signature;
        this.productIds = productIds;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    /**
     * The same list as getProductIds.
     */
    public List<String> getPurchaseItemIdList() {
        return productIds;
    }

    public String getOrigStoreResult() {
        return origStoreResult;
    }

    /**
     * The data the signature covers: the store's original result.
     */
    public String getSignedData() {
        return origStoreResult;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * This record is the purchase itself.
     */
    public Message2 getPurchase() {
        return this;
    }
}
