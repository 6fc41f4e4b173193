package unnamed;

/**
 * Builds an outgoing message; its Result carries the composed message and its recipients to the
 * controller that saves or sends it.
 */
public class MessageBuilder {

    public static class Result {
        public final MimeMessage message;

        public Result(MimeMessage message) {
            this.message = message;
        }

        public MimeMessage getMessage() {
            return message;
        }

        public Address[] getTo() {
            return recipients(MessageItem.RecipientType.TO);
        }

        public Address[] getCc() {
            return recipients(MessageItem.RecipientType.CC);
        }

        public Address[] getBcc() {
            return recipients(MessageItem.RecipientType.BCC);
        }

        /** Never null: a message without such recipients, or unreadable ones, gives an empty array. */
        public final Address[] recipients(MessageItem.RecipientType type) {
            try {
                Address[] addresses = message.getRecipients(type);
                return addresses != null ? addresses : new Address[0];
            } catch (MessagingException e) {
                return new Address[0];
            }
        }
    }
}
