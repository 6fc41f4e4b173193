package com.belroria.blue.infra;

import com.belroria.blue.activity.misc.Attachment;

/**
 * An attachment of a draft that the infra layer already holds, known by its relative id.
 */
public class InfraComposeAttachment extends Attachment {
    public final String relId;

    public InfraComposeAttachment(String relId) {
        this.relId = relId;
    }

    public String getRelId() {
        return relId;
    }
}
