package com.belroria.blue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.FragmentInfo;

/**
 * Hosts fragments that the caller names: {@link GenericTabActivity} shows each of them on a page
 * of its own, with the given title.
 */
public class GenericActivity extends BlueFragmentActivity {
    public static final String EXTRA_FRAGMENTS = "fragments";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ARGUMENTS = "arguments";
    public static final String EXTRA_TAB_CONFIG = "tab_config";
    public static final String EXTRA_FOR_RESULT = "for_result";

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
            String title = intent.getStringExtra(EXTRA_TITLE);
            if (title != null && title.length() > 0) {
                setTitle(title);
            }
        }
    }

    public static class GenericTabActivity extends GenericActivity {
        public ViewPager pager;

        public static Intent createIntent(Activity activity, ArrayList<FragmentInfo> fragments, String title,
                Bundle arguments, Serializable tabConfig, boolean forResult) {
            Intent intent = new Intent(activity, GenericTabActivity.class);
            intent.putExtra(EXTRA_FRAGMENTS, fragments);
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
