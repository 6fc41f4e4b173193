package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.infra.InfraUtils;

/**
 * The tasks board: the board page of KanbanController, opened for the account named in the
 * arguments (the default account without one), with its columns of snoozed conversations.
 */
public class LaterBoardFragment extends WebFragment {
    public static final String ARG_ACCOUNT = "account";

    public static Intent createIntent(Context context, String accountUuid) {
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, accountUuid);
        return GenericActivity.createIntent(context, LaterBoardFragment.class, args, null);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        String uuid = getArguments() != null ? getArguments().getString(ARG_ACCOUNT) : null;
        MailAccount account = uuid != null ? BluePreferences.getPreferences(getContext()).getAccount(uuid) : InfraUtils.getDefaultAccount();
        KanbanController controller = KanbanController.getInstance();
        controller.ensureWebView(getContext().getApplicationContext());
        controller.getJsBridge().setActivity(getActivity());
        // The board hears of its column changes while it is shown.
        JsBridge2.addListener(controller);
        controller.open2(getContext(), account);
        webView = controller.webView;
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setLoading(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JsBridge2.removeListener(KanbanController.getInstance());
    }

    @Override
    public String getLoadingMessage() {
        return "Please wait while loading your tasks...";
    }
}
