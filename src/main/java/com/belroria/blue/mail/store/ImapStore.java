package com.belroria.blue.mail.store;

/**
 * Settings shared by IMAP accounts.
 */
public class ImapStore {

    /**
     * How an IMAP account signs in.
     */
    public enum AuthType {
        PLAIN,
        CRAM_MD5,
        EXTERNAL,
        XOAUTH2
    }
}
