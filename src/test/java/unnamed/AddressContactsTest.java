package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belroria.blue.base.model.BaseContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressContactsTest {

    @Test
    public void knownContactAmongAnyRecipients() {
        AddressContacts contacts = AddressContacts.getInstance("Me@Example.com");
        assertSame(contacts, AddressContacts.getInstance("me@example.COM"));
        BaseContact bob = new BaseContact("Bob", "bob@example.com");
        bob.inMyDD = true;
        contacts.contacts.put("bob@example.com", bob);
        contacts.contacts.put("ann@example.com", new BaseContact("Ann", "ann@example.com"));

        Address me = new Address("ME@example.com");
        Address ann = new Address("ann@example.com");
        assertTrue(contacts.hasKnownContact(null, new Address[] {me, null}, new Address[] {new Address("Bob@Example.com")}));
        assertFalse(contacts.hasKnownContact(new Address[] {me, ann}, null, null));

        BaseContact self = new BaseContact("Me", "me@example.com");
        self.inMyDD = true;
        contacts.contacts.put("me@example.com", self);
        assertFalse(contacts.hasKnownContact(new Address[] {me}, null, null));
    }
}
