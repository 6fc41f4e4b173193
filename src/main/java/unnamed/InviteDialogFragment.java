/*
 * Builds a dialog fragment whose title, text, image and button labels travel in its arguments
 * Bundle and are copied into views inflated in onCreateView. The upper and lower buttons call the
 * listener and then dismiss the dialog; the tip text calls the listener without dismissing. The
 * listener may be unset, so every click checks it for null before use.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

/**
 * creates invitation dialog from fragment
 */
public class InviteDialogFragment extends BaseDialogFragment
{
	/**
	 * View references are filled by onCreateView just before populateViews runs, and stay null
	 * until then.
	 */
	public TextView titleView;
	public TextView textView;
	public ImageView imageView;
	public TextView acceptButton;
	public TextView denyButton;
	public TextView tosView;
	public InviteDialogListener listener;

	/**
	 * Creates the dialog with its texts, image and listener stored as arguments.
	 */
	public static InviteDialogFragment newInstance(int image, String title, String message, InviteDialogListener callback, String upperButtonText, String lowerButtonText, String lowerTipInfoText) {
		InviteDialogFragment dialogFragment = new InviteDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("text", message);
		args.putInt("image", image);
		args.putString("upper_btn_text", upperButtonText);
		args.putString("lower_btn_text", lowerButtonText);
		args.putString("lower_tip_info_text", lowerTipInfoText);

		dialogFragment.setArguments(args);
		// The texts go into the arguments Bundle, but the listener is kept only in a field; onAttach
		// takes it back from the host when the system re-creates the dialog.
		dialogFragment.setListener(callback);
		return dialogFragment;
	}

	public final void populateViews() {

		Bundle args = getArguments();
		// newInstance always stores every key, so these containsKey checks pass even when the
		// stored string is null.
		if(args.containsKey("title"))
			titleView.setText(args.getString("title"));

		if(args.containsKey("text"))
			textView.setText(args.getString("text"));

		if(args.containsKey("image"))
			imageView.setImageResource(args.getInt("image"));

		if(args.containsKey("upper_btn_text"))
			acceptButton.setText(args.getString("upper_btn_text"));

		// The lower button and the tip text are hidden, not left blank, when their string is null.
		if(args.getString("lower_btn_text") != null)
			denyButton.setText(args.getString("lower_btn_text"));
		else
			denyButton.setVisibility(View.GONE);

		if(args.getString("lower_tip_info_text") != null)
			tosView.setText(args.getString("lower_tip_info_text"));
		else
			tosView.setVisibility(View.GONE);

		// The fragment is captured so the anonymous click listeners can hand it to the callbacks.
		final InviteDialogFragment fragment = this;

		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (listener != null)
					listener.onUpperClick(fragment);
				// dismiss runs whether or not a listener is set.
				dismiss();
			}
		});

		denyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (listener != null)
					listener.onLowerClick(fragment);
				dismiss();
			}
		});

		tosView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the two buttons, this click leaves the dialog open.
				if (listener != null)
					listener.onLowerAltClick(fragment);
			}
		});

	}

	/**
	 * Callbacks for the three clickable views, each given the dialog that was clicked.
	 */
	public interface InviteDialogListener {
		void onUpperClick(BaseDialogFragment dialog);
		void onLowerClick(BaseDialogFragment dialog);
		void onLowerAltClick(BaseDialogFragment dialog);
	}
	/**
	 * Sets InviteDialogListener in fragment
	 */
	public final void setListener(InviteDialogListener inviteDialogListener) {
		this.listener = inviteDialogListener;
		
	}

	/**
	 * A dialog that the system re-creates has lost its listener; the target fragment or the
	 * activity takes its place when it implements InviteDialogListener.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A listener already set through newInstance is kept. Otherwise the target fragment is
		// preferred over the activity.
		if (listener == null && getTargetFragment() instanceof InviteDialogListener)
			listener = (InviteDialogListener) getTargetFragment();
		else if (listener == null && context instanceof InviteDialogListener)
			listener = (InviteDialogListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The six views must be looked up before populateViews, which uses all of them.
		View view = inflater.inflate(R.layout.dm5_invite_dialog, container, false);

		titleView = (TextView) view.findViewById(R.id.dg_title);
		textView = (TextView) view.findViewById(R.id.dg_text);
		imageView = (ImageView) view.findViewById(R.id.dg_image);
		acceptButton = (TextView) view.findViewById(R.id.dg_accept);
		denyButton = (TextView) view.findViewById(R.id.dg_deny);
		tosView = (TextView) view.findViewById(R.id.dg_tos);

		populateViews();

		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Touches outside the dialog no longer dismiss it.
		getDialog().setCanceledOnTouchOutside(false);
		super.onViewCreated(view, savedInstanceState);
	}
}
