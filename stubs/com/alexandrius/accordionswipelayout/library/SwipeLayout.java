package com.alexandrius.accordionswipelayout.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.concurrent.Callable;

/**
 * Stand-in for the accordion swipe layout library's SwipeLayout (not served by any registry here).
 * A list row whose content (its topmost child) slides sideways under the finger to show action
 * views behind it: left actions when slid right, right actions when slid left. Released past half
 * of the actions it stays open; with a full swipe allowed, a swipe over half the row runs the
 * first action of that side through the inner click listener and closes.
 */
public class SwipeLayout extends FrameLayout {
    public final LinearLayout leftActions;
    public final LinearLayout rightActions;
    public View.OnClickListener innerOnClickListener;
    public Callable<Boolean> checkSwipeEnabledCall;
    public boolean canFullSwipeFromLeft;
    public boolean canFullSwipeFromRight;

    public final int touchSlop;
    public float downX;
    public float downY;
    public float startTranslation;
    public boolean dragging;
    public ValueAnimator animator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added before any inflated child, so the actions lie behind the content.
        leftActions = createActionStrip(context, Gravity.START);
        rightActions = createActionStrip(context, Gravity.END);
    }

    public final LinearLayout createActionStrip(Context context, int gravity) {
        LinearLayout strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setVisibility(View.INVISIBLE);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return strip;
    }

    /** The topmost child that is not an action strip, or null. */
    public View getContentView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != leftActions && child != rightActions) {
                return child;
            }
        }
        return null;
    }

    public void setCanFullSwipeFromLeft(boolean canFullSwipeFromLeft) {
        this.canFullSwipeFromLeft = canFullSwipeFromLeft;
    }

    public void setCanFullSwipeFromRight(boolean canFullSwipeFromRight) {
        this.canFullSwipeFromRight = canFullSwipeFromRight;
    }

    public void setInnerOnClickListener(View.OnClickListener listener) {
        this.innerOnClickListener = listener;
    }

    /** Asked at the start of each swipe; a false answer or a failure keeps the row still. */
    public void setCheckSwipeEnabledCall(Callable<Boolean> call) {
        this.checkSwipeEnabledCall = call;
    }

    public boolean isOpened() {
        View content = getContentView();
        return content != null && content.getTranslationX() != 0f;
    }

    public void close(boolean animated) {
        if (animated) {
            animateTo(0f);
        } else {
            setContentTranslation(0f);
        }
    }

    /** Called when a collapse animation of the row ends: the row goes back to its closed state. */
    public void onCollapseAnimationEnd() {
        View content = getContentView();
        if (content != null && content.getLayoutParams() != null) {
            content.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            content.setLayoutParams(content.getLayoutParams());
        }
        close(false);
    }

    public final boolean isSwipeEnabled() {
        if (checkSwipeEnabledCall == null) {
            return true;
        }
        try {
            return Boolean.TRUE.equals(checkSwipeEnabledCall.call());
        } catch (Exception e) {
            return false;
        }
    }

    public final void setContentTranslation(float translation) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        applyTranslation(translation);
    }

    public final void applyTranslation(float translation) {
        View content = getContentView();
        if (content == null) {
            return;
        }
        content.setTranslationX(translation);
        leftActions.setVisibility(translation > 0f ? View.VISIBLE : View.INVISIBLE);
        rightActions.setVisibility(translation < 0f ? View.VISIBLE : View.INVISIBLE);
    }

    public final void animateTo(float target) {
        View content = getContentView();
        if (content == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(content.getTranslationX(), target);
        animator.setDuration(200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public final float clamp(float translation) {
        float max = canFullSwipeFromLeft ? getWidth() : leftActions.getWidth();
        float min = canFullSwipeFromRight ? -getWidth() : -rightActions.getWidth();
        return Math.max(min, Math.min(max, translation));
    }

    public final boolean startsDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) || !isSwipeEnabled()) {
            return false;
        }
        float target = clamp(startTranslation + dx);
        return target != startTranslation;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(event)) {
                    beginDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(event)) {
                    beginDrag();
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    setContentTranslation(clamp(startTranslation + event.getX() - downX));
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    public final void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        View content = getContentView();
        startTranslation = content == null ? 0f : content.getTranslationX();
        dragging = false;
    }

    public final void beginDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Decides where a released row rests, running a full-swipe action on the way. */
    public final void settle() {
        View content = getContentView();
        float t = content == null ? 0f : content.getTranslationX();
        if (t > 0f) {
            int actionsWidth = leftActions.getWidth();
            if (canFullSwipeFromLeft && t > getWidth() / 2f && leftActions.getChildCount() > 0) {
                runAction(leftActions.getChildAt(0));
                close(true);
            } else if (actionsWidth > 0 && t > actionsWidth / 2f) {
                animateTo(actionsWidth);
            } else {
                close(true);
            }
        } else if (t < 0f) {
            int actionsWidth = rightActions.getWidth();
            if (canFullSwipeFromRight && -t > getWidth() / 2f && rightActions.getChildCount() > 0) {
                runAction(rightActions.getChildAt(0));
                close(true);
            } else if (actionsWidth > 0 && -t > actionsWidth / 2f) {
                animateTo(-actionsWidth);
            } else {
                close(true);
            }
        }
    }

    public final void runAction(View actionView) {
        if (innerOnClickListener != null) {
            innerOnClickListener.onClick(actionView);
        }
    }
}
