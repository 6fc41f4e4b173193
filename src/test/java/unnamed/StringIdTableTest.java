package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringIdTableTest {

    @Test
    public void sameStringKeepsItsIdAndIdsLeadBack() {
        StringIdTable table = new StringIdTable();
        int inbox = table.getOrAssignId("INBOX");
        int sent = table.getOrAssignId("Sent");
        assertNotEquals(inbox, sent);
        assertEquals(inbox, table.getOrAssignId("INBOX"));
        assertEquals("Sent", table.getString(sent));
        assertEquals("INBOX", table.lookup(Integer.toString(inbox)));
        assertNull(table.lookup("999"));
    }

    @Test
    public void addAlwaysTakesAFreshId() {
        StringIdTable table = new StringIdTable();
        int first = table.add("x");
        int second = table.add("x");
        assertNotEquals(first, second);
        assertNotEquals(second, table.getOrAssignId("y"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericIdIsAnError() {
        new StringIdTable().lookup("abc");
    }
}
