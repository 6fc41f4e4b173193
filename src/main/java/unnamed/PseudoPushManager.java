/*
 * Runs MailService while pseudo-push is active on at least one account. start and stop log an
 * analytics event and then call setEnabled. setEnabled flips the account's flag, recomputes the
 * global state through updateState and saves both. updateState compares Blue's running flag with
 * the accounts and starts or stops the service only when the two differ. getInstance creates one
 * shared instance lazily, without locking.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.service.MailService;

import java.util.List;

public class PseudoPushManager {
  public static PseudoPushManager instance;

  public static PseudoPushManager getInstance() {
    if (instance == null) {
      instance = new PseudoPushManager();
    }
    return instance;
  }

  public void updateState(Context context, BluePreferences preferences) {
    boolean wasRunning = Blue.isPseudoPushRunning();
    boolean shouldBeRunning = false;
    List<MailAccount> accounts = preferences.getAccounts();
    for (int i = 0; i < accounts.size(); i++) {
      MailAccount account = accounts.get(i);
      if (account.isPseudoPushActive()) {
        shouldBeRunning = true;
        break;
      }
    }

    // A change from running to stopped stops the service, from stopped to running starts it.
    if (shouldBeRunning != wasRunning && !shouldBeRunning) {
      MailService.actionStop(context, null);
    } else if (shouldBeRunning != wasRunning) {
      MailService.actionStart(context, null);
    }

    Blue.setIsPseudoPushRunning(shouldBeRunning);
  }

  public void stop(Context context, MailAccount account) {
    if (Blue.isPseudoPushRunning()) {
      // The end event is logged whenever anything is running, not only when this account was the
      // active one.
      AnalyticsLogger.logPseudoPushUpdate(account, false, "end");
    }
    setEnabled(context, account, false);
  }

  public void stopAll(Context context) {
    if (Blue.isPseudoPushRunning()) {
      // Clears the flag and stops the service without touching any account's state, so a later
      // updateState can start it again.
      Blue.setIsPseudoPushRunning(false);
    }
    MailService.actionStop(context, null);

  }

  public void setEnabled(Context context, MailAccount account, boolean enabled) {
    BluePreferences preferences = BluePreferences.getPreferences(context);

    SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();

    // An account already in the requested state changes nothing, yet the global settings are still
    // saved and committed.
    if (account.isPseudoPushActive() != enabled) {
      account.setPseudoPushState(enabled);
      if (enabled) {
        Blue.setLastPseudoPushStarted(System.currentTimeMillis());
      }
      updateState(context, preferences);
      account.save(preferences);
    }
    Blue.save(editor);
    editor.commit();
  }

  public void start(Context context, MailAccount account) {
    // The start is logged only when nothing is running yet; setEnabled starts the service.
    if (!Blue.isPseudoPushRunning()) {
      AnalyticsLogger.logPseudoPushUpdate(account, true, "start");
    }
    setEnabled(context, account, true);
  }
}
