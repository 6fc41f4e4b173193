/*
 * An interface of six UI actions that implementations supply. Callers pass in the Activity or view
 * each action works on. openConversation takes the thread's identity, time, subject, last sender
 * and folder, unread state, message id and account together in one call.
 */
package unnamed;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Callbacks for showing messages, conversations, images and dialogs from an activity.
 */
public interface ActivityViewActions
{
	void showMessage(String accountUuid, String messageId, String folder, String sender, String subject, String preview);
	
	void openConversation(
				Activity activity,
			String threadId,
			long timeStamp,
			String subject,
			String targetUid,
			String lastMessageSenderEmail,
			String lastMessageFolder,
			boolean isUnread,
			String messageId,
			String accountUuid);

	void loadImage(ImageView iv, String url,String fullUrl,Activity activity,int id);
	
	void showDialog(Activity activity, String title, String message,String url);
	
	void showMessageDialog(Activity activity, String message, String uid,String folderName);

	void setTimestamp(TextView tv, long longVal);
	
}
