package unnamed;

public class CalendarInviteParser {

    public class RsvpLinks {
        public String yesLink;
        public String maybeLink;
        public String noLink;
    }

    // Joins all lines, dropping the last character of each one; lines of one character or less are skipped.
    public final String unfoldLines(String lines){
        StringBuilder unfoldedLines = new StringBuilder();

        for(String line : lines.split("\n")){
            if(line.length() > 1){
                unfoldedLines.append(line.substring(0, line.length() -1));
            }
        }

        return unfoldedLines.toString();
    }

    /**
     * Throws StringIndexOutOfBoundsException if the action, the calendar URL prefix, "</a>" or a
     * closing quote is missing. "amp;" removal turns "&amp;" into "&", and "=3D" is the
     * quoted-printable form of "=".
     */
    public final String extractLink(String text, String action){

        text = text.substring(text.indexOf(action));
        text = text.substring(text.indexOf("https://www.google.com/calendar/event?action="),
                text.indexOf("</a>"));
        text = text.substring(0, text.indexOf("\""));
        text = text.replace("amp;", "").replace("=3D", "=");

        return text;
    }

    public RsvpLinks parseRsvpLinks(String text){
        RsvpLinks rsvpLinks = new RsvpLinks();

        // Lines are joined first so that links wrapped across lines can be found whole.
        text = unfoldLines(text);

        rsvpLinks.maybeLink = extractLink(text, "RsvpAttendance/Maybe");
        rsvpLinks.yesLink = extractLink(text, "RsvpAttendance/Yes");
        rsvpLinks.noLink = extractLink(text, "RsvpAttendance/No");

        return rsvpLinks;
    }

}
