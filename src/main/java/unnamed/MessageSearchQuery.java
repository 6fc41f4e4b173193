/*
 * Builds the SQL that lists one account's stored messages and opens the database it reads. The
 * constructor reads an account key from shared preferences under the account's old uid plus
 * ".easId", defaulting to 0. buildLocalQuery then restricts every query to that key.
 */
package unnamed;

import android.app.Application;
import android.content.SharedPreferences;

import com.belroria.blue.BluePreferences;

public class MessageSearchQuery extends LocalMessageExporter {

	public Long accountKey; 
	
	public MessageSearchQuery(MailAccount account, Application application) throws MessagingException {
		super(account, application);
		BluePreferences prefs = BluePreferences.getInstance();
		SharedPreferences sp = prefs.getSharedPreferences();
		String dmUidValue = account.getOldDmUid();
		accountKey =  sp.getLong(dmUidValue+".easId", 0L);
	}

	@Override
	public String buildLocalQuery(String folderName, boolean search, int minId) {

		// Example: folderName In"box, search true, minId 50 and key 7 give: where m.uid IS NOT
		// NULL AND m.deleted=0 AND m.id<50 AND name="In""box" AND uid like "BLUE_LOCAL:%" AND
		// m.accountKey="7". A minId of -1 drops the id bound.
		String where = "where m.uid IS NOT NULL AND m.deleted=0";
		
		if(minId != -1) {
			
			where = "where m.uid IS NOT NULL AND m.deleted=0" + " AND m.id<"+minId;
			
		}
		
		if(!StringUtils.isEmpty(folderName)) {
			
			// double quotes inside the quoted literal are escaped by doubling them
			where+= " AND name=\""+ folderName.replace("\"", "\"\"")+"\"";
			
		}
		
		if(search) {
			
			where+=" AND uid like \"BLUE_LOCAL:%\"";
			
		}
		
		where+= " AND m.accountKey=\""+ accountKey+"\"";
		
		// Rows come newest id first, so a minId bound taken from the last row returns the next
		// older page.
		String query = "SELECT " + messageColumns + " FROM messages m LEFT JOIN  folders f ON m.folder_id = f.id "
				+ where + " ORDER BY m.id DESC";

		return query;
	}
	
	@Override
	public void initDatabase(Application app,String accountId) {
		
		database = new AttachmentFileProvider(app, accountId, new DatabaseCallback());
		
	}
	
}
