/*
 * Base fragment for pages shown in a WebView. It inflates a shared layout with a 44dp margin that
 * clears the tab bar, binds the loading progress bar and title, and starts in the loading state.
 * Subclasses supply the loading text, and setLoading(true) hides the loading views. onDestroyView
 * detaches webView and resets hasLoaded.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.blue.Blue;

public abstract class WebFragment extends Fragment
{
    public WebView webView;

    public ProgressBar progressBar;
    public TextView titleView;
    public boolean hasLoaded = false;
    public ViewGroup container;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(com.belroria.blue.R.layout.component_layout, container, false);

        applyLayoutParams(view);

        return view;
    }

    @Override
    public void onViewCreated (View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // The lookups run only after onCreateView has returned the inflated view, so they find its
        // children.
        bindViews(view);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Removing webView from container frees it from the destroyed hierarchy, since a view can
        // have only one parent. hasLoaded is reset along with it.
        if (container != null)
        {
            container.removeView(webView);
        }

        hasLoaded = false;
    }

    /**
     * true hides the progress bar and title. false shows both, with the subclass's loading message
     * in the status bar color.
     */
    public void setLoading (boolean force)
    {
        if (force)
        {
            if (progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }
            if (titleView != null)
            {
                titleView.setVisibility(View.GONE);
            }
        }
        else
        {
            if (progressBar != null)
            {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (titleView != null)
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getLoadingMessage());
                titleView.setTextColor(Blue.getStatusBarColor(getContext()));
            }
        }
    }

    public abstract String getLoadingMessage();

    public void bindViews(View rootView)
    {
        container = (ViewGroup)rootView.findViewById(com.belroria.blue.R.id.component_lyt);
        progressBar = (ProgressBar) rootView.findViewById(com.belroria.blue.R.id.loading_progress);
        titleView = (TextView) rootView.findViewById(com.belroria.blue.R.id.loading_title);

        // A freshly bound view starts in the loading state.
        setLoading(false);
    }

    public void applyLayoutParams(View view)
    {
        // 44dp is converted to pixels and truncated to int: 88px at density 2.0 and 66px at 1.5.
        float barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                    44, getResources().getDisplayMetrics());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The margin goes on the side where the tabs are docked.
        if (Blue.isDockTabsToBottom())
        {
            params.bottomMargin = (int)barHeight;
        }
        else
        {
            params.topMargin = (int)barHeight;
        }

        view.setLayoutParams(params);
    }
}
