/*
 * Builds a cancelable dialog with an image, a title and accept and deny buttons, all styled from
 * values that newInstance stores in the fragment arguments. onCreateView inflates the layout,
 * makes the window background transparent and calls populateViews, which reads those arguments
 * back and wires each button. A tap disables that button, then after a delay calls onAccept or
 * onDeny on the listener and dismisses through dismissWithResult. The listener comes from
 * newInstance, or from onAttach when it is still null.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialog with an image, a title and accept/deny buttons, configured through its arguments.
 */

public class InitialDialogFragment extends BaseDialogFragment {

    public View dialogView;
    public static final String TAG = InitialDialogFragment.class.getSimpleName();
    public ImageView imageView;
    public ConfirmationListener listener;

    /**
     * Static accessor used by the click runnables; it reads the field when the runnable runs, so a
     * listener set after the tap is still the one called.
     */
    public static ConfirmationListener getListener(InitialDialogFragment initialDialogFragment) {
        return initialDialogFragment.listener;
    }

    /**
     * Every display value goes into the arguments. The listener is kept only in a field, not in
     * the arguments; onAttach takes it back from the host when the system re-creates the dialog.
     */
    public static InitialDialogFragment newInstance(final int acceptColor, final int denyColor,
                                                    final int textColorAccept, final int textColorDeny,
                                                    final int backgroundColor, final String title,
                                                    final int titleColor, final String textAccept,
                                                    final String textDeny, final int titleSize, final int drawableResId,
                                                    final ConfirmationListener callback) {
        Bundle args = new Bundle();
        args.putString("string_accept", textAccept);
        args.putString("string_deny", textDeny);
        args.putString("title", title);
        args.putInt("title_color", titleColor);
        args.putInt("color_accept", acceptColor);
        args.putInt("color_deny", denyColor);
        args.putInt("color_text_accept", textColorAccept);
        args.putInt("color_text_deny", textColorDeny);
        args.putInt("drawable_res", drawableResId);
        args.putInt("title_size", titleSize);
        args.putInt("card_color", backgroundColor);
        InitialDialogFragment dialog = new InitialDialogFragment();
        dialog.setArguments(args);
        dialog.setListener(callback);
        return dialog;
    }

    /**
     * Must run after dialogView is inflated, since every lookup goes through it; throws when no
     * arguments were set, for example when the fragment was constructed directly instead of
     * through newInstance.
     */
    public final void populateViews() {
        Bundle args = getArguments();
        if (args == null){
            throw new IllegalArgumentException("InitialDialog needs to have arguments!");
        }
        imageView = dialogView.findViewById(ViewIds.idg_image);
        // -1 means "not supplied": getInt returns it when the key is missing, and newInstance
        // always stores a value, so passing -1 as drawableResId keeps the layout's own image.
        int imageId = args.getInt("drawable_res", -1);
        if (imageId != -1) {
            imageView.setImageResource(imageId);
        }

        // Same sentinel for the card color, so the int -1, which is opaque white as an ARGB color,
        // leaves the card's layout color in place.
        int cardColor = args.getInt("card_color", -1);
        if (cardColor != -1) {
            CardView cardView = dialogView.findViewById(ViewIds.idg_card);
            cardView.setCardBackgroundColor(cardColor);
        }

        // The image area takes the accept color as its background, matching the accept button.
        dialogView.findViewById(ViewIds.idg_image).setBackgroundColor(args.getInt("color_accept"));

        TextView title = dialogView.findViewById(ViewIds.idg_title);
        title.setText(args.getString("title"));
        // The one-argument setTextSize treats the value as scaled pixels (sp).
        title.setTextSize(args.getInt("title_size"));
        title.setTextColor(args.getInt("title_color"));

        dialogView.findViewById(ViewIds.idg_accept_background).setBackgroundColor(args.getInt("color_accept"));
        TextView acceptText = dialogView.findViewById(ViewIds.idg_accept);
        acceptText.setText(args.getString("string_accept"));
        acceptText.setTextColor(args.getInt("color_text_accept"));
        acceptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling the view first keeps a second tap from scheduling a second callback
                // and dismiss.
                v.setEnabled(false);
                // The Handler is bound to the clicking thread's Looper. The listener call and
                // dismiss run 250 ms after the tap, when the screen may have saved its state.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getListener(InitialDialogFragment.this) != null) {
                            getListener(InitialDialogFragment.this).onAccept();
                        }
                        dismissWithResult();
                    }
                }, 250);
            }
        });


        dialogView.findViewById(ViewIds.idg_deny_background).setBackgroundColor(args.getInt("color_deny"));
        TextView denyText = dialogView.findViewById(ViewIds.idg_deny);
        denyText.setText(args.getString("string_deny"));
        denyText.setTextColor(args.getInt("color_text_deny"));
        denyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Mirrors the accept handler, but calls onDeny.
                v.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getListener(InitialDialogFragment.this) != null) {
                            getListener(InitialDialogFragment.this).onDeny();
                        }
                        dismissWithResult();
                    }
                }, 250);
            }
        });
    }


    public final void setListener(ConfirmationListener listener) {
        this.listener = listener;
    }

    /**
     * A dialog that the system re-creates has lost its listener; the target fragment or the
     * activity takes its place when it implements ConfirmationListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && getTargetFragment() instanceof ConfirmationListener) {
            listener = (ConfirmationListener) getTargetFragment();
        } else if (listener == null && context instanceof ConfirmationListener) {
            listener = (ConfirmationListener) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        dialogView = inflater.inflate(LayoutIds.initial_dialog, container, false);
        // Cancelable means a back press or an outside touch closes the dialog without calling
        // either listener method.
        setCancelable(true);
        Window window = getDialog().getWindow();
        if (window != null) {
            // The transparent window background lets the card layout's own shape and color show
            // instead of the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        populateViews();
        return dialogView;
    }

    @Override
    public void onDestroyView() {
        // Clear the dismiss message before the view is destroyed
        Dialog d = getDialog();
        if (d != null && isCancelable()) {
            d.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Callback pair for the two buttons; each runs on the thread whose Looper backs the click's
     * Handler, after the 250 ms delay.
     */
    public interface ConfirmationListener {
        void onAccept();
        void onDeny();
    }
}
