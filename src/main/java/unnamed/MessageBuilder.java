package unnamed;

/**
 * Builds an outgoing message from what the compose screen holds: sender, recipients, subject and
 * the body as HTML or plain text. Its Result carries the composed message and its recipients to
 * the controller that saves or sends it.
 */
public class MessageBuilder {
    public Address from;
    public Address[] to = Address.EMPTY;
    public Address[] cc = Address.EMPTY;
    public Address[] bcc = Address.EMPTY;
    public String subject;
    public String text;
    public boolean html;

    public MessageBuilder setFrom(Address from) {
        this.from = from;
        return this;
    }

    public MessageBuilder setRecipients(Address[] to, Address[] cc, Address[] bcc) {
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        return this;
    }

    public MessageBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    /** The body, HTML when html is set, plain text otherwise. */
    public MessageBuilder setText(String text, boolean html) {
        this.text = text;
        this.html = html;
        return this;
    }

    public Result build() throws MessagingException {
        MimeMessage message = new MimeMessage();
        message.setHeader("Content-Type", html ? "text/html" : "text/plain");
        message.setBody(new QuotedPrintableBody(text));
        message.setSubject(subject);
        message.setFrom(from);
        message.setRecipients(MessageItem.RecipientType.TO, to);
        message.setRecipients(MessageItem.RecipientType.CC, cc);
        message.setRecipients(MessageItem.RecipientType.BCC, bcc);
        return new Result(message);
    }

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
