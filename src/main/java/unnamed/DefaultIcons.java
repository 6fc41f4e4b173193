package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.belroria.blue.R;
import com.belroria.blue.search.LocalSearch;

/**
 * The unified account of the account lists: not a mail account itself but a search over the mail
 * of all accounts, shown with the unified icon.
 */
public class DefaultIcons implements BaseAccount {
    public static final String UNIFIED_UUID = "unified";
    public static Drawable.ConstantState unifiedIcon;

    public final String uuid;
    public final String email;
    public String description;
    public final LocalSearch search;

    public DefaultIcons(String uuid, String email, String description, LocalSearch search) {
        this.uuid = uuid;
        this.email = email;
        this.description = description;
        this.search = search;
    }

    /**
     * The unified account over the mail of every account.
     */
    public static DefaultIcons create(Context context) {
        String name = StringResolver.getInstance().getString("unified", R.string.unified);
        LocalSearch search = new LocalSearch(name);
        search.addAccountUuid(LocalSearch.ALL_ACCOUNTS);
        return new DefaultIcons(UNIFIED_UUID, null, name, search);
    }

    /**
     * The unified inbox: the inbox folder of every account, named after account's inbox.
     */
    public static DefaultIcons createUnifiedInbox(MailAccount account) {
        String inbox = account.getInboxFolderName();
        LocalSearch search = new LocalSearch(inbox);
        search.addAccountUuid(LocalSearch.ALL_ACCOUNTS);
        search.addAllowedFolder(inbox);
        return new DefaultIcons(UNIFIED_UUID, null, inbox, search);
    }

    /**
     * Loads the unified icon once, so the lists find it ready.
     */
    public static void load(Context context) {
        getUnifiedAccountIcon(context.getResources());
    }

    /**
     * A new drawable of the unified icon each call, so views do not share its state.
     */
    public static Drawable getUnifiedAccountIcon(Resources resources) {
        if (unifiedIcon == null) {
            Drawable icon = resources.getDrawable(ProviderIcons.getIconResId(UNIFIED_UUID, Store.StoreType.LOCAL));
            unifiedIcon = icon.getConstantState();
            if (unifiedIcon == null) {
                return icon;
            }
        }
        return unifiedIcon.newDrawable(resources);
    }

    public LocalSearch getSearch() {
        return search;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }
}
