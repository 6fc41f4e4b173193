/*
 * Builds a custom action-bar view from a layout. Its title and update icon are tinted with the
 * action-bar text color, and its badge is a rounded rectangle filled with the action-bar color and
 * outlined 1dp in the text color. The badge starts hidden. The constructor registers the object on
 * the default EventBus, so the caller must call unregister when the view is discarded. Each
 * UnreadEvent hides the badge on the main thread.
 */
package unnamed;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

public class CustomActionBarView {

    public View mActionBarView = null;
    public TextView mBadgeView = null;
    public ImageView mImageView = null;
    public TextView mTitleView = null;

    public CustomActionBarView(Activity activity, View.OnClickListener listener) {

        // Inflated without a parent, so the caller must attach mActionBarView to the action bar
        // itself.
        mActionBarView = LayoutInflater.from(activity).inflate(R.layout.drawer_custom_action_bar, null);
        mActionBarView.findViewById(R.id.updates_icon).setOnClickListener(listener);
        mBadgeView = (TextView)mActionBarView.findViewById(R.id.badge);
        mImageView = (ImageView)mActionBarView.findViewById(R.id.icon);
        mTitleView = (TextView)mActionBarView.findViewById(R.id.title);
        mTitleView.setTextColor(Blue.getActionBarTextColor(activity));

        mImageView.setImageDrawable(DrawableUtils.getTintedDrawable(activity, R.drawable.ic_updates_center, Blue.getActionBarTextColor(activity)));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Blue.getActionbarColor(activity)); // Changes this drawbale to use a single color instead of a gradient

        drawable.setStroke(UiUtils.dpToPx(1.0F), Blue.getActionBarTextColor(activity));
        // The radius is in pixels. At 45 it rounds a small badge into a pill or circle.
        drawable.setCornerRadius(45.0F);
        mBadgeView.setBackground(drawable);
        mBadgeView.setVisibility(View.GONE);

        EventBus eventBus = EventBus.getDefault();
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already done.
        if(!eventBus.isRegistered(this)){
            eventBus.register(this);
        }

    }

    /**
     * Until this runs, the default bus keeps a reference to this object and keeps delivering
     * events to it.
     */
    public void unregister(){
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
    }

    public void hide() {
        mActionBarView.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * MAIN delivery runs the handler on the UI thread, where the badge view can be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnreadEvent event) {
        mBadgeView.setVisibility(View.GONE);
    }
}
