package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.await;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.AppletCalls;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    @Before
    public void startAsANewProcess() {
        EngineTestSupport.startAnew();
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
    }

    static <T extends Fragment> T fragment(GenericActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    static AbstractThread person(String address) {
        AbstractThread person = new AbstractThread(AbstractThread.Type.EMAIL);
        person.setAddresses(new Address[] { new Address(address, null) });
        return person;
    }

    @Test
    public void aGroupOfTwoNamedTeamIsCreatedAndListed() {
        MessageList list = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        MailAccount ann = BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().get(0);
        List<DisplayItem> members = new ArrayList<>();
        members.add(person("bob@example.com"));
        members.add(person("carol@example.com"));

        ContactsLauncher.openGroupTabs(list, members, new ArrayList<AccountGroup>(), 5, "Team", ann);
        GenericActivity tabs = Robolectric.buildActivity(GenericActivity.GenericTabActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        fragment(tabs, CreateNewGroupFragment.class).onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
        await(tabs::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        assertEquals("Team", AppletCalls.groups.get(0).optString("name"));

        ContactsLauncher.openGroupTabs(list, new ArrayList<DisplayItem>(), new ArrayList<AccountGroup>(), 5, "", ann);
        GenericActivity again = Robolectric.buildActivity(GenericActivity.GenericTabActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        GroupManagementFragment groups = fragment(again, GroupManagementFragment.class);
        await(() -> groups.getGroups().size() == 1);
        assertEquals("Team", groups.getGroups().get(0).getDisplayName());
        assertEquals(2, groups.getGroups().get(0).getChildren().size());
    }

    @Test
    public void aGroupWithoutANameIsRefusedWithTheEnginesWords() {
        MessageList list = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        MailAccount ann = BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().get(0);
        for (String title : new String[] { "", "  " }) {
            ContactsLauncher.openGroupTabs(list, new ArrayList<DisplayItem>(), new ArrayList<AccountGroup>(), 5, title, ann);
            GenericActivity tabs = Robolectric.buildActivity(GenericActivity.GenericTabActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            org.robolectric.shadows.ShadowToast.reset();
            fragment(tabs, CreateNewGroupFragment.class).onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
            await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
            assertEquals("a group needs a name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertTrue(!tabs.isFinishing() && AppletCalls.groups.isEmpty());
        }
    }

    @Test
    public void okForAnAccountThatIsGoneSaysSoAndStays() {
        MessageList list = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        MailAccount ann = BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().get(0);
        ContactsLauncher.openGroupTabs(list, new ArrayList<DisplayItem>(), new ArrayList<AccountGroup>(), 5, "Team", ann);
        GenericActivity tabs = Robolectric.buildActivity(GenericActivity.GenericTabActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The account is removed while its group screen is open.
        BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).deleteAccount(ann);
        org.robolectric.shadows.ShadowToast.reset();
        fragment(tabs, CreateNewGroupFragment.class).onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
        settle();
        assertEquals("Something went wrong", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!tabs.isFinishing() && AppletCalls.groups.isEmpty());
    }

    @Test
    public void theCreateTabOffersTheEnginesTwoContactsAndMakesTheGroupOfThePickedOne() {
        MessageList list = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        MailAccount ann = BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().get(0);
        offMain(() -> InfraBridge.createContact(ann.getInfraAccountId(), "{name: 'Bob Stone', email: 'bob@example.com'}"));
        offMain(() -> InfraBridge.createContact(ann.getInfraAccountId(), "{name: 'Carol Reed', email: 'carol@example.com'}"));

        ContactsLauncher.openGroupTabs(list, new ArrayList<DisplayItem>(), new ArrayList<AccountGroup>(), 5, "Lunch club", ann);
        GenericActivity tabs = Robolectric.buildActivity(GenericActivity.GenericTabActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        CreateNewGroupFragment create = fragment(tabs, CreateNewGroupFragment.class);
        ListView offered = (ListView) create.getView().findViewById(R.id.contacts_list);
        await(() -> offered.getAdapter() != null && offered.getAdapter().getCount() == 2);
        View carol = null;
        for (int i = 0; i < 2; i++) {
            View row = offered.getAdapter().getView(i, null, offered);
            if (((TextView) row.findViewById(R.id.contact_address)).getText().toString().equals("carol@example.com")) {
                carol = row;
            }
        }
        create.onItemClick(offered, carol, 1, 0);
        create.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
        await(tabs::isFinishing);
        assertEquals("Lunch club", AppletCalls.groups.get(0).optString("name"));
        assertEquals("[\"carol@example.com\"]", AppletCalls.groups.get(0).optJSONArray("members").toString());
    }
}
