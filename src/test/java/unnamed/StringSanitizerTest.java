package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringSanitizerTest {

    @Test
    public void charsXmlCannotHoldBecomeQuestionMarks() {
        String in = "a\tb\u0001c\ud83d\ude00d\uffff\ufffd\ue000 ";
        assertEquals("a?b?c??d?\ufffd\ue000 ", StringSanitizer.sanitizeXmlChars(in));
    }

    @Test
    public void cleanTextIsReturnedAsIs() {
        String in = "Subject: caf\u00e9 \ud7ff";
        assertSame(in, StringSanitizer.sanitizeXmlChars(in));
    }
}
