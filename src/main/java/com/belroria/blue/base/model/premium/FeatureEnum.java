package com.belroria.blue.base.model.premium;

/**
 * The premium features, each with the code the premium screens use for it.
 */
public enum FeatureEnum {
    GEM("gem"),
    THEMES("themes"),
    NEW_FEATURES("new_features"),
    VIP_SUPPORT("vip_support"),
    CROSS_PLATFORM("cross_platform");

    public final String code;

    FeatureEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The feature with this code (case ignored), or null. */
    public static FeatureEnum fromCode(String code) {
        for (FeatureEnum feature : values()) {
            if (feature.code.equalsIgnoreCase(code)) {
                return feature;
            }
        }
        return null;
    }
}
