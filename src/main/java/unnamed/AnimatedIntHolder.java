package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.IntProperty;
import android.util.Property;

/**
 * A text span whose opacity follows an int value from 0 (invisible) to 100 (fully drawn). An
 * animator runs the value through VALUE; the text must be set again for each frame to show.
 */
public class AnimatedIntHolder extends CharacterStyle implements UpdateAppearance {
    public static final Property<AnimatedIntHolder, Integer> VALUE =
            new IntProperty<AnimatedIntHolder>("value") {
                @Override
                public Integer get(AnimatedIntHolder holder) {
                    return holder.getValue();
                }

                @Override
                public void setValue(AnimatedIntHolder holder, int value) {
                    holder.setValue(value);
                }
            };

    public int value = 100;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setAlpha(paint.getAlpha() * value / 100);
    }
}
