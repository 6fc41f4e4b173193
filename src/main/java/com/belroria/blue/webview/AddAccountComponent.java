package com.belroria.blue.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.blue.activity.MessageList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DisplayFlag;
import unnamed.WebAccountBridge;

/**
 * The add-account page: the account set-up of {@link MagicSyncComponent} in its "add_account"
 * scenario. The page signs accounts in through the component's bridge (a password, or a
 * provider's sign-in screen) and {@link WebAccountBridge}; once the engine reports the new
 * account, its mail list opens.
 */
public class AddAccountComponent extends MagicSyncComponent {
    public static final String PAGE_NAME = "add_account";

    /** The manual server settings the page sends to the infra layer for an account. */
    public static class ManualAccountConfig {
    }

    public static Intent createIntent(Context context) {
        return new Intent(context.getApplicationContext(), AddAccountComponent.class);
    }

    public static void startAddAccount(Activity activity) {
        if (activity != null) {
            activity.startActivity(createIntent(activity));
        }
    }

    @Override
    public String getPageUrl() {
        return PAGE_BASE_URL + PAGE_NAME + "/index.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("magic_sync_scenario")) {
            getIntent().putExtra("magic_sync_scenario", PAGE_NAME);
        }
        super.onCreate(savedInstanceState);
        if (webView != null) {
            WebAccountBridge bridge = WebAccountBridge.getInstance();
            bridge.attach(this, webView, this);
            bridge.setPageType(PAGE_NAME);
            webView.addJavascriptInterface(bridge, "AccountBridge");
        }
        EventBus.getDefault().register(this);
    }

    /** The engine listed a new account: its mail opens in place of this page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountsListed(DisplayFlag flag) {
        if (flag.isEnabled() && !isFinishing()) {
            startActivity(new Intent(this, MessageList.class));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        WebAccountBridge bridge = WebAccountBridge.getInstance();
        if (bridge.activity == this) {
            bridge.activity = null;
            bridge.callJsFor = null;
        }
        super.onDestroy();
    }
}
