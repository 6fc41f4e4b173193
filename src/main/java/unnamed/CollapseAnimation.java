/*
 * Animates a content view's width from its width at the first frame to offset, with deceleration,
 * and moves the slide view by the content view's current width: positively when opening,
 * negatively otherwise. An internal listener is installed through super, so
 * SwipeLayout.onCollapseAnimationEnd always runs before the caller's listener, which is stored
 * separately by setAnimationListener.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.alexandrius.accordionswipelayout.library.SwipeLayout;

/**
 * Animates the width of a swipe layout's content view towards a target width while
 * translating the slide view along with it.
 */
public class CollapseAnimation extends Animation {
    public View contentView;
    public int offset;
    /**
     * -1 means not captured yet; the width is read at the first frame rather than at construction,
     * when layout may not have happened.
     */
    public int startWidth = -1;
    public AnimationListener listener;
    public SwipeLayout swipeLayout;

    public View slideView;
    public boolean opening;

    public CollapseAnimation(SwipeLayout swipeLayout, View contentView, int offset, View slideView, boolean opening) {
        // Uses a default duration of 300 ms.
        this(swipeLayout, contentView, offset, slideView, opening, 300);
    }

    public CollapseAnimation(SwipeLayout swipeLayout, View contentView, int offset, View slideView, boolean opening, int slideOutDuration) {
        this.swipeLayout = swipeLayout;
        this.contentView = contentView;
        this.offset = offset;
        this.slideView = slideView;
        this.opening = opening;

        this.setDuration(slideOutDuration);
        this.setInterpolator(new DecelerateInterpolator());
        super.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                swipeLayout.onCollapseAnimationEnd();


                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        if (startWidth < 0) {
            startWidth = contentView.getWidth();
        }
        // Linear blend, for example: startWidth 400, offset 100 and interpolatedTime 0.5 give 400
        // + (100 - 400) * 0.5 = 250.
        ViewSizeHelper.setWidth(contentView, startWidth + (int) (((float) offset - (float) startWidth) * interpolatedTime));
        if (opening) {
            ViewCompat.setTranslationX(slideView, contentView.getWidth());
        } else {
            ViewCompat.setTranslationX(slideView, -contentView.getWidth());
        }
    }

    @Override
    public void setAnimationListener(AnimationListener animationListener) {
        this.listener = animationListener;
    }
}
