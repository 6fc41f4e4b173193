package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.io.EOLConvertingInputStream;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

/**
 * An email message made of a header section and a body. It can be built
 * programmatically or parsed from a raw MIME stream.
 */
public class MimeMessage extends MessageItem {

    /**
     * The headers of this message.
     */
    public MimeMessageHeaders headers = new MimeMessageHeaders();
    public int mode;
    /**
     * The content of this message.
     */
    public Body body;
    /**
     * Set when only the headers of the stream were parsed.
     */
    public boolean headerOnly = false;

    public static boolean isHeaderOnly(MimeMessage thiz) {
        return thiz.headerOnly;
    }

    /**
     * Creates an empty message.
     */
    public MimeMessage() {
    }

    public MimeMessage(InputStream aStream) throws IOException, MessagingException {
        parse(aStream);
    }

    public MimeMessage(InputStream inputStream, boolean parseRecursive) throws IOException, MessagingException {
        parseMessage(inputStream, parseRecursive);
    }

    /**
     * Build a MimeMessage from another.
     */
    public MimeMessage(MimeMessage otherMessage) {
        otherMessage.copyTo(this);
    }

    @Override
    public void setFrom(Address field) throws MessagingException {
        headers.setFrom(field);
    }

    @Override
    public void setImportance(int m) {
        headers.setImportance(m);
    }

    @Override
    public void setRecipients(MessageItem.RecipientType number, Address[] field) throws MessagingException {
        headers.setRecipients(number, field);
    }

    @Override
    public void setReplyTo(Address[] field) throws MessagingException {
        headers.setReplyTo(field);
    }

    /**
     * Sets the 'Subject' header of the message.
     */
    @Override
    public void setSubject(String subject) throws MessagingException {
        setHeader("Subject", subject);
    }

    /**
     * Covariant override of {@link MessageItem#clone()}; makes copy of this message.
     *
     * @see MimeMessage#MimeMessage(MimeMessage)
     */
    @Override
    public MimeMessage clone() {
        MimeMessage message = new MimeMessage();
        copyTo(message);
        return message;
    }

    public void copyTo(MimeMessage msg) {
        super.copyBaseTo(msg);

        msg.headers = this.headers.clone();
        msg.body = this.body;
        msg.mode = this.mode;
    }

    /**
     * Return the value of the first header field with the given name, or null.
     */
    public String getHeaderValue(String name) {
        return headers.getFirst(name);
    }

    /**
     * Parses the stream, populating this MimeMessage, without parsing nested
     * messages recursively.
     */
    public void parse(InputStream aStream) throws IOException, MessagingException {
        parseMessage(aStream, false);
    }

    /**
     * Parses the stream, populating this MimeMessage.
     */
    public void parseMessage(InputStream aStream, boolean parseRecursive) throws IOException, MessagingException {
        parseStream(aStream, parseRecursive, true);
    }

    /**
     * Parses the stream, populating this MimeMessage.
     * <br>
     * If 'parseBody' is false, only the headers are taken from the stream and
     * the existing headers and body are kept.
     */
    public void parseStream(InputStream aStream, boolean parseRecursive, boolean parseBody) throws IOException, MessagingException {
        headerOnly = !parseBody;
        if (parseBody) {
            headers.clear();
            body = null;
        }
        MimeConfig parserConfig = MimeConfig.custom()
                .setMaxHeaderLen(-1)
                .setMaxLineLen(-1)
                .setMaxHeaderCount(-1).build();
        MimeStreamParser mimeParser = new MimeStreamParser(parserConfig);
        mimeParser.setContentHandler(new StackContentHandler());
        if (parseRecursive) {
            mimeParser.setRecurse();
        }
        try {
            mimeParser.parse(new EOLConvertingInputStream(aStream));
        } catch (MimeException me) {
            // Parse errors are reported and rethrown.
            AppState.reporter.report(me);
            throw new MessagingException(me.getMessage());
        }
    }

    public void setMessageId(String aMessageId) throws HeaderException {
        headers.setMessageId(aMessageId);
    }

    public void setDate(Date d) {
        headers.setDate(d);
    }

    public void setReturnPath(String aReturnPath) throws HeaderException {
        headers.set("Return-Path", aReturnPath);
    }

    public void setExpiryDate(Date d) throws MessagingException {
        headers.resetDate(d);
    }

