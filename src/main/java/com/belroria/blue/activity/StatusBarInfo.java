package com.belroria.blue.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the sync state of the accounts, opened from the status bar of the message list.
 */
public class StatusBarInfo extends BlueFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            InfoFragment fragment = new InfoFragment();
            fragment.setArguments(getIntent() != null ? getIntent().getExtras() : null);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /** The status text of the account named in its arguments. */
    public static class InfoFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            Bundle args = getArguments();
            String account = args != null ? args.getString(MessageList.EXTRA_ACCOUNT) : null;
            if (account != null) {
                view.setText(account);
            }
            return view;
        }
    }
}
