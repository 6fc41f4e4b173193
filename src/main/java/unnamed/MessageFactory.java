package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Builds messages that the app itself sends from an account (such as a reported conversation),
 * ready for MailController.sendMessage.
 */
public class MessageFactory {

    /** A new empty message of the account, with its own Message-ID. */
    public static OutgoingMessage create(MailAccount account) throws MessagingException {
        OutgoingMessage message = new OutgoingMessage(new MimeMessage());
        String email = account != null ? account.getEmail() : null;
        String domain = email != null && email.indexOf('@') >= 0 ? email.substring(email.indexOf('@') + 1) : "localhost";
        message.getMessage().setMessageId("<" + UUID.randomUUID() + "@" + domain + ">");
        return message;
    }

    /** The message being put together; its setters write the headers of the MIME message. */
    public static class OutgoingMessage extends MessageBuilder.Result {

        public OutgoingMessage(MimeMessage message) {
            super(message);
        }

        public void setSentDate(Date date) {
            message.setDate(date);
        }

        public void setFrom(Address from) throws MessagingException {
            message.setFrom(from);
        }

        public void setRecipients(Address[] to) throws MessagingException {
            message.setRecipients(MessageItem.RecipientType.TO, to);
        }

        public void setSubject(String subject) throws MessagingException {
            message.setSubject(subject);
        }

        public void addHeader(String name, String value) throws MessagingException {
            message.addHeader(name, value);
        }

        public void setBody(Body body) throws MessagingException {
            message.setBody(body);
        }
    }
}
