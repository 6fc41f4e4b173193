package com.belroria.blue.activity.swipe_mail_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pages between the messages of a list. Paging can be turned off, for example while a message
 * view handles its own horizontal scroll.
 */
public class MailPager extends ViewPager {
    public boolean pagingEnabled = true;

    public MailPager(Context context) {
        super(context);
    }

    public MailPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