    /**
     * Converts an 8bit body so that it can be sent as 7bit data.
     * Multipart bodies are re-encoded part by part; multipart/signed
     * and message/* parts with 8bit encoding cannot be converted.
     */
    @Override
    public void normalizeEncoding() throws MessagingException {
        String enc = getHeaderValue("Content-Type");

        if (body instanceof Syncable && !"multipart/signed".equalsIgnoreCase(getMimeType())) {

            setTransferEncoding("7bit");
            ((Syncable) body).sync();

        } else if ("8bit".equalsIgnoreCase(getHeaderValue("Content-Transfer-Encoding"))) {

            if (enc != null &&
                    ("multipart/signed".equalsIgnoreCase(getMimeType()) ||
                            enc.toLowerCase(Locale.US).startsWith("message/"))) {
                throw new MessagingException(
                        "Unable to convert 8bit body part to 7bit");
            }

            setTransferEncoding("quoted-printable");
        }
    }

    /**
     * Adds a free form Header to the MimeMessage.
     *
     * @param name  name of the Header-Line
     * @param value value of the Header-Line
     */
    @Override
    public void addHeader(String name, String value) throws HeaderException {
        headers.add(name, value);
    }

    /**
     * Sets the content for the Message and updates the 'MIME-Version',
     * 'Content-Type' and 'Content-Transfer-Encoding' headers.
     *
     * @param body The Body
     */
    @Override
    public void setBody(Body body) throws MessagingException {
        this.body = body;
        setHeader("MIME-Version", "1.0");
        if (body instanceof CompositeBody) {
            CompositeBody msgPart = (CompositeBody) body;
            msgPart.setParent(this);
            setHeader("Content-Type", msgPart.getEncoding());
            setTransferEncoding("7bit");
        } else if (body instanceof QuotedPrintableBody) {
            setHeader("Content-Type", String.format("%s;\r\n charset=utf-8", getMimeType()));
            setTransferEncoding("quoted-printable");
        }
    }

    @Override
    public String getDisposition() throws MessagingException {
        return getHeaderValue("Content-Disposition");
    }

    /**
     * Sets the Content-Transfer-Encoding header
     * and switches the encoding on the underlying
     * data if necessary.
     */
    @Override
    public void setTransferEncoding(String enc) throws MessagingException {
        if (body != null) {
            body.setTransferEncoding(enc);
        }
        setHeader("Content-Transfer-Encoding", enc);
    }

    /**
     * Get all the headers for this header name, returned as an array
     * of String objects.
     */
    @Override
    public String[] getHeaders(String name) throws HeaderException {
        return headers.getValues(name);
    }

    @Override
    public Body getBody() {
        return body;
    }

    /**
     * Get the value of the "Content-Type" header, or "text/plain"
     * if the header is not included.
     */
    @Override
    public String getContentType() throws MessagingException {
        String contentType = getHeaderValue("Content-Type");
        return contentType == null ? "text/plain" : contentType;
    }

    /**
     * Get the MIME type
     */
    @Override
    public String getMimeType() throws MessagingException {
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }

    @Override
    public Address[] getFromAddresses() {
        return headers.getFrom();
    }

    @Override
    public long getSize() {
        return Long.parseLong(uid);
    }

    @Override
    public int getImportance() {
        return headers.getImportance();
    }

    @Override
    public String getEpilogue() throws MessagingException {
        return headers.getMessageId();
    }

    @Override
    public Address[] getRecipientAddresses(MessageItem.RecipientType field) throws MessagingException {
        return headers.getRecipients(field);
    }

    /**
     * Sets the header with the given name to the given value.
     *
     * @param name  Name of header
     * @param value Value for the header
     */
    @Override
    public void setHeader(String name, String value) throws HeaderException {
        headers.set(name, value);
    }

    @Override
    public Date getParsedDate() {
        return headers.getDate2();
    }

    /**
     * Get this Message's Subject, decoded.
     */
    @Override
    public String getDecodedSubject() {
        return MimeUtility.unfoldAndDecode(getHeaderValue("Subject"), this);
    }

