package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom bar with one main button (an icon and a label) and two small icon buttons beside it:
 * "more" and a third action. Each button runs the click listener set for it; a button without one
 * does nothing.
 */
public class ItemSelector extends LinearLayout {
    public final LinearLayout primaryView;
    public final ImageView iconView;
    public final TextView labelView;
    public final ImageView moreView;
    public final ImageView dismissView;

    public ItemSelector(Context context) {
        this(context, (AttributeSet) null);
    }

    public ItemSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        primaryView = new LinearLayout(context);
        primaryView.setOrientation(HORIZONTAL);
        primaryView.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setSingleLine(true);
        primaryView.addView(iconView);
        primaryView.addView(labelView);
        moreView = new ImageView(context);
        dismissView = new ImageView(context);
        addView(primaryView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(dismissView);
        addView(moreView);
    }

    /**
     * A bar built in code: label and icon of the main button, the icons of "more" and the third
     * button, coloured from the scheme. Flags are not used by this bar.
     */
    public ItemSelector(Context context, String label, ColorScheme colors, int moreIconRes, int iconRes,
                        int dismissIconRes, int flags) {
        this(context, (AttributeSet) null);
        setLabel(label);
        setIcon(iconRes);
        if (moreIconRes != 0) {
            moreView.setImageResource(moreIconRes);
        }
        if (dismissIconRes != 0) {
            dismissView.setImageResource(dismissIconRes);
        }
        if (colors != null) {
            setBackgroundColor(colors.getBackgroundColor());
            labelView.setTextColor(colors.getTextColor());
            iconView.setColorFilter(colors.getIconColor());
            moreView.setColorFilter(colors.getIconColor());
            dismissView.setColorFilter(colors.getIconColor());
        }
    }

    /** The bar itself, to place in a layout. */
    public View getView() {
        return this;
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    public void setIcon(int iconRes) {
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setImageDrawable(null);
        }
    }

    public void setPrimaryAction(View.OnClickListener listener) {
        primaryView.setOnClickListener(listener);
    }

    public void setMoreAction(View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    public void setDismissAction(View.OnClickListener listener) {
        dismissView.setOnClickListener(listener);
    }
}
