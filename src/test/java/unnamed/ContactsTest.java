package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.await;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.AppletCalls;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Before
    public void startAsANewProcess() {
        EngineTestSupport.startAnew();
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
    }

    @Test
    public void contactsOpenForTheAccountAndAContactCreatedOnThePageReachesTheEngine() throws Exception {
        MessageList list = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        MailAccount ann = BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().get(0);
        ContactsLauncher.openContacts(list, false);
        Intent opened = shadowOf(list).getNextStartedActivity();
        GenericActivity.GenericTabActivity tabs = Robolectric.buildActivity(GenericActivity.GenericTabActivity.class, opened).setup().get();
        settle();
        ContactsFragment contacts = (ContactsFragment) tabs.getSupportFragmentManager().getFragments().get(0);
        assertEquals(ann.getUuid(), ContactsArguments.getAccountUuid(contacts.getArguments()));
        assertTrue(contacts.isResumed());

        ContactsWebController.getInstance().getJsBridge().createContact("{op_id: 7, content: {uid: '" + ann.getInfraAccountId()
                + "', contact: {name: 'Bob Stone', email: 'bob@example.com', owner: '" + ann.getInfraAccountId() + "'}}}");
        await(() -> AppletCalls.contacts.size() == 1);
        assertEquals("bob@example.com", AppletCalls.contacts.get(0).getString("email"));
    }

    @Test
    public void aContactRenamedInTheContactsScreenKeepsItsNewNameInTheEngine() throws Exception {
        MessageList list = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        String ann = BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().get(0).getInfraAccountId();
        ContactsLauncher.openContacts(list, false);
        Robolectric.buildActivity(GenericActivity.GenericTabActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        settle();
        ContactsWebController.ContactsJsInterface page = ContactsWebController.getInstance().getJsBridge();
        page.createContact("{op_id: 1, content: {uid: '" + ann + "', contact: {name: 'Bob Stone', email: 'bob@example.com', owner: '" + ann + "'}}}");
        page.createContact("{op_id: 2, content: {uid: '" + ann + "', contact: {name: 'Cy Young', email: 'cy@example.com', owner: '" + ann + "'}}}");
        await(() -> AppletCalls.contacts.size() == 2);
        // The two creations run side by side: the store keeps them in either order.
        int bobAt = "bob@example.com".equals(AppletCalls.contacts.get(0).optString("email")) ? 0 : 1;
        String bob = AppletCalls.contacts.get(bobAt).getString("id");

        page.updateContact("{op_id: 3, content: {uid: '" + ann + "', contact: {id: '" + bob + "', name: 'Bob Rivers', email: 'bob@example.com', owner: '" + ann + "'}}}");
        await(() -> "Bob Rivers".equals(AppletCalls.contacts.get(bobAt).optString("name")));
        assertEquals("Cy Young", AppletCalls.contacts.get(1 - bobAt).getString("name"));
    }
}
