package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' Feature (play-services-basement): a named API feature and its
 * version, as named in a "Missing ..." error.
 */
public class Feature {
    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "Feature{name=" + name + ", version=" + version + "}";
    }
}
