/*
 * Shows one page of a what's-new sequence as a single image. newInstance packs an AccountSummary
 * and a WhatsNewCallback into the fragment arguments, and onCreateView reads both back to choose
 * the image and to make the whole page tappable.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belroria.blue.activity.UpgradeActivity;

public class WhatsNewFragment extends Fragment {


    /**
     * Both objects are stored in the arguments Bundle as Serializable values under "OBJ" and
     * "INTERFACE", so onCreateView can read them back, including after the platform recreates the
     * fragment.
     */
    public static WhatsNewFragment newInstance(AccountSummary accountSummary, WhatsNewCallback callback) {
        Bundle args = new Bundle();
        args.putSerializable("OBJ", accountSummary);
        args.putSerializable("INTERFACE", callback);
        WhatsNewFragment fragment = new WhatsNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AccountSummary model = (AccountSummary) getArguments().getSerializable("OBJ");
        WhatsNewCallback callback = (WhatsNewCallback) getArguments().getSerializable("INTERFACE");

        View result = inflater.inflate(LayoutIds.whats_new_fragment, container, false);

        ImageView image = (ImageView) result.findViewById(ViewIds2.image);
        // The callback, not the model, decides which of the model's two image resources is shown.
        if (callback.useAlternateImage()) {
            image.setImageResource(model.getAlternateImageRes());
        } else {
            image.setImageResource(model.getImageRes());
        }

        // A tap closes the page, as done does on the onboarding pages.
        result.setOnClickListener(v -> {
            // Hosts other than UpgradeActivity ignore the tap.
            if (getActivity() instanceof UpgradeActivity) {
                ((UpgradeActivity) getActivity()).finishOnboarding();
            }
        });
        return result;
    }
}
