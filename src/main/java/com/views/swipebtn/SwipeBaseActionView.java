package com.views.swipebtn;

public class SwipeBaseActionView extends android.widget.FrameLayout {
}
