package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds, in the body of a Yahoo invitation, the link that opens the invitation's response page
 * (the user answers there by hand): the first https link pointing at the calendar.
 */
public class YahooRsvpLinkBuilder {

    public static final Pattern LINK = Pattern.compile("href=(?:3D)?\"(https://[^\"]+)\"", Pattern.CASE_INSENSITIVE);

    public String buildResponseUrl(String text) {
        if (text == null) {
            return null;
        }
        // Quoted-printable soft breaks ("=" at a line end) are joined so that wrapped links are
        // found whole.
        String joined = text.replace("=\r\n", "").replace("=\n", "");
        Matcher matcher = LINK.matcher(joined);
        while (matcher.find()) {
            String url = matcher.group(1).replace("=3D", "=").replace("&amp;", "&");
            if (url.toLowerCase().contains("calendar")) {
                return url;
            }
        }
        return null;
    }
}
