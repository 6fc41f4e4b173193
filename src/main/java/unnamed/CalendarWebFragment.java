/*
 * Shows a calendar inside a web view that the CalendarWebController singleton owns, not this
 * fragment. bindViews shows the not-supported dialog when the controller has no calendars.
 * Otherwise it gives the controller the activity, registers this fragment as its listener and
 * takes its web view. The view is attached at once if it has already loaded, else when onReady
 * runs. From onStart to onStop the fragment listens on the EventBus, where an unsupported
 * CalendarStatusEvent raises the same dialog, whose OK or cancel closes the calendar in a
 * MessageList host.
 */
package unnamed;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.blue.activity.MessageList;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;

public class CalendarWebFragment extends WebFragment implements WebViewLoader.PageReadyListener {

    @Override
    public void onReady() {
        // This can come after bindViews has already attached the view; the hasLoaded check in
        // attachCalendarView makes the repeat do nothing.
        attachCalendarView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the shared controller's reference to this fragment once its view is gone.
        CalendarWebController.getInstance().setListener2(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CalendarStatusEvent message) {
        if (message.isUnsupported()) {
            showNotSupportedDialog(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CalendarWebController.getInstance().refreshData();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this);
        CalendarWebController.getInstance().reloadCalendarData(getContext());
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        CalendarWebController controller = CalendarWebController.getInstance();
        if (controller.isNoCalendars()) {
            showNotSupportedDialog(getActivity());
        } else {
            controller.getBridge().setActivity(getActivity());
            controller.setListener2(this);
            webView = controller.getWebView();
            // Only a ComponentCustomWebView that reports itself loaded is attached here; any other
            // case waits for onReady.
            if (webView instanceof ComponentCustomWebView && ((ComponentCustomWebView) webView).isLoaded()) {
                attachCalendarView();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getLoadingMessage() {
        return "Please wait while loading your calendar...";
    }

    public final void attachCalendarView() {
        if (!hasLoaded) {
            setLoading(true);
            webView.setLayoutParams(new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT));
            // Android rejects adding a view that still has a parent, so the old parent, perhaps an
            // earlier fragment's container, is emptied first; this removes all of its children,
            // not only the web view.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeAllViews();
            }
            if (container != null) {
                container.addView(webView);
            }
            hasLoaded = true;
        }
    }

    public final void returnToMessageList(Activity activity) {
        // Only a MessageList host is closed; a null or any other activity is left open.
        if (activity != null && activity instanceof MessageList) {
            ((MessageList) activity).closeCalendar();
        }
    }

    public final void showNotSupportedDialog(Activity activity) {
        StringResolver resolver = StringResolver.getInstance();
        String title = resolver.getString("calendar_not_supported_title", com.belroria.blue.R.string.calendar_account_error_title);
        String message = resolver.getString("calendar_not_supported_message", com.belroria.blue.R.string.calendar_not_supported_message);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> returnToMessageList(activity))
                .setOnCancelListener(dialog -> returnToMessageList(activity))
                .show();
    }
}
