package com.belroria.blue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.belroria.blue.R;

import unnamed.FragmentInfo;
import unnamed.Message2;
import unnamed.StoreFragment;

/**
 * Hosts fragments that the caller names: this activity shows the first of them, and
 * {@link GenericTabActivity} shows each of them on a page of its own, with the given title. The
 * fragments' arguments travel beside the list, as FragmentInfo does not keep them when the intent
 * is parcelled.
 */
public class GenericActivity extends BlueFragmentActivity implements StoreFragment.StoreFragmentHost {
    public static final String EXTRA_FRAGMENTS = "fragments";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ARGUMENTS = "arguments";
    public static final String EXTRA_TAB_CONFIG = "tab_config";
    public static final String EXTRA_FOR_RESULT = "for_result";
    public static final String EXTRA_FRAGMENT_ARGUMENTS = "fragment_arguments";

    public ArrayList<FragmentInfo> fragments = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Serializable list = intent.getSerializableExtra(EXTRA_FRAGMENTS);
            if (list instanceof ArrayList) {
                fragments = (ArrayList<FragmentInfo>) list;
            }
            ArrayList<Bundle> arguments = intent.getParcelableArrayListExtra(EXTRA_FRAGMENT_ARGUMENTS);
            for (int i = 0; arguments != null && i < arguments.size() && i < fragments.size(); i++) {
                fragments.get(i).setArguments(arguments.get(i));
            }
            String title = intent.getStringExtra(EXTRA_TITLE);
            if (title != null && title.length() > 0) {
                setTitle(title);
            }
        }
        if (!(this instanceof GenericTabActivity) && !fragments.isEmpty()) {
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.container_framelayout);
            setContentView(container);
            if (savedInstanceState == null) {
                FragmentInfo info = fragments.get(0);
                getSupportFragmentManager().beginTransaction().add(container.getId(),
                        Fragment.instantiate(this, info.getFragmentClass().getName(), info.getArguments())).commitNow();
            }
        }
    }

    /**
     * Shows one fragment, built from its class and arguments, under the title.
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle arguments, String title) {
        ArrayList<FragmentInfo> fragments = new ArrayList<>();
        fragments.add(new FragmentInfo(fragmentClass, arguments, title));
        return putFragments(new Intent(context, GenericActivity.class), fragments).putExtra(EXTRA_TITLE, title);
    }

    public static Intent putFragments(Intent intent, ArrayList<FragmentInfo> fragments) {
        ArrayList<Bundle> arguments = new ArrayList<>();
        for (FragmentInfo info : fragments) {
            arguments.add(info.getArguments());
        }
        intent.putExtra(EXTRA_FRAGMENTS, fragments);
        return intent.putParcelableArrayListExtra(EXTRA_FRAGMENT_ARGUMENTS, arguments);
    }

    public void showStoreResult(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemConsumeFailed(String sku) {
        showStoreResult(sku);
    }

    @Override
    public void onItemConsumed(String sku) {
        showStoreResult(sku);
    }

    @Override
    public void onPurchasesRestored(List<Message2> purchases) {
    }

    @Override
    public void onItemRefunded(String sku) {
        showStoreResult(sku);
    }

    @Override
    public void onItemFailed(String sku) {
        showStoreResult(getString(R.string.fms_something_went_wrong));
    }

    @Override
    public void onItemError(String s) {
        showStoreResult(s);
    }

    @Override
    public void onPurchaseUpdated(Message2 message2) {
    }

    @Override
    public void onItemPurchased(String sku) {
        showStoreResult(getString(R.string.fms_bought));
    }

    @Override
    public void onPurchaseError(int returnCode) {
        finish();
    }

    public static class GenericTabActivity extends GenericActivity {
        public ViewPager pager;

        public static Intent createIntent(Activity activity, ArrayList<FragmentInfo> fragments, String title,
                Bundle arguments, Serializable tabConfig, boolean forResult) {
            Intent intent = putFragments(new Intent(activity, GenericTabActivity.class), fragments);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_ARGUMENTS, arguments);
            intent.putExtra(EXTRA_TAB_CONFIG, tabConfig);
            intent.putExtra(EXTRA_FOR_RESULT, forResult);
            return intent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            pager.setId(android.R.id.tabcontent);
            setContentView(pager);
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    FragmentInfo info = fragments.get(position);
                    Fragment fragment = Fragment.instantiate(GenericTabActivity.this, info.getFragmentClass().getName(), info.getArguments());
                    return fragment;
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return fragments.get(position).title;
                }
            });
        }
    }
}
