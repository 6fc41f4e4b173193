/*
 * Clears an account's stored data in three web-backed areas, one at a time. clearAll first
 * prepares each controller's web view on the calling thread. It then walks the account types on an
 * io thread, loading each area for the account and sending a blocking bridge call. Results come
 * back on the main thread, where only errors are logged.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DataCleaner {
    /**
     * Created eagerly, so every getInstance() call returns this same object.
     */
    public static final DataCleaner INSTANCE = new DataCleaner();

    public static DataCleaner getInstance() {
        return INSTANCE;
    }

    /**
     * This array sets the processing order of clearAll: calendar, then contacts, then laterboard.
     */
    public String[] accountTypes = {
            "CALENDAR",
            "CONTACTS",
            "LATERBOARD"
    };

    public void cleanCalendar(Context context, String infraAccountId) {
        CalendarWebController calendarWebController = CalendarWebController.getInstance();
        calendarWebController.openCalendar(context, infraAccountId);
    }

    public void cleanContacts(Context context, String infraAccountId) {
        ContactsWebController contactsWebController = ContactsWebController.getInstance();
        contactsWebController.loadContacts(context, infraAccountId);
    }

    public void cleanLaterboard(Context context, MailAccount mailAccount) {
        KanbanController.getInstance().open2(context, mailAccount);
    }

    public void clearAll(Context context, MailAccount mailAccount) {
        // The web views are set up here, before subscribeOn moves the rest of the work off the
        // calling thread.
        CalendarWebController.getInstance().createWebView(context);
        ContactsWebController.getInstance().initWebView(context);
        KanbanController.getInstance().ensureWebView(context);

        Observable.fromIterable(Arrays.asList(accountTypes))
                .subscribeOn(Schedulers.io())
                .filter(s -> {
                    String threadInfo = s + " Thread: " + Thread.currentThread().getName();
                    switch (s) {
                        case "CALENDAR":
                            cleanCalendar(context, mailAccount.getInfraAccountId());
                            break;
                        case "CONTACTS":
                            cleanContacts(context, mailAccount.getInfraAccountId());

                            break;
                        case "LATERBOARD":
                            cleanLaterboard(context, mailAccount);
                            break;
                        // Any other string skips the loading step and goes straight to the bridge
                        // call.
                        default:
                    }
                    // The loaded page is told to drop what it keeps of the account.
                    new BridgeCall("clearAccountData", new CallArgs(mailAccount.getInfraAccountId(), s)).sendAndWait();
                    // sendAndWait blocks the io thread, so each type is finished before the next
                    // one is handled.
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        String message = "onNext: " + value;
                    }

                    @Override
                    public void onError(Throwable error) {
                        // An exception in any step ends the stream, so the types after the failing
                        // one are not processed.
                        Log.e("DataCleaner", "clearAll failed; account data may not be cleared", error);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
