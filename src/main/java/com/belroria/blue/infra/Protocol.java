package com.belroria.blue.infra;

/**
 * The protocol an account or request speaks.
 */
public enum Protocol {
    IMAP,
    POP3,
    EWS,
    ACTIVESYNC,
    HTTPS
}
