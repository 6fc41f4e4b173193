package com.belroria.blue.base.model.umg;

/**
 * A purchase as reported to the user's account service; sent as JSON.
 */
public class PurchasesViewEntity {
    public int uid;
    public String email;
    public String brand;
    public int dType;
    public int build;
    public String purchaseItemId;
    public String origStoreResult;
    public String countryCode;
    public String basePlanId;
    public String offerId;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /** The device type. */
    public void setdType(int dType) {
        this.dType = dType;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public void setPurchaseItemId(String purchaseItemId) {
        this.purchaseItemId = purchaseItemId;
    }

    /** The store's own record of the purchase, as it came. */
    public void setOrigStoreResult(String origStoreResult) {
        this.origStoreResult = origStoreResult;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setBasePlanId(String basePlanId) {
        this.basePlanId = basePlanId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
}
