package com.cocosw.undobar;

/**
 * Stand-in for the undo bar library's UndoBarStyle (not served by any registry here): the icon and
 * label of the bar's button and how long the bar stays, in milliseconds.
 */
public class UndoBarStyle {
    public final int iconRes;
    public final int titleRes;
    public final long duration;

    public UndoBarStyle(int iconRes, int titleRes, long duration) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.duration = duration;
    }
}
