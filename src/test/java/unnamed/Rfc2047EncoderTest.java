package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Encoded words for header values that are not plain ASCII. */
public class Rfc2047EncoderTest {
    @Test
    public void charsetIsTheSmallestThatHoldsTheText() {
        assertEquals("=?US-ASCII?Q?plain?=", Rfc2047Encoder.encodeWord("plain", null));
        assertEquals("=?UTF-8?B?0J/RgNC40LLQtdGC?=", Rfc2047Encoder.encodeWord("Привет", null));
    }

    @Test
    public void textMostlyInNeedOfEscapesIsBase64() {
        assertEquals("=?ISO-8859-1?Q?Gr=FC=DFe_aus_K=F6ln=2C_Hans?=", Rfc2047Encoder.encodeWord("Grüße aus Köln, Hans", null));
        assertEquals("=?ISO-8859-1?B?R3L832U=?=", Rfc2047Encoder.encodeWord("Grüße", null));
    }

    @Test
    public void longTextIsSplitIntoWordsOfAtMost75Chars() {
        String[] texts = {
            "Приглашение на встречу по поводу квартального отчёта и планов на год",
            "Réunion: préparation du budget — ordre du jour détaillé pour l'équipe entière, merci",
        };
        for (String text : texts) {
            String encoded = Rfc2047Encoder.encodeWord(text, StandardCharsets.UTF_8);
            String[] words = encoded.split(" ");
            assertTrue(encoded, words.length > 1);
            for (String word : words) {
                assertTrue(word, word.length() <= 75 && word.startsWith("=?UTF-8?") && word.endsWith("?="));
            }
            assertEquals(text, MimeUtility.decode(encoded));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullValueIsRefused() {
        Rfc2047Encoder.encodeWord(null, null);
    }
}
