package unnamed;

/**
 * What a purchases query asks the store for: the purchases of one product type ("subs" or
 * "inapp").
 */
public class PurchaseQuery {

    public final String productType;

    public PurchaseQuery(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductType() {
        return productType;
    }

    public static class Builder {
        public String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public PurchaseQuery build() {
            return new PurchaseQuery(productType);
        }
    }
}
