package com.belroria.blue.infra.models;

/**
 * An attachment of an infra message. localAddress is the path of the downloaded file, when it
 * was downloaded.
 */
public class InfraAttachment {
    public String relId;
    public String name;
    public String type;
    public String disposition;
    public String localAddress;
    public long sizeEstimate;

    public InfraAttachment() {
    }

    public boolean isInline() {
        return "inline".equalsIgnoreCase(disposition);
    }
}
