/*
 * Maintains the app's dynamic launcher shortcuts on API 25 and above: a compose shortcut, a
 * unified inbox shortcut when more than one account exists, and account shortcuts keyed by account
 * uuid, five at most in all. rebuildShortcuts builds the whole set from the stored accounts and
 * replaces what the launcher has. addOrUpdateShortcut and removeShortcut change single entries and
 * fall back to a rebuild when the set is small or no accounts remain. Methods that use
 * ShortcutManager return quietly below API 25 or when the service is missing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortcutHelper
{
    /**
     * Adds the shortcut without first removing any existing shortcut for the account.
     */
    @TargetApi(25)
    public static void addShortcut(Context context, MailAccount account)
    {
        addOrUpdateShortcut(context, account, false);
    }

    @TargetApi(25)
    public static void addOrUpdateShortcut(Context context, MailAccount account, boolean allowReplace)
    {
        // @TargetApi only silences lint. This runtime check keeps ShortcutManager from being used
        // on older releases.
        if (Build.VERSION.SDK_INT < 25)
        {
            return;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null)
        {
            return;
        }

        // With two or fewer shortcuts, the whole set is rebuilt. With three or four, one account
        // entry is added, after removing the old one when allowReplace is set. With five or more,
        // nothing changes.
        List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
        if (shortcuts == null || shortcuts.size() == 0)
        {
            rebuildShortcuts(context, true);
        }
        else if (shortcuts.size() <= 2)
        {
            rebuildShortcuts(context, true);
        }
        else if (shortcuts.size() < 5)
        {
            if (allowReplace)
            {
                // Depending on how many accounts are stored, removeShortcut may also drop the
                // unified inbox entry or rebuild everything.
                removeShortcut(context, account.getUuid());
            }

            // An account without an email or description gets no shortcut, which matches the
            // filter in rebuildShortcuts.
            if (!StringUtils.isNullOrEmpty(account.getEmail()) && !StringUtils.isNullOrEmpty(account.getDescription()))
            {
                ShortcutInfo info = createAccountShortcut(context, account);
                shortcutManager.addDynamicShortcuts(Arrays.asList(info));
            }
        }
    }


    @TargetApi(25)
    public static ShortcutInfo createAccountShortcut(Context context, MailAccount account)
    {
        ShortcutInfo shortcut;
        // The drawable is rendered at its intrinsic size, so it must report a positive width and
        // height for createBitmap to accept them. Without a drawable, the app icon is used.
        Drawable drawable = account.getIcon();
        Icon icon;
        if (drawable != null)
        {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            icon = Icon.createWithBitmap(bitmap);
        }
        else
        {
            icon = Icon.createWithResource(context, R.drawable.icon);
        }

        Intent intent = MessageList.createAccountIntent(context, account);
        // The launcher requires shortcut intents to carry an action.
        intent.setAction(Intent.ACTION_VIEW);

        // The account uuid is the shortcut id, which is how removeShortcut and addOrUpdateShortcut
        // find it.
        shortcut = new ShortcutInfo.Builder(context, account.getUuid()).
                setShortLabel(account.getDescription()).
                setLongLabel(account.getDescription()).
                setIcon(icon).
                setIntent(intent).
                build();

        return shortcut;
    }

    @TargetApi(25)
    public static ShortcutInfo createComposeShortcut(Context context)
    {
        StringResolver resolver = StringResolver.getInstance();
        // This fixed id is the same one rebuildShortcuts disables when no account qualifies.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "COMPOSE_SHORTCUT_ID").
                setShortLabel(resolver.getString("compose_action", R.string.compose_action)).
                setLongLabel(resolver.getString("compose_action", R.string.compose_action)).
                setIcon(Icon.createWithResource(context, R.drawable.ic_compose_tab)).
                setIntent(new Intent(Intent.ACTION_VIEW, null, context, MessageCompose.class)).
                build();

        return shortcut;
    }

    @TargetApi(25)
    public static ShortcutInfo createUnifiedInboxShortcut(Context context)
    {
        Drawable drawable = DefaultIcons.getUnifiedAccountIcon(context.getResources());
        Icon icon;
        if (drawable != null)
        {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            icon = Icon.createWithBitmap(bitmap);
        }
        else
        {
            icon = Icon.createWithResource(context, R.drawable.icon);
        }

        Intent intent = MessageList.createSearchIntent(context, "unified_inbox");
        intent.setAction(Intent.ACTION_VIEW);

        StringResolver resolver = StringResolver.getInstance();
        // 'unified_inbox' serves as the search name in the intent, the shortcut id, and the id
        // disabled in rebuildShortcuts and removeShortcut.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "unified_inbox").
                setShortLabel(resolver.getString("unified_inbox_name", R.string.unified_inbox_name)).
                setLongLabel(resolver.getString("unified_inbox_name", R.string.unified_inbox_name)).
                setIcon(icon).
                setIntent(intent).
                build();

        return shortcut;
    }

    /**
     * Rebuilds only when the launcher currently has no dynamic shortcuts.
     */
    @TargetApi(25)
    public static void updateShortcuts(Context context)
    {
        rebuildShortcuts(context, false);
    }

    /**
     * After the account changed state (suspended, signed in again) the shortcuts are rebuilt,
     * with forceReset even when some exist, so the account's entries follow its state.
     */
    @TargetApi(25)
    public static void updateShortcuts(Context context, MailAccount account, boolean forceReset)
    {
        rebuildShortcuts(context, forceReset);
    }

    @TargetApi(25)
    public static void rebuildShortcuts(Context context, boolean forceReset)
    {
        if (Build.VERSION.SDK_INT < 25)
        {
            return;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null)
        {
            return;
        }

        List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
        // Without forceReset, any existing set is kept as it is.
        if (shortcuts != null && shortcuts.size() > 0 && !forceReset)
        {
            return;
        }

        List<MailAccount> accounts = BluePreferences.getInstance(context).getAccounts();

        // With no accounts, everything is cleared and the compose and unified inbox ids are
        // disabled, so pinned copies no longer launch.
        if (accounts == null || accounts.size() == 0)
        {
            shortcutManager.removeAllDynamicShortcuts();
            shortcutManager.disableShortcuts(Arrays.asList("COMPOSE_SHORTCUT_ID", "unified_inbox"));
        }
        else
        {
            shortcuts = new ArrayList<>();

            shortcuts.add(createComposeShortcut(context));

            // This is the slot budget for account entries: four with a single account, three when
            // the unified inbox takes a slot. For example, six accounts give compose, unified
            // inbox and the first three qualifying accounts.
            int numAccounts = 4;
            boolean hasAccounts = false;

            if (accounts.size() > 1)
            {
                shortcuts.add(createUnifiedInboxShortcut(context));
                numAccounts = 3;
            }

            for (MailAccount account : accounts)
            {
                if (numAccounts <= 0)
                {
                    break;
                }

                String name = account.getDescription();
                // An account lacking an email or description is skipped without using a slot.
                if (!StringUtils.isNullOrEmpty(account.getEmail()) && !StringUtils.isNullOrEmpty(name))
                {
                    ShortcutInfo shortcut = createAccountShortcut(context, account);

                    shortcuts.add(shortcut);
                    numAccounts--;
                    hasAccounts = true;
                }
            }

            // If no account qualified, the compose shortcut is also withheld and the fixed ids are
            // disabled.
            if (!hasAccounts)
            {
                shortcutManager.removeAllDynamicShortcuts();
                shortcutManager.disableShortcuts(Arrays.asList("COMPOSE_SHORTCUT_ID", "unified_inbox"));
            }
            else
            {
                // setDynamicShortcuts replaces the launcher's whole dynamic set with this list.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }

    @TargetApi(25)
    public static void removeShortcut (Context context, String accountId)
    {
        if (Build.VERSION.SDK_INT < 25)
        {
            return;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null)
        {
            return;
        }

        // The id is disabled as well as removed, so a pinned copy of the account shortcut no
        // longer launches.
        List<String> ids = Arrays.asList(accountId);
        shortcutManager.disableShortcuts(ids);
        shortcutManager.removeDynamicShortcuts(ids);

        List<MailAccount> accounts = BluePreferences.getInstance(context).getAccounts();

        // Accounts are read after the removal. If none are left, a forced rebuild clears and
        // disables everything. If one is left, the unified inbox entry no longer applies and is
        // dropped. With more, the remaining entries stay as they are.
        if (accounts == null || accounts.size() == 0)
        {
            rebuildShortcuts(context, true);
        }
        else if (accounts.size() == 1)
        {
            ids = Arrays.asList("unified_inbox");
            shortcutManager.disableShortcuts(ids);
            shortcutManager.removeDynamicShortcuts(ids);
        }
    }
}
