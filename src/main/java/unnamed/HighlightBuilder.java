package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays a Highlight over an activity's content.
 */
public class HighlightBuilder {
    public final Activity activity;

    public HighlightBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * A new Highlight pointing at target, already shown over the whole content view.
     */
    public Highlight attachTo(View target) {
        Highlight highlight = new Highlight(activity, target);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(highlight, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return highlight;
    }
}
