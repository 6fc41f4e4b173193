package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A card laid over the screen next to a target view, with a title, a text and a continue button.
 * Continue tells the listener and removes the card; a tap beside the card dismisses it.
 */
public class Highlight extends FrameLayout {

    public interface Listener {
        void onContinue();

        void onDismiss();
    }

    public final View target;
    public final LinearLayout card;
    public final TextView titleView;
    public final TextView textView;
    public final Button continueButton;
    public final GradientDrawable cardBackground = new GradientDrawable();
    public Listener listener;

    public Highlight(Context context, View target) {
        super(context);
        this.target = target;
        setBackgroundColor(0x80000000);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        card.setPadding(pad, pad, pad, pad);
        cardBackground.setCornerRadius(pad / 2f);
        cardBackground.setColor(Color.WHITE);
        card.setBackground(cardBackground);
        titleView = new TextView(context);
        textView = new TextView(context);
        continueButton = new Button(context);
        card.addView(titleView);
        card.addView(textView);
        card.addView(continueButton);
        addView(card, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        card.setClickable(true);
    }

    /**
     * Takes the texts from the keys gem_highlight_title, gem_highlight_text and
     * gem_highlight_continue.
     */
    public void setData(JSONObject data) {
        titleView.setText(data.optString("gem_highlight_title"));
        textView.setText(data.optString("gem_highlight_text"));
        continueButton.setText(data.optString("gem_highlight_continue"));
    }

    public void setColor(int color) {
        titleView.setTextColor(color);
        continueButton.setTextColor(color);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Puts the card just below the target, or above it when there is no room below.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] targetPos = new int[2];
        int[] ownPos = new int[2];
        target.getLocationInWindow(targetPos);
        getLocationInWindow(ownPos);
        int x = Math.max(0, Math.min(targetPos[0] - ownPos[0], getWidth() - card.getMeasuredWidth()));
        int y = targetPos[1] - ownPos[1] + target.getHeight();
        if (y + card.getMeasuredHeight() > getHeight()) {
            y = Math.max(0, targetPos[1] - ownPos[1] - card.getMeasuredHeight());
        }
        card.layout(x, y, x + card.getMeasuredWidth(), y + card.getMeasuredHeight());
    }

    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
