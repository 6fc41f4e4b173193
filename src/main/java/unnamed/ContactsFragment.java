package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.belroria.blue.webview.react_component.ComponentCustomWebView;

/**
 * The contacts tab: shows the shared contacts page of ContactsWebController for the account named
 * in its arguments (see ContactsArguments). The page's view is moved into this fragment once it
 * has loaded.
 */
public class ContactsFragment extends WebFragment implements WebViewLoader.PageReadyListener {

    @Override
    public void onReady() {
        attachContactsView();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        ContactsWebController controller = ContactsWebController.getInstance();
        controller.initWebView(getActivity());
        controller.getJsBridge().setActivity(getActivity());
        controller.setListener(this);
        webView = controller.getWebView();
        if (webView instanceof ComponentCustomWebView && ((ComponentCustomWebView) webView).isLoaded()) {
            attachContactsView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ContactsWebController.getInstance().loadContacts(getActivity(), ContactsArguments.getAccountUuid(getArguments()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContactsWebController.getInstance().setListener(null);
        ContactsWebController.getInstance().getJsBridge().setActivity(null);
    }

    @Override
    public String getLoadingMessage() {
        return "Please wait while loading your contacts...";
    }

    public final void attachContactsView() {
        if (hasLoaded || webView == null) {
            return;
        }
        setLoading(true);
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (container != null) {
            container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        hasLoaded = true;
    }
}
