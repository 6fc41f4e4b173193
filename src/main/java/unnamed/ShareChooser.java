package unnamed;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the app a text is sent to: the apps that take shared text, the popular ones
 * first, and a last entry that opens the system's own chooser.
 */
public class ShareChooser extends DialogFragment {

    public static final String TAG = "ShareChooser";

    public interface Callback {
        void onAppPicked(String packageName, String appName);

        void onMoreActionSelected();

        void onShown();
    }

    public String body;
    public String title;
    public String moreActionTitle;
    public int moreActionIcon;
    public String[] popularPackages;
    public Callback callback;

    public static ShareChooser create(String body, String title, String moreActionTitle, int moreActionIcon, String[] popularPackages) {
        ShareChooser chooser = new ShareChooser();
        chooser.body = body;
        chooser.title = title;
        chooser.moreActionTitle = moreActionTitle;
        chooser.moreActionIcon = moreActionIcon;
        chooser.popularPackages = popularPackages;
        return chooser;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            body = savedInstanceState.getString("body");
            title = savedInstanceState.getString("title");
            moreActionTitle = savedInstanceState.getString("moreActionTitle");
            moreActionIcon = savedInstanceState.getInt("moreActionIcon");
            popularPackages = savedInstanceState.getStringArray("popularPackages");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("body", body);
        outState.putString("title", title);
        outState.putString("moreActionTitle", moreActionTitle);
        outState.putInt("moreActionIcon", moreActionIcon);
        outState.putStringArray("popularPackages", popularPackages);
    }

    public Intent buildSendIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * The apps that take shared text. An entry of popularPackages names a package or an
     * activity; the apps it matches come first, in the order given.
     */
    public List<ResolveInfo> findTargets(PackageManager pm) {
        List<ResolveInfo> all = pm.queryIntentActivities(buildSendIntent(), 0);
        List<ResolveInfo> popular = new ArrayList<ResolveInfo>();
        List<ResolveInfo> others = new ArrayList<ResolveInfo>(all);
        if (popularPackages != null) {
            for (String name : popularPackages) {
                for (ResolveInfo info : all) {
                    if (others.contains(info) && (name.equals(info.activityInfo.packageName) || name.equals(info.activityInfo.name))) {
                        popular.add(info);
                        others.remove(info);
                    }
                }
            }
        }
        popular.addAll(others);
        return popular;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> targets = findTargets(pm);
        final List<String> labels = new ArrayList<String>();
        for (ResolveInfo info : targets) {
            labels.add(String.valueOf(info.loadLabel(pm)));
        }
        labels.add(moreActionTitle);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, android.R.id.text1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int size = UiUtils.dpToPx(32.0F);
                android.graphics.drawable.Drawable icon = position < targets.size()
                        ? targets.get(position).loadIcon(pm)
                        : (moreActionIcon != 0 ? getContext().getResources().getDrawable(moreActionIcon) : null);
                if (icon != null) {
                    icon.setBounds(0, 0, size, size);
                }
                view.setCompoundDrawables(icon, null, null, null);
                view.setCompoundDrawablePadding(UiUtils.dpToPx(12.0F));
                return view;
            }
        };

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setAdapter(adapter, (dialog, which) -> {
                    if (which < targets.size()) {
                        ResolveInfo info = targets.get(which);
                        Intent intent = buildSendIntent();
                        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        if (callback != null) {
                            callback.onAppPicked(info.activityInfo.packageName, labels.get(which));
                        }
                        startActivity(intent);
                    } else {
                        if (callback != null) {
                            callback.onMoreActionSelected();
                        }
                        startActivity(Intent.createChooser(buildSendIntent(), title));
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (callback != null) {
            callback.onShown();
        }
    }
}
