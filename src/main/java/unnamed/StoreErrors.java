package unnamed;

/**
 * Errors a mail store reports while loading a message.
 */
public final class StoreErrors {

    /**
     * The store has no free connection for the download. messageMissing tells that the server no
     * longer has the message at all, so retrying cannot help.
     */
    public static class ConnectionLimit extends MessagingException {
        public final boolean messageMissing;

        public ConnectionLimit(String message, boolean messageMissing) {
            super(message);
            this.messageMissing = messageMissing;
        }

        public boolean isMessageMissing() {
            return messageMissing;
        }
    }
}
