package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarInviteParserTest {

    private static final String BASE = "https://www.google.com/calendar/event?action=";

    private static String answer(String answer) {
        // Quoted-printable lines: a soft break "=" ends each line, and a link wraps mid-word.
        return "RsvpAttendance/" + answer + " <a href=3D\"" + BASE + "RESPOND&amp;ei=\n"
                + "d=3Dabc&amp;rst=3D" + answer + "\">" + answer + "</a>=\n";
    }

    @Test
    public void wrappedRsvpLinksAreJoinedAndDecoded() {
        String body = "Invitation=\n" + "x\n" + answer("No") + answer("Maybe") + answer("Yes");
        CalendarInviteParser.RsvpLinks links = new CalendarInviteParser().parseRsvpLinks(body);
        assertEquals(BASE + "RESPOND&eid=abc&rst=Yes", links.yesLink);
        assertEquals(BASE + "RESPOND&eid=abc&rst=Maybe", links.maybeLink);
        assertEquals(BASE + "RESPOND&eid=abc&rst=No", links.noLink);
    }

    @Test
    public void unfoldingDropsTheSoftBreakAndShortLines() {
        assertEquals("abcd", new CalendarInviteParser().unfoldLines("ab=\n=\ncd=\n"));
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void missingLinkIsAnError() {
        new CalendarInviteParser().parseRsvpLinks("no links here=\n");
    }
}
