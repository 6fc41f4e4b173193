package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailParserTest {

    @Test
    public void linksOnOneLineAndAcrossContinuedLines() {
        String message = "Hello=\n"
                + "Accept =E2=80=93 https://cal.example.com/r?a=3D1>\n"
                + "Decline =E2=80=93 https://cal.example.com/r?a=3D=\\\n"
                + "2&id=3D=\\\n"
                + "77>\n"
                + "tail\n";
        MailParser.Links links = new MailParser().parseLinks(message);
        assertEquals("https://cal.example.com/r?a=1", links.accept);
        assertEquals("https://cal.example.com/r?a=2&id=77", links.decline);
        assertNull(links.maybe);
    }

    @Test
    public void scanningStopsOnceAllThreeAreFound() {
        String message = "Maybe =E2=80=93 http://m.example/1>\n"
                + "Accept =E2=80=93 http://a.example/1>\n"
                + "Decline =E2=80=93 http://d.example/1>\n"
                + "Accept =E2=80=93 http://a.example/2>\n";
        MailParser.Links links = new MailParser().parseLinks(message);
        assertEquals("http://a.example/1", links.accept);
        assertEquals("http://m.example/1", links.maybe);
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void answerLineWithoutLinkIsAnError() {
        new MailParser().parseLinks("Accept =E2=80=93 later\n");
    }
}
