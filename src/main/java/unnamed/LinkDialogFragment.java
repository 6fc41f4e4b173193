/*
 * Dialog for entering a link's URL and text. It pre-fills both fields from the arguments set by
 * newInstance and posts each outcome on the default EventBus as a LinkResult tagged with this
 * fragment's tag. The positive button posts the encoded URL with the text, the negative button
 * posts a null link, and the neutral remove button posts the URL decoded at opening with removed
 * set. onCancel posts a null link with removed set. The host Activity is held through a
 * SoftReference that onAttach sets and onDetach clears.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import org.apache.commons.httpclient.URIException;
import org.greenrobot.eventbus.EventBus;
import org.apache.commons.httpclient.util.URIUtil;
import com.belroria.blue.R;

public class LinkDialogFragment extends DialogFragment
{
	public SoftReference<Activity> activity;
	
	static {
		new LongHolder(3L);
	}
	
	public static LinkDialogFragment newInstance(final String text, final String s) {
		final LinkDialogFragment linkDialogFragment = new LinkDialogFragment();
		final Bundle arguments = new Bundle();
		arguments.putString("linkText", text);
		arguments.putString("url", s);
		linkDialogFragment.setArguments(arguments);
		return linkDialogFragment;
	}
	
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.activity = new SoftReference<Activity>(activity);
	}
	
	@SuppressLint({ "InflateParams" })
	public final Dialog onCreateDialog(final Bundle bundle) {
		// Needs onAttach to have run, as the activity reference is read here and again for the
		// builder.
		final View inflate = LayoutInflater.from(this.activity.get()).inflate(LayoutIds2.rte_link, null);
		final Bundle arguments = this.getArguments();
		final String string = arguments.getString("url");
		String decode = null;
		resolveUrl: {
			if (string != null && !string.isEmpty()) {
				try {
					decode = URIUtil.decode(string);
					break resolveUrl;
				}
				catch (URIException ex) {
					decode = "http://";
					break resolveUrl;
				}
			}
			decode = "http://";
		}
		final EditText editText = (EditText) inflate.findViewById(ViewIds.linkURL);
		if (decode != null) {
			editText.setText((CharSequence) decode);
		}
		final String string2 = arguments.getString("linkText");
		final TextView textView = (TextView) inflate.findViewById(ViewIds.linkText);
		if (string2 != null) {
			textView.setText((CharSequence) string2);
		}
		// Moves the cursor to the end of the URL; any failure here is ignored.
		try {
			editText.setSelection(editText.getText().length());
		}
		catch (Exception ex2) {}
		final StyledDialog.Builder builder = new StyledDialog.Builder(this.activity.get());
		builder.title(R.string.rte_create_a_link);
		builder.customView(inflate);
		// With autoDismiss off, the dialog stays open after a button press unless the callback
		// dismisses it; of the three handlers only onPositive does so.
		builder.autoDismiss(false);
		builder.cancelable(false);
		builder.positiveText(17039370);
		builder.negativeText(17039360);
		// Captured at opening, so the neutral button reports the URL as first decoded, not as
		// edited.
		final String url = decode;
		builder.callback(new StyledDialog.ButtonCallback() {
			@Override
			public void onNeutral(final StyledDialog dialog) {
				EventBus.getDefault().post(new LinkResult(LinkDialogFragment.this, new Link(null, url), true));
			}
			
			@Override
			public void onNegative(final StyledDialog dialog) {
				EventBus.getDefault().post(new LinkResult(LinkDialogFragment.this, null, false));
			}
			
			@Override
			public void onPositive(final StyledDialog dialog) {
				String trim;
				try {
					// The trimmed URL is query-encoded, and the trimmed raw text is used if
					// encoding fails; an empty text field makes the link text that same URL.
					trim = URIUtil.encodeQuery(editText.getText().toString().trim());
				}
				catch (URIException ex) {
					trim = editText.getText().toString().trim();
				}
				final String text = textView.getText().toString();
				String s;
				if (text.length() == 0) {
					s = trim;
				}
				else {
					s = text;
				}
				EventBus.getDefault().post(new LinkResult(LinkDialogFragment.this, new Link(s, trim), false));
				try {
					dialog.dismiss();
				}
				catch (Exception ex2) {}
			}
		});
		// Only null is checked, so an empty URL argument still gets the remove button.
		if (string != null) {
			builder.neutralText(R.string.rte_remove_action);
		}
		return builder.build();
	}
	
	public final void onDetach() {
		super.onDetach();
		this.activity = null;
	}
	
	public void onCancel(final DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
		EventBus.getDefault().post(new LinkResult(this, null, true));
	}
	
	public static class Link
	{
		public final String text;
		public final String url;
		
		Link(final String text, final String url) {
			this.text = text;
			this.url = url;
		}
		
		public String getText() {
			return this.text;
		}
		
		public String getUrl() {
			return this.url;
		}
		
		/**
		 * True only when url and text are both non-null and non-empty.
		 */
		public boolean isValid() {
			return this.url != null && this.url.length() > 0 && this.text != null && this.text.length() > 0;
		}
	}
	
	public static class LinkResult
	{
		public final String tag;
		public final Link link;
		/**
		 * True for the remove button and for onCancel, false for the positive and negative
		 * buttons.
		 */
		public final boolean removed;
		
		/**
		 * Keeps only the fragment's tag, not the fragment itself.
		 */
		public LinkResult(final Fragment fragment, final Link link, final boolean removed) {
			this.tag = fragment.getTag();
			this.link = link;
			this.removed = removed;
		}
		
		public String getTag() {
			return this.tag;
		}
		
		public Link getLink() {
			return this.link;
		}
		
		public boolean isRemoved() {
			return this.removed;
		}
	}
}
