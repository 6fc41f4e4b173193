/*
 * Converts a message part to a requested MIME type and reads its text, taking HTML straight from
 * the stored record instead of going through MimeUtility.
 */
package unnamed;

public class BodyConverter
{
    /**
     * For text/html, part must be a LocalStore.MessageRecord, otherwise the cast throws. Null
     * content yields null.
     */
    public static Part convertPart(Part part, String mimeType)
            throws MessagingException
    {
        Part result;

        if ("text/html".equals(mimeType))
        {
            String text = ((LocalStore.MessageRecord)part).getContent();

            // Wrapping the text in StubResponse lets getPartText return it as is.
            result = text == null ? null : new StubResponse(mimeType, text);
        }
        else
        {
            result = MimeUtility.convertToMimeType(part, mimeType);
        }

        return result;
    }

    public static String getPartText (Part part)
    {
        String result;

        if (part instanceof StubResponse)
        {
            result = ((StubResponse) part).getData();
        }
        else
        {
            result = MimeUtility.extractText(part);
        }

        return result;
    }
}
