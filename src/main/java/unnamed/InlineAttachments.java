package unnamed;

/**
 * Decides which attachment parts of a rebuilt message stay inline in its HTML body.
 */
public class InlineAttachments {

    /**
     * True when the HTML file at htmlPath refers to the part by its Content-ID ("cid:..."); then
     * the part stays inline. False without HTML, without a Content-ID or without a reference, and
     * the part is then a regular attachment.
     */
    public static boolean embed(MessagePart part, String htmlPath) throws MessagingException {
        if (htmlPath == null) {
            return false;
        }
        String contentId = part.getContentId();
        if (contentId == null || contentId.length() == 0) {
            return false;
        }
        String html = Codec.readFileByPath(htmlPath);
        return html != null && html.contains("cid:" + contentId);
    }
}
