/*
 * Attaches the learn-more link to a custom preference view whenever that view is bound, keeping
 * the Activity that the click handler needs in order to start the web page.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.preferences.CustomViewPreference;

public class LearnMoreBinder implements CustomViewPreference.OnBindViewListener {

    public final Activity activity;

    public LearnMoreBinder(AccountFetchSettings accountFetchSettings, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindView(View v) {
        // The bound view must contain a summary_link TextView; each bind sets its text and
        // installs a new click listener.
        TextView link = (TextView) v.findViewById(R.id.summary_link);
        StringResolver strings = StringResolver.getInstance();
        link.setText(strings.getString("learn_more_action", R.string.learn_more_action));
        link.setOnClickListener(new LearnMoreClickListener(this, strings));
    }
}
