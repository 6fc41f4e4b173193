package ultra.sdk.bl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the messaging SDK's entry point Rose (not served by any registry here). There is no
 * instant-messaging server in this build: getImManager hands out one manager per account address,
 * which only knows its account.
 */
public class Rose {
    public static final Map<String, Rose> managers = new HashMap<String, Rose>();

    public final Context context;
    public final String accountAddress;

    public Rose(Context context, String accountAddress) {
        this.context = context;
        this.accountAddress = accountAddress;
    }

    public static synchronized Rose getImManager(Context context, String accountAddress) {
        Rose manager = managers.get(accountAddress);
        if (manager == null) {
            manager = new Rose(context.getApplicationContext(), accountAddress);
            managers.put(accountAddress, manager);
        }
        return manager;
    }

    public String getAccountAddress() {
        return accountAddress;
    }
}
