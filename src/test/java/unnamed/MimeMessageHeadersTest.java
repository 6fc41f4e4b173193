package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Reading and writing the headers of a message. */
public class MimeMessageHeadersTest {
    private Locale locale;
    private TimeZone zone;
    private final MimeMessageHeaders headers = new MimeMessageHeaders();

    @Before
    public void germanBerlin() {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        Locale.setDefault(Locale.GERMANY);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    private String written() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        headers.writeTo(out);
        return out.toString("US-ASCII");
    }

    @Test
    public void writtenHeadersEncodeNonAsciiAndSkipInternalOnes() throws Exception {
        headers.add("Subject", "Café au lait");
        headers.add("X-Android-Attachment-StoreData", "internal");
        headers.add("To", "ann@example.com");
        assertEquals("Subject: =?ISO-8859-1?Q?Caf=E9_au_lait?=\r\nTo: ann@example.com\r\n", written());
    }

    @Test
    public void longEncodedValueFoldsOntoContinuationLines() throws Exception {
        String subject = "会議の議題について確認をお願いします。明日の午後三時から始めます。";
        headers.add("Subject", subject);
        String text = written();
        String[] lines = text.substring(0, text.length() - 2).split("\r\n\t");
        assertTrue(lines.length > 1);
        for (String line : lines) {
            assertTrue(line, line.length() <= 84);
        }
        String value = text.substring("Subject: ".length()).replace("\r\n\t", " ").trim();
        assertEquals(subject, MimeUtility.decode(value));
    }

    @Test(expected = IllegalArgumentException.class)
    public void bareLineBreakCannotStartAForgedHeader() {
        headers.add("Subject", "Hi\r\nBcc: eve@example.com");
    }

    @Test
    public void setReplacesEveryValueAndNamesMatchInAnyCase() {
        headers.add("Received", "a");
        headers.add("RECEIVED", "b");
        assertArrayEquals(new String[] {"a", "b"}, headers.getValues("received"));
        headers.set("received", "c");
        assertArrayEquals(new String[] {"c"}, headers.getValues("Received"));
        headers.removeAll("Received");
        assertNull(headers.getFirst("Received"));
    }

    @Test
    public void senderStandsInForAMissingFromAndAddressesAreLowercased() {
        headers.add("Sender", "Ann <Ann@Example.COM>");
        assertEquals("ann@example.com", headers.getFrom()[0].getAddress());
        assertEquals("Ann", headers.getFrom()[0].getPersonal());
    }

    @Test
    public void importanceFromImportanceOrPriority() {
        headers.add("Importance", "low");
        headers.add("X-Priority", "1");
        assertEquals(5, headers.getImportance());
        MimeMessageHeaders priority = new MimeMessageHeaders();
        priority.add("X-Priority", "2");
        assertEquals(2, priority.getImportance());
        MimeMessageHeaders unreadable = new MimeMessageHeaders();
        unreadable.add("X-Priority", "1 (Highest)");
        assertEquals(1, unreadable.getImportance());
    }

    @Test
    public void messageIdIsBracketedOrMadeFromTheSenderDomain() throws Exception {
        headers.add("Message-ID", "old@host");
        headers.add("Message-ID", "abc@host");
        assertEquals("<abc@host>", headers.getMessageId());

        MimeMessageHeaders fresh = new MimeMessageHeaders();
        fresh.setFrom(new Address("me@Mail.Example.org"));
        String id = fresh.getMessageId();
        assertTrue(id, id.matches("<[0-9a-f-]{36}@mail\\.example\\.org>"));
        assertEquals(id, fresh.getFirst("Message-ID"));
        assertEquals("true", fresh.getFirst("X-Is-Generated-Message-Id"));
    }

    @Test
    public void recipientsAreWrittenLowercasedAndRemovedWhenEmpty() throws Exception {
        headers.setRecipients(MessageItem.RecipientType.CC,
                new Address[] {new Address("Bob@Example.com", "Bob"), new Address("C@X.org")});
        assertEquals("\"Bob\" <bob@example.com>, c@x.org", headers.getFirst("CC"));
        headers.setRecipients(MessageItem.RecipientType.CC, new Address[0]);
        assertNull(headers.getFirst("CC"));

        headers.add("To", "Dan <DAN@example.com>,\r\n eve@example.com");
        Address[] to = headers.getRecipients(MessageItem.RecipientType.TO);
        assertEquals("dan@example.com", to[0].getAddress());
        assertEquals("eve@example.com", to[1].getAddress());
    }

    @Test
    public void dateIsWrittenInEnglishOnceAndReadBack() throws Exception {
        Date first = new Date(1700000000000L);
        headers.setDateHeader(first);
        headers.resetDate(new Date(1700000000000L + 86400000L));
        assertArrayEquals(new String[] {"Wed, 15 Nov 2023 23:13:20 +0100"}, headers.getValues("Date"));

        MimeMessageHeaders read = new MimeMessageHeaders();
        read.add("Date", "Tue, 14 Nov 2023\r\n 22:13:20 +0000");
        assertEquals(first, read.getDate2());
        MimeMessageHeaders broken = new MimeMessageHeaders();
        broken.add("Date", "yesterday");
        assertNull(broken.getDate2());
    }
}
