package unnamed;

import androidx.annotation.NonNull;

public final class PurchaseInfo {

    public String purchaseToken;


    /**
     * @return the purchase token
     */
    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @NonNull
    public static PurchaseInfoBuilder builder() {
        return new PurchaseInfoBuilder();
    }

    /**
     * Builder for {@link PurchaseInfo}.
     */
    public static final class PurchaseInfoBuilder {

        public String purchaseToken;


        /**
         * Sets the purchase token.
         *
         * @param purchaseToken Purchase token string.
         * @return The {@link PurchaseInfoBuilder} with the purchase token set.
         */
        @NonNull
        public PurchaseInfoBuilder setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }


        /**
         * @return The {@link PurchaseInfo} object built with this builder.
         */
        @NonNull
        public PurchaseInfo build() {

            // A null token is rejected, but an empty string passes.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final PurchaseInfo purchaseInfo = new PurchaseInfo();
            // The token is copied into the new object, so later builder changes do not affect it.
            purchaseInfo.setToken(purchaseToken);

            return purchaseInfo;
        }
    }

    private void setToken(String token) {
        this.purchaseToken = token;
    }
}
