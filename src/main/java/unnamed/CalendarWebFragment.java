package unnamed;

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
        attachCalendarView();
    }

    @Override
    public void d2() {
        super.d2();
        CalendarWebController.getInstance().setListener2(null);
    }

    public void onEventMainThread(CalendarStatusEvent message) {
        if (message.isUnsupported()) {
            showNotSupportedDialog(Q0());
        }
    }

    @Override
    public void q2() {
        super.q2();
        CalendarWebController.getInstance().refreshData();

    }

    @Override
    public void s2() {
        super.s2();
        j00.c().l(this);
        CalendarWebController.getInstance().reloadCalendarData(b1());
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        CalendarWebController controller = CalendarWebController.getInstance();
        if (controller.isNoCalendars()) {
            showNotSupportedDialog(Q0());
        } else {
            controller.getBridge().setActivity(Q0());
            controller.setListener2(this);
            webView = controller.getWebView();
            if (webView instanceof ComponentCustomWebView && ((ComponentCustomWebView) webView).isLoaded()) {
                attachCalendarView();
            }
        }
    }

    @Override
    public void t2() {
        super.t2();
        j00.c().p(this);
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
