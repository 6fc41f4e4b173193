/*
 * Builds the action bar home badge off screen from an inflated layout and snapshots it into a
 * fixed-size bitmap drawable. The constructor inflates the layout once and keeps its views in
 * fields. showUnreadCount fills in the folder name, unread count and account icon, while
 * renderDrawable switches the layout to its calendar variant. Both start an AsyncTask on the one
 * executor, and each task overwrites the shared badgeDrawable, which onPostExecute then hands to
 * the caller's DrawableCallback. While paused, neither call renders or calls back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Renders the action bar home badge (burger icon, folder name with unread count and account icon) into a drawable.
 * The rendering runs on a single background executor and the result is handed to a {@link DrawableCallback}.
 */
public class BurgerBadge
{
    /**
     * Tasks submitted here run one at a time in submission order, so two renders never lay out
     * badgeRoot at the same time.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The same span instance is attached to each newly built badge label to bold the folder name.
     */
    public final static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    private final static AbsoluteSizeSpan smallerSizeSpan = new AbsoluteSizeSpan(12, true);

    /**
     * Bitmap size in pixels for every render, set in the constructor from 80dp by 52dp.
     */
    public int widthPx;
    public int heightPx;
    public UnreadBadgeTask unreadTask;
    public BadgeDrawableTask drawableTask;
    /**
     * Holds the last successful render and is shared by both task types. A failed render leaves it
     * unchanged, so the listener gets the previous drawable, or null if no render has succeeded
     * yet.
     */
    public Drawable badgeDrawable;
    public TextView folderText;
    public ImageView burgerIcon;
    public Context appContext;
    public Activity activity;

    public View badgeRoot;
    public View customAccountBadge;
    public ImageView calendarBadge;
    public View customCalendarBadge;
    /**
     * Account whose icon the unread task draws; it is replaced on each showUnreadCount call, and
     * null leaves the current icon as it is.
     */
    public MailAccount menuHost;
    /**
     * When true, showUnreadCount and renderDrawable return at once without rendering or calling
     * back; hide and show toggle it.
     */
    public boolean paused;

    public ImageView accountIcon;
    public ImageView accountIconBackground;

    public interface DrawableCallback
    {
        void onDrawableReady(Drawable drawable);
    }

    /** Constructor. The current account may be null, in which case the account icon is not updated.
     * @param ctx
     * @param actionBar
     */
    public BurgerBadge(Context ctx, ActionBar actionBar, Activity activity, MailAccount menuHostAccount)
    {
        // Only the application context is kept, for creating the final BitmapDrawable; the
        // activity is used to load drawables and resources.
        this.appContext = ctx.getApplicationContext();
        this.activity = activity;

        // Inflate required views
        menuHost = menuHostAccount;
        // Inflated with no parent, so the view is never attached to a window; each task measures
        // and lays it out by hand before taking the snapshot.
        badgeRoot = LayoutInflater.from(ctx).inflate(R.layout.burger_unread_badge, null);
        burgerIcon = (ImageView) badgeRoot.findViewById(R.id.home_badge_burger);

        TextView badge = (TextView) badgeRoot.findViewById(R.id.home_badge_badge);
        this.folderText = (TextView) badgeRoot.findViewById(R.id.folder);
        accountIcon = (ImageView) badgeRoot.findViewById(R.id.home_account_icon);
        accountIconBackground = (ImageView) badgeRoot.findViewById(R.id.home_account_icon_bg);

        Drawable burger = UiUtils.getDrawable(activity, R.drawable.ic_action_menu);
        burgerIcon.setImageDrawable(burger);

        UiUtils.getDrawable(activity, R.drawable.ic_home_back_button);

        // Configure text and icon properties
        this.folderText.setTextColor(Blue.getActionBarTextColor(ctx));

        // Set various measurements
        this.heightPx = UiUtils.dpToPx(52);
        // These values fix the bitmap size and are also passed as EXACTLY measure specs, so the
        // layout always fills exactly 80dp by 52dp.
        this.widthPx = UiUtils.dpToPx(80);

        // update custom calendar view visibility and assets
        calendarBadge = (ImageView) badgeRoot.findViewById(R.id.home_calendar_badge);
        customCalendarBadge = badgeRoot.findViewById(R.id.custom_calendar_badge);

        Drawable calendarBurger = UiUtils.getDrawable(activity, R.drawable.ic_burger_menu);

        calendarBadge.setImageDrawable(calendarBurger);

        // customAccountBadge and customCalendarBadge are always toggled opposite each other: the
        // unread task shows the account variant and the drawable task shows the calendar variant.
        customAccountBadge = badgeRoot.findViewById(R.id.custom_account_badge);

    }

