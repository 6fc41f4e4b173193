package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesDatabaseTest {
    @Test
    public void theExportReadsTheAccountsBlockRules() throws Exception {
        RulesDatabase.instance = null;
        RulesDatabase rules = RulesDatabase.getInstance();
        ContentValues rule = new ContentValues();
        rule.put("account", "ann@example.com");
        rule.put("address", "spam@example.net");
        rule.put("destination_folder", "Junk");
        rule.put("type", 1);
        rules.database.insert("mailrules", null, rule);

        JSONArray exported = rules.getRulesAsJson("ann@example.com");
        assertEquals(1, exported.length());
        assertEquals("spam@example.net", exported.getJSONObject(0).getString("address"));
        assertEquals(0, rules.getRulesAsJson("bob@example.com").length());
        RulesDatabase.instance = null;
    }
}
