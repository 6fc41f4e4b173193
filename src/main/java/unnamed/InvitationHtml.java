/*
 * Builds the HTML fragment for a calendar invitation. The fragment holds response buttons, an
 * add-to-calendar button, a when/where/repeat table, and the attendees and description sections,
 * all inside a container that starts hidden. Each button's onclick calls a method on the page's
 * icsParseJsInterface object. The texts from InvitationDetails are the only variable parts, and
 * each one is appended unchanged.
 */
package unnamed;

public class InvitationHtml {

    /**
     * A null field is appended as the literal text "null", because that is how StringBuilder
     * appends a null String.
     */
    public static String buildInvitationHtml(InvitationDetails details) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div id=\"ics_container\" hidden=\"true\">\n");
        // The buttons are rendered in the order accept, tentative, reject, which differs from the
        // constructor's parameter order of accept, reject, tentative.
        sb.append("<table width=\"100%\" align=\"center\" id=\"respond_actions\" style=\"word-wrap: break-word\" hidden=\"true\">\n");
        sb.append("   <tr align=\"center\">\n");
        sb.append("       <td class=\"ics_action_button\"\n" +
                "onclick=\"window.icsParseJsInterface.accept();\">\n       ");
        sb.append(details.acceptText);
        sb.append("\n       </td>\n");
        sb.append("       <td class=\"ics_action_button\"\n" +
                "onclick=\"window.icsParseJsInterface.tentative();\">\n       ");
        sb.append(details.tentativeText);
        sb.append("\n       </td>\n");
        sb.append("       <td class=\"ics_action_button\"\n" +
                "onclick=\"window.icsParseJsInterface.reject();\">\n       ");
        sb.append(details.rejectText);
        sb.append("\n       </td>\n");
        sb.append("   </tr>\n");
        sb.append("</table>\n");
        // This combined accept-and-add button starts hidden, while the plain add-to-calendar
        // button below has no hidden attribute.
        sb.append("<div width=\"90%\" id=\"acceptandaddtocalendar\" class=\"ics_button\" style=\"word-wrap: break-word\" hidden=\"true\"\n" +
                "     onclick=\"window.icsParseJsInterface.acceptAndAddToCalendar();\">\n");
        sb.append("    ");
        sb.append(details.addAndAcceptText);
        sb.append("\n");
        sb.append("</div>\n");
        sb.append("<div width=\"90%\" id=\"addtocalendar\" class=\"ics_button\" style=\"word-wrap: break-word\"\n" +
                "     onclick=\"window.icsParseJsInterface.addToCalendar();\">\n");
        sb.append("    ");
        sb.append(details.addToCalendarText);
        sb.append("\n");
        sb.append("</div>\n");
        sb.append("<div style=\"height:0;border-top:2px solid #ECECEC;font-size:0;\"></div>\n");
        sb.append("<table width=\"100%\" class=\"general_info\">\n" +
                "    <tr id=\"nonallday\" class=\"ics_inner\">\n" +
                "        <td><img src=\"file:///android_asset/ics/invitation_calendar_icon.png\" style=\"max-width:25\"></td>\n");
        // The when text is wrapped in parentheses, so "Mon 10:00" renders as "(Mon 10:00)".
        sb.append("        <td id=\"when_text\" style=\"padding-left: 8px\">(");
        sb.append(details.whenText);
        sb.append(")</td>\n");
        // The where and repeat cells are left empty but given ids, so they can be located and
        // filled after the page loads.
        sb.append("    </tr>\n" +
                "    <tr class=\"ics_inner\">\n" +
                "        <td><img src=\"file:///android_asset/ics/invitation_location_icon.png\" style=\"max-width:25\"></td>\n" +
                "        <td id=\"where\" style=\"padding-left: 8px\"></td>\n" +
                "    </tr>\n" +
                "    <tr id=\"repeat_tr\" class=\"ics_inner\">\n" +
                "        <td><img src=\"file:///android_asset/ics/invitation_calendar_repeat.png\" style=\"max-width:25\"></td>\n" +
                "        <td id=\"repeat\" style=\"padding-left: 8px\"></td>\n" +
                "    </tr>\n" +
                "</table>\n" +
                "<div id=\"attendees\" class=\"ics_details\">\n");

        sb.append("    ");
        sb.append(details.attendeesHtml);
        sb.append("\n");
        sb.append("    <div  style=\"height:0;border-top:2px solid #ECECEC;font-size:0;\"></div>\n" +
                "</div>\n" +
                "<div id=\"description\" class=\"ics_details\" style=\"word-wrap: break-word\">\n");
        sb.append("    ");
        sb.append(details.descriptionHtml);
        sb.append("\n");
        // The description div is closed without a newline, and the next append closes the outer
        // ics_container div.
        sb.append("    <div  style=\"height:0;border-top:2px solid #ECECEC;font-size:0;\"></div>\n" +
                "</div>");
        sb.append("</div>\n");

        return sb.toString();
    }

    /**
     * Data container for {@link #buildInvitationHtml(InvitationDetails)}
     */
    public static class InvitationDetails {
        public String attendeesHtml;
        public String descriptionHtml;
        public String acceptText;
        public String rejectText;
        public String tentativeText;
        public String addToCalendarText;
        public String addAndAcceptText;
        public String whenText;
        public InvitationDetails(String attendeesHtml, String descriptionHtml,
                                 String acceptText, String rejectText, String tentativeText,
                                 String addToCalendarText, String addAndAcceptText, String whenText) {
            this.attendeesHtml = attendeesHtml;
            this.descriptionHtml = descriptionHtml;
            this.acceptText = acceptText;
            this.rejectText = rejectText;
            this.tentativeText = tentativeText;
            this.addToCalendarText = addToCalendarText;
            this.addAndAcceptText = addAndAcceptText;
            this.whenText = whenText;
        }

    }
}