    public void hide()
    {
        setPaused(true);
    }

    public void show()
    {
        setPaused(false);
    }

    public void setPaused(boolean pause)
    {
        this.paused = pause;
    }

    /** Renders the account badge with the folder name and its unread count.
     * Upon completion it will callback to the passed listener with the processed drawable. Nothing is rendered while paused.
     * @param unreadCount The folder unread count to show
     * @param folderName The name of the folder which was selected
     * @param listener Listener which does something with the generated drawable.
     * @param menuHostAccount If passed, the menu host account to retrieve the account image. If passed as null, the account image is
     *            not updated. */
    public synchronized void showUnreadCount(final int unreadCount, final String folderName, final DrawableCallback listener,
        MailAccount menuHostAccount)
    {
        // A paused badge drops the request entirely: the listener is not called, and any earlier
        // task keeps running.
        if (paused)
        {
            return;
        }
        if (this.unreadTask != null)
        {
            // Cancelling stops a pending or running render, and AsyncTask then skips its
            // onPostExecute, so only the newest request's listener is notified.
            this.unreadTask.cancel(true);
        }
        // Stored before the task starts because doInBackground reads menuHost from the outer
        // instance, not from the task.
        this.menuHost = menuHostAccount;
        this.unreadTask = new UnreadBadgeTask(unreadCount, folderName, listener);
        this.unreadTask.executeOnExecutor(this.executor);
    }

    /**
     * Renders the calendar variant and passes it to the listener. It cancels a pending unread
     * render as well as an earlier calendar render, so only this request calls back.
     */
    public synchronized void renderDrawable(final DrawableCallback listener)
    {

        if (paused)
        {
            return;
        }
        if (this.unreadTask != null)
        {
            this.unreadTask.cancel(true);
        }

        if (drawableTask != null)
        {
            drawableTask.cancel(true);
        }

        drawableTask = new BadgeDrawableTask(listener);
        drawableTask.executeOnExecutor(this.executor);
    }

    /**
     * Background render of the account variant: builds the label, picks the account icon,
     * snapshots the layout and stores the bitmap in badgeDrawable for onPostExecute.
     */
    public class UnreadBadgeTask extends AsyncTask<Void, Void, Void>
    {
        public DrawableCallback listener;
        public String folderName;
        public int unreadCount;

        public UnreadBadgeTask(final int unreadCount, final String folderName, final DrawableCallback listener)
        {
            super();
            this.unreadCount = unreadCount;
            this.folderName = folderName;
            this.listener = listener;
        }

