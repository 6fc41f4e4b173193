package com.belroria.blue.infra.models;

/**
 * The state of the outbox of an account while it sends.
 */
public class OutboxHeartbeat {
    public String accountId;
    public String status;
    public boolean userInitiated;
    public boolean permanent;
    public String error;
    public String errorMessage;

    /** The error to show: the message when there is one, else the error code. */
    public String getError() {
        return errorMessage != null && !errorMessage.isEmpty() ? errorMessage : error;
    }
}
