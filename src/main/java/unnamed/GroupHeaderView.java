/*
 * Drives a list screen's header. It finds and styles the title, subtitle, count, search box,
 * spinner and logo views inside a supplied header view, and moves the header and its background
 * with the scroll of a ListView. The constructor looks up every child view before applying colors,
 * title, subtitle and count, so the setters rely on those lookups. When a list is given, two
 * placeholder views are inflated for it; computeScrollOffset adds their heights, and setListView
 * removes them from the old list's headers. The context must be an Activity, because inflation and
 * keyboard hiding cast it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

public class GroupHeaderView implements TextView.OnEditorActionListener {
	public View headerView = null;
	public View headerBackgroundView = null;
	/**
	 * Holds the search and count placeholders, in that order. It stays null when the constructor
	 * gets no list.
	 */
	public List<View> headerPlaceholders = null;
	public ImageView logoView = null;
	public EditText searchEdit = null;
	public TextView titleText = null, subtitleText = null;
	public LinearLayout borderLine = null;
	public ImageView arrowImage = null;
	public ListView listView = null;

	public String subtitle;
	public String title;

	public FrameLayout fakeWindow = null;
	// Holds the creating activity; cleared by clearContext().
	public Context context = null;

	public LinearLayout spinnerContainer;
	public LinearLayout spinnerTextContainer;
	public View countContainer;
	public TextView countText;
	public int count;
	public View verticalSeparator;

	/**
	 * Told the text typed in the search box when the user presses Done.
	 */
	public interface SearchListener {
		void onSearch(String text);
	}

	public SearchListener searchListener;
	/**
	 * Holds the most negative translation the header may take: minus the stop-height dimension,
	 * since zeroOffset() adds 0. A 120 px stop gives -120; fakeHeaderMaxOffset gets the same
	 * value.
	 */
	public int headerMaxOffset;

	public int fakeHeaderMaxOffset;
	public String searchText;

	public GroupHeaderView(Context context_, ListView listView, int bgColor, int textColor,
			int count, String title, String subtitle, View headerView2, View headerBackgroundView,
			int headerTextColor) {
		new TypedValue();
		this.listView = listView;
		context = context_;
		this.headerView = headerView2;
		this.headerBackgroundView = headerBackgroundView;
		headerMaxOffset = -context_.getResources()
				.getDimensionPixelSize(R.dimen.fake_grp_header_height_stop) + zeroOffset();
		fakeHeaderMaxOffset = -context.getResources()
				.getDimensionPixelSize(R.dimen.fake_grp_header_height_stop) + zeroOffset();
		// Without a list no placeholders exist, so getPlaceholders() returns null and
		// updateTranslation() does nothing.
		if (listView != null) {
			this.headerPlaceholders = new ArrayList<View>();
			View headerPlaceholderSearch =  ((Activity)context_).getLayoutInflater().inflate(R.layout.group_list_search_header_placeholder, this.listView, false);
			View headerPlaceholderCount =  ((Activity)context_).getLayoutInflater().inflate(R.layout.group_list_header_placeholder, this.listView, false);
			this.headerPlaceholders.add(headerPlaceholderSearch);
			this.headerPlaceholders.add(headerPlaceholderCount);
		}
		fakeWindow = (FrameLayout) this.headerView.findViewById(R.id.group_header_fakeWindow);
		logoView = (ImageView) this.headerView.findViewById(R.id.group_header_imgLogo);
		searchEdit = (EditText) this.headerView.findViewById(R.id.group_header_edSearch);
		titleText = (TextView) this.headerView.findViewById(R.id.group_header_txText);
		subtitleText = (TextView) this.headerView.findViewById(R.id.group_header_txText2);
		borderLine = (LinearLayout) this.headerView.findViewById(R.id.group_header_borderLine);
		countText = (TextView) this.headerView.findViewById(R.id.group_header_txCount);
		spinnerContainer = (LinearLayout) this.headerView.findViewById(R.id.group_header_spinner);
		spinnerTextContainer =
				(LinearLayout) this.headerView.findViewById(R.id.group_header_spinner_text_container);
		countContainer = this.headerView.findViewById(R.id.group_header_count_container);
		verticalSeparator = this.headerView.findViewById(R.id.group_header_vertical_separator);
		arrowImage = (ImageView) this.headerView.findViewById(R.id.header_imgArrow);
		setSpinnerColor(headerTextColor);
		if (UiUtils.isLollipopOrAbove()) {
			int elevation = UiUtils.dpToPx(4);
			spinnerContainer.setElevation(elevation);
		}
		// Light header colors get dark text and decorations
		if(UiUtils.getBrightness(headerTextColor)/255f >= .7){
			// The threshold is 70% of 255, so a brightness of 178.5 or more switches these views
			// to black; the test uses headerTextColor, not bgColor.
			titleText.setTextColor(Color.BLACK);
			subtitleText.setTextColor(Color.BLACK);
			verticalSeparator.setBackgroundColor(Color.BLACK);
			borderLine.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
			arrowImage.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
		}
		searchEdit.setOnEditorActionListener(this);

		// These setters must run after the findViewById calls above, since each one writes to a
		// looked-up view.
		setHeaderBackground(bgColor);
		setTitle(title);
		setSubtitle(subtitle);
		setCount(count);
		setTextColor(textColor);

	}

	public ImageView getLogoView() {
		return logoView;
	}

	public List<View> getPlaceholders() {
		return this.headerPlaceholders;
	}

	/**
	 * Holds the height of the list's first row, measured the first time the list is seen at
	 * position 0; 0 means it has not been measured yet.
	 */
	public int cachedItemHeight = 0;

	/**
	 * Estimates how far the list has scrolled, in pixels, and returns 0 until at least two
	 * children are laid out. Past the top it steps one row back using cachedItemHeight, counts
	 * each earlier position as the first two children's heights, and adds the placeholder heights.
	 * Example: position 3, top -10, cached 100, children 50 and 50, placeholders 40 and 60 gives
	 * position 2, top -110, and a result of 110 + 2*100 + 100 = 410.
	 */
	public final int computeScrollOffset() {
		View firstChild = listView.getChildAt(0);
		View secondChild = listView.getChildAt(1);

		if (firstChild == null || secondChild == null) {
			return 0;
		}

		int firstVisiblePos = listView.getFirstVisiblePosition();
		int firstItemTop = firstChild.getTop();

		if (firstVisiblePos > 0) {
			firstVisiblePos -= 1;
			firstItemTop -= cachedItemHeight;
		} else if (cachedItemHeight == 0) {
			cachedItemHeight = firstChild.getHeight();
		}

		int placeholderHeight = 0;
		if (firstVisiblePos >= 1) {
			for (View ph : this.headerPlaceholders) {
				placeholderHeight += ph.getHeight();
			}
		}

		return -firstItemTop + (firstVisiblePos) * (firstChild.getHeight() + secondChild
				.getHeight()) + placeholderHeight;
	}

	public void clearContext() {
		this.context = null;
	}

	/**
	 * Moves the header and its background up by the scroll offset, but no further than their max
	 * offsets: with a limit of -120, a scroll of 30 gives -30 and a scroll of 410 gives -120.
	 */
	public void updateTranslation() {
		if (this.listView != null) {
			int offset = -computeScrollOffset();
			int headerOffset = Math.max(offset, headerMaxOffset);
			int fakeOffset = Math.max(offset, fakeHeaderMaxOffset);

			headerView.setTranslationY(headerOffset);
			headerBackgroundView.setTranslationY(fakeOffset);
		}
	}

	public void setHeaderBackground(int color) {
		headerBackgroundView.setBackgroundColor(color);
	}

	/**
	 * Shows the badge only for positive counts and caps both the stored and the shown value at 99,
	 * so 150 shows "99". Otherwise the badge is made INVISIBLE, so it keeps its space in the
	 * layout.
	 */
	public void setCount(int count_) {
		count = count_;
		if (count > 0) {
			countContainer.setVisibility(View.VISIBLE);
			if (count > 99) {
				count = 99;
			}
			this.countText.setText(Integer.toString(count));
		} else {
			countContainer.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitle(String _title) {
		title = _title;
		titleText.setText(_title);
	}

	/**
	 * A null or empty subtitle hides the subtitle and border line and shows the vertical separator
	 * instead; the margins of the count and spinner containers are switched to match each of the
	 * two layouts.
	 */
	public void setSubtitle(String subTitle) {
		subtitle = subTitle;

		ViewGroup.MarginLayoutParams params =
				(ViewGroup.MarginLayoutParams) countContainer.getLayoutParams();
		ViewGroup.MarginLayoutParams params2 =
				(ViewGroup.MarginLayoutParams) spinnerContainer.getLayoutParams();
		if (subtitle == null || subtitle.equals("")) {
			subtitleText.setVisibility(View.GONE);
			borderLine.setVisibility(View.GONE);
			verticalSeparator.setVisibility(View.VISIBLE);
			params.leftMargin = UiUtils.dpToPx(0);
			params2.bottomMargin = UiUtils.dpToPx(12);
		} else {
			subtitleText.setVisibility(View.VISIBLE);
			borderLine.setVisibility(View.VISIBLE);
			verticalSeparator.setVisibility(View.GONE);
			subtitleText.setText(subtitle);
			params.leftMargin = UiUtils.dpToPx(5);
			params2.bottomMargin = UiUtils.dpToPx(4);
		}
	}

	/**
	 * The fake window's parent must give it RelativeLayout params, or the cast fails. While the
	 * window is shown the spinner loses its elevation; hiding the window restores the 4 dp set in
	 * the constructor.
	 */
	public void setFakeWindowVisible(boolean isVisible, int color, int width, Animation animation) {
		if (isVisible) {
			fakeWindow.setVisibility(View.VISIBLE);
			if (animation != null) {
				fakeWindow.setAnimation(animation);
			}
			RelativeLayout.LayoutParams params =
					(RelativeLayout.LayoutParams) fakeWindow.getLayoutParams();
			params.width = width;
			fakeWindow.setLayoutParams(params);
			fakeWindow.setBackgroundColor(color);
			if (UiUtils.isLollipopOrAbove()) {
				spinnerContainer.setElevation(0);
			}
		} else {
			fakeWindow.setVisibility(View.GONE);
			if (UiUtils.isLollipopOrAbove()) {
				int elevation = UiUtils.dpToPx(4);
				spinnerContainer.setElevation(elevation);
			}
		}
	}

	/**
	 * Does nothing for the same list. For a new list it removes the old placeholders from the old
	 * list's headers, then inflates a fresh pair against the new list without adding them. Context
	 * must still be set, so call this before clearContext().
	 */
	public void setListView(ListView listView_) {
		if (listView != listView_) {
			if (listView != null && this.headerPlaceholders != null && this.headerPlaceholders
					.size() > 0) {
				for (View ph : this.headerPlaceholders) {
					listView.removeHeaderView(ph);
				}
			}
			listView = listView_;
			headerPlaceholders = new ArrayList<View>();
			View headerPlaceholderSearch =  ((Activity)context).getLayoutInflater().inflate(R.layout.group_list_search_header_placeholder, listView, false);
			View headerPlaceholderCount =  ((Activity)context).getLayoutInflater().inflate(R.layout.group_list_header_placeholder, listView, false);
			headerPlaceholders.add(headerPlaceholderSearch);
			headerPlaceholders.add(headerPlaceholderCount);
		}
	}

	public void setSpinnerClickListener(View.OnClickListener onClickListener) {
		this.spinnerContainer.setOnClickListener(onClickListener);
	}

	public void setLogoClickListener(View.OnClickListener onClickListener) {
		if (logoView != null) {
			logoView.setOnClickListener(onClickListener);
		}
	}

	/**
	 * With a layered background of two or more layers only the second layer is tinted; a single
	 * drawable is tinted whole, and a missing background is replaced by a plain color.
	 */
	public void setSpinnerColor(int color) {
		Drawable drawable = spinnerContainer.getBackground();
		if (drawable != null) {
			if (drawable instanceof LayerDrawable) {
				LayerDrawable layerDrawable = (LayerDrawable) drawable;
				if (layerDrawable.getNumberOfLayers() > 1) {
					drawable = layerDrawable.getDrawable(1);
				}
			}
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		} else {
			spinnerContainer.setBackgroundColor(color);
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		if (i == EditorInfo.IME_ACTION_DONE) {
			searchText = searchEdit.getText().toString();
			if (searchListener != null) {
				searchListener.onSearch(searchText);
			}
			UiUtils.hideKeyboard((Activity) context);
			return true;
		} else {
			return false;
		}
	}

	public final int zeroOffset() {
		return 0;
	}

	public void setTextColor(int color) {
		searchEdit.setTextColor(color);
		searchEdit.setHintTextColor(color);
	}
}
