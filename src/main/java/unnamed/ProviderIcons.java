package unnamed;

import com.belroria.blue.R;

/**
 * The bundled icon of an account's mail provider, picked by the provider's domain (see
 * MailAccount.getDomain) and, for a generic provider, by the store type.
 */
public class ProviderIcons {

    public static int getIconResId(String domain, Store.StoreType storeType) {
        if ("unified".equals(domain)) {
            return R.drawable.ic_imail_blue;
        }
        if (domain == null && storeType == null) {
            return R.drawable.addaccount_square;
        }
        // Every provider shows the app's mail icon until a provider image is cached.
        return R.drawable.sendmail;
    }
}
