package com.belroria.blue.infra.models;

import com.belroria.blue.activity.misc.Attachment;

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

    /** The attachment of a message being written, as the infra layer takes it: the file at localAddress. */
    public InfraAttachment(Attachment attachment) {
        this.name = attachment.name;
        this.type = attachment.contentType;
        this.localAddress = attachment.filename;
        this.sizeEstimate = attachment.size;
        this.disposition = "attachment";
        if (attachment instanceof com.belroria.blue.infra.InfraComposeAttachment) {
            this.relId = ((com.belroria.blue.infra.InfraComposeAttachment) attachment).getRelId();
        }
    }

    public boolean isInline() {
        return "inline".equalsIgnoreCase(disposition);
    }
}
