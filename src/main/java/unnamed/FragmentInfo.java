package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * args is transient (a Bundle is not serializable): GenericActivity carries each fragment's
 * arguments in its intent beside the list and puts them back.
 */
public class FragmentInfo implements Serializable {
    public Class<? extends Fragment> fragmentClass;
    public transient Bundle args;
    public String title;

    public FragmentInfo(Class<? extends Fragment> clzz, Bundle arguments, String title) {
        fragmentClass = clzz;
        args = arguments;
        this.title = title;
    }

    public Bundle getArguments() {
        return args;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public String getTitle() {
        return title;
    }

    public void setArguments(Bundle arguments) {
        this.args = arguments;
    }
}