    /**
     * Writes the headers, a blank line and the body to the stream.
     */
    @Override
    public void writeTo(OutputStream os) throws IOException, MessagingException {
        final String ENDL = "\r\n";
        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os), 1024);

        headers.writeTo(os);
        wr.write(ENDL);
        wr.flush();

        if (body != null) {
            body.writeTo(os);
        }
    }

    @Override
    public String getContentId() throws MessagingException {
        return null;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        return null;
    }

    @Override
    public String getPreview() {
        return "";
    }

    @Override
    public boolean hasAttachments() {
        return false;
    }

    public class StackContentHandler implements ContentHandler {

        // A stack for keeping track of the 'current' parent part at
        // all nesting levels. Content handler events modify state
        // at the top of the stack.
        public final java.util.LinkedList<Object> stack = new LinkedList<Object>();

        // Nesting depth of body parts skipped in header-only mode.
        private int partDepth = 0;

        @Override
        public void field(Field field) throws MimeException {

            assertTop(Part.class);
            try {
                if (isHeaderOnly(MimeMessage.this)) {
                    if (partDepth == 0) {
                        ((Part) stack.peek()).setHeader(field.getName(), field.getBody().trim());
                    }
                } else {
                    ((Part) stack.peek()).addHeader(field.getName(), field.getBody().trim());
                }
            } catch (MessagingException me) {
                throw new MimeException(me.getMessage(), me);
            }
        }

        @Override
        public void preamble(InputStream preamble) throws IOException {
            if (isHeaderOnly(MimeMessage.this)) {
                return;
            }

            assertTop(ItemList.class);
            StringBuilder pre = new StringBuilder();
            int cin;
            while ((cin = preamble.read()) != -1) {
                pre.append((char) cin);
            }
            ((ItemList) stack.peek()).setPreamble(pre.toString());
        }

        @Override
        public void body(BodyDescriptor bd, InputStream in) throws IOException, MimeException {
            if (isHeaderOnly(MimeMessage.this)) {
                return;
            }

            assertTop(Part.class);
            try {
                Body b = MimeUtility.createBody(in, bd.getTransferEncoding(), bd.getMimeType());
                ((Part) stack.peek()).setBody(b);
            } catch (MessagingException tpe) {
                throw new MimeException(tpe.getMessage(), tpe);
            }
        }

        @Override
        public void epilogue(InputStream epilogue) throws IOException {
            if (isHeaderOnly(MimeMessage.this)) {
                return;
            }

            assertTop(ItemList.class);
            StringBuilder epi = new StringBuilder();
            int cin;
            while ((cin = epilogue.read()) != -1) {
                epi.append((char) cin);
            }
        }

        @Override
        public void startMultipart(BodyDescriptor bd) throws MimeException {
            if (isHeaderOnly(MimeMessage.this)) {
                return;
            }

            assertTop(Part.class);
            Part mpInfo = (Part) stack.peek();
            try {
                ItemList multipart = new ItemList(mpInfo.getContentType());
                mpInfo.setBody(multipart);
                stack.addFirst(multipart);
            } catch (MessagingException tpe) {
                throw new MimeException(tpe.getMessage(), tpe);
            }
        }

        @Override
        public void endMultipart() {
            if (isHeaderOnly(MimeMessage.this)) {
                return;
            }

            stack.removeFirst();
        }

        @Override
        public void startBodyPart() throws MimeException {
            if (isHeaderOnly(MimeMessage.this)) {
                partDepth++;
                return;
            }

            assertTop(ItemList.class);
            try {
                MessagePart part = new MessagePart();
                ((ItemList) stack.peek()).addBodyPart(part);
                stack.addFirst(part);
            } catch (MessagingException tpe) {
                throw new MimeException(tpe.getMessage(), tpe);
            }
        }

        @Override
        public void endBodyPart() {
            if (isHeaderOnly(MimeMessage.this)) {
                partDepth--;
                return;
            }

            assertTop(CallbackTask.class);
            stack.removeFirst();
        }

        @Override
        public void startMessage() throws MimeException {
            if (stack.isEmpty()) { // This is the top-level message
                stack.addFirst(MimeMessage.this);
            } else {
                assertTop(Part.class);
                try {
                    MimeMessage submsg = new MimeMessage();
                    ((Part) stack.peek()).setBody(submsg);
                    stack.addFirst(submsg);
                } catch (MessagingException tpe) {
                    throw new MimeException(tpe.getMessage(), tpe);
                }
            }
        }

        @Override
        public void endMessage() {
            assertTop(MimeMessage.class);
            stack.removeFirst();
        }

        @Override
        public void raw(InputStream is) throws IOException {
            throw new UnsupportedOperationException("Not supported");
        }

        @Override
        public void startHeader() {
            assertTop(Part.class);
        }

        @Override
        public void endHeader() {
            assertTop(Part.class);
        }

        public final void assertTop(Class<?> clazz) {
            if (!clazz.isInstance(stack.peek())) {
                throw new IllegalStateException(
                        "Internal stack error: " +
                                "Expected '" + clazz.getName() + "' found '" +
                                stack.peek().getClass().getName() + "'");
            }
        }

    }

}
