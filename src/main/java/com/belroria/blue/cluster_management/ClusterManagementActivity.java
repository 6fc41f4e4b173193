package com.belroria.blue.cluster_management;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import unnamed.NotificationModeSettings;
import unnamed.StringResolver;

/**
 * Chooses which senders may notify: everyone, people only (no clusters of services), or VIP
 * contacts only. Opened for the people list (EXTRA_IS_HUMAN_LIST) it has the people title.
 * A choice is saved at once.
 */
public class ClusterManagementActivity extends Activity {
    public static final String EXTRA_IS_HUMAN_LIST = "EXTRA_IS_HUMAN_LIST";

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringResolver strings = StringResolver.getInstance();
        boolean humanList = getIntent().getBooleanExtra(EXTRA_IS_HUMAN_LIST, false);
        setTitle(humanList ? strings.getString("people_notifications", R.string.people_notifications)
                : strings.getString("cluster_notifications", R.string.cluster_notifications));

        final NotificationModeSettings.Filter[] filters = NotificationModeSettings.Filter.values();
        String[] labels = new String[filters.length];
        for (int i = 0; i < filters.length; i++) {
            labels[i] = filters[i].name();
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        NotificationModeSettings.Filter current = Blue.getNotificationMode();
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] == current) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Blue.setNotificationMode(filters[position]);
                SharedPreferences.Editor editor = BluePreferences.getPreferences(ClusterManagementActivity.this)
                        .getSharedPreferences().edit();
                Blue.save(editor);
                editor.apply();
            }
        });
        setContentView(listView);
    }
}
