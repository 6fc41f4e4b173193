package unnamed;

/**
 * Tells which parts of a message are not listed as its attachments.
 */
public class PartUtils {

    /**
     * True for a part the message shows in its body rather than as an attachment: an inline part
     * with a Content-ID (an image the HTML refers to), or a text part that names no file. Anything
     * marked as an attachment is shown. The account's uuid names whose message it is; a part of no
     * account (empty uuid) is judged the same way.
     */
    public static boolean shouldSkip(Part part, String accountUuid) {
        try {
            String disposition = firstHeader(part, "Content-Disposition");
            String contentType = part.getContentType();
            String mimeType = part.getMimeType();
            String name = MimeUtility.getHeaderParameter(disposition, "filename");
            if (name == null) {
                name = MimeUtility.getHeaderParameter(contentType, "name");
            }
            if (disposition != null && disposition.trim().toLowerCase().startsWith("attachment")) {
                return false;
            }
            boolean inline = disposition != null && disposition.trim().toLowerCase().startsWith("inline");
            if (inline && firstHeader(part, "Content-ID") != null) {
                return true;
            }
            return name == null && mimeType != null
                    && (mimeType.equalsIgnoreCase("text/plain") || mimeType.equalsIgnoreCase("text/html"));
        } catch (MessagingException e) {
            return false;
        }
    }

    public static String firstHeader(Part part, String name) throws MessagingException {
        String[] values = part.getHeaders(name);
        return values != null && values.length > 0 ? values[0] : null;
    }
}
