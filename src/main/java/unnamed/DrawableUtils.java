package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CompoundButton;

/**
 * Tints drawables with one colour.
 */
public class DrawableUtils {

    /**
     * A tinted copy of the drawable resource; the shared resource drawable keeps its colour.
     */
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Gives the button the checked drawable when checked and the unchecked one otherwise, both
     * tinted with color.
     */
    public static void tintCheckBox(CompoundButton button, int color, Drawable checked, Drawable unchecked) {
        Drawable on = checked.mutate();
        on.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Drawable off = unchecked.mutate();
        off.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, on);
        states.addState(new int[]{}, off);
        button.setButtonDrawable(states);
    }
}