        @Override
        public Void doInBackground(Void... params)
        {
            try
            {
                // Counts above 999 are clamped so the label never needs more than three digits;
                // for example, 1500 shows as 999.
                if (unreadCount > 999)
                {
                    unreadCount = 999;
                }

                // update custom account view visibility and assets
                customAccountBadge.setVisibility(View.VISIBLE);
                customCalendarBadge.setVisibility(View.GONE);

                final SpannableStringBuilder folderName = new SpannableStringBuilder();
                folderName.append(this.folderName);
                final String unreadString = Integer.toString(unreadCount);
                // Example: folder "Inbox" with 7 unread becomes "Inbox 7". Here start is 6, so the
                // bold span covers 0..5, the folder name only, and the count stays in regular
                // weight. With 0 unread, the count is left out and the whole name is bold.
                if (unreadCount > 0)
                {
                    String prefix = " ";
                    folderName.append(prefix);
                    final int start = folderName.length();
                    folderName.append(unreadString);
                    final int end = folderName.length();
                    folderName.setSpan(boldSpan, 0, start - 1, 0);
                }
                else
                {
                    folderName.setSpan(boldSpan, 0, folderName.length(), 0);
                }

                folderText.setText(folderName);

                // update account image by current account
                if (menuHost != null)
                {
                    // A unified account shows a shared default icon; any other account supplies
                    // its own layered picker drawable.
                    if (menuHost.isUnifiedAccount())
                    {
                        accountIcon.setImageDrawable(DefaultIcons.getUnifiedAccountIcon(activity.getResources()));
                    }
                    else
                    {
                        accountIcon.setImageDrawable(menuHost.getLayeredPickerDrawable(activity.getResources()));
                    }
                }

                accountIconBackground.setVisibility(Blue.isEnableActionBarColorFromAccount() ? View.VISIBLE : View.GONE);

                // Discards the snapshot from the previous render so that getDrawingCache below
                // rebuilds it from the updated views.
                badgeRoot.destroyDrawingCache();

                final Bitmap result = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(result);
                badgeRoot.setDrawingCacheEnabled(true);
                // Measure and layout must run before the snapshot because the view is never
                // attached; without them it would have zero size and draw nothing.
                badgeRoot.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
                badgeRoot.layout(0, 0, badgeRoot.getMeasuredWidth(), badgeRoot.getMeasuredHeight());

                canvas.drawBitmap(badgeRoot.getDrawingCache(), 0, 0, new Paint());

                BurgerBadge.this.badgeDrawable = new BitmapDrawable(appContext.getResources(), result);
            }
            catch (Throwable e)
            {
                // rendering failures are ignored
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Clearing the field means no unread render is in flight. The listener receives
            // whatever badgeDrawable holds now, which can be an older render if this one threw.
            BurgerBadge.this.unreadTask = null;
            this.listener.onDrawableReady(BurgerBadge.this.badgeDrawable);
        }

    }

    /**
     * Background render of the calendar variant, using the same snapshot steps as the unread task
     * but without changing the text or icons.
     */
    public class BadgeDrawableTask extends AsyncTask<Void, Void, Void>
    {
        public DrawableCallback listener;

        public BadgeDrawableTask(DrawableCallback listener)
        {
            super();

            this.listener = listener;
        }

        @Override
        public Void doInBackground(Void... params)
        {
            try
            {
                // update custom calendar view visibility and assets

                customAccountBadge.setVisibility(View.GONE);
                // The visibility swap has to happen before measuring so that the layout pass and
                // the snapshot reflect the calendar variant.
                customCalendarBadge.setVisibility(View.VISIBLE);

                final Bitmap result = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(result);
                badgeRoot.destroyDrawingCache();
                badgeRoot.setDrawingCacheEnabled(true);
                badgeRoot.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
                badgeRoot.layout(0, 0, badgeRoot.getMeasuredWidth(), badgeRoot.getMeasuredHeight());

                canvas.drawBitmap(badgeRoot.getDrawingCache(), 0, 0, new Paint());

                BurgerBadge.this.badgeDrawable = new BitmapDrawable(appContext.getResources(), result);
            }
            catch (Throwable e)
            {
                // rendering failures are ignored
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Same handoff as the unread task; a cancelled task never reaches this point.
            BurgerBadge.this.drawableTask = null;
            this.listener.onDrawableReady(BurgerBadge.this.badgeDrawable);
        }

    }

    public static StyleSpan getBoldSpan()
    {
        return boldSpan;
    }

    /**
     * Returns the account last passed to the constructor or to showUnreadCount.
     */
    public static MailAccount getMenuHost(BurgerBadge instance)
    {
        return instance.menuHost;
    }


}
