/*
 * Shows a segmented row of radio buttons, one per label in the host activity's intent extras, and
 * swaps a preview image to match the checked button. onCreateView finds the views, tints the group
 * and attaches the listener before creating the buttons, so checking the default button fires
 * onCheckedChanged and shows its image. Button ids equal their indices, which lets the listener
 * index images and buttons directly. Pressing home hands the selected index back as the activity
 * result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class RadioPreviewFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    //ui elements
    public SegmentedGroup radioGroup;
    public ImageView previewImage;
    public TextView footerView;

    public int[] images;
    public String[] labels;

    public List<RadioButton> buttons;

    public int defaultIndex;
    public int selectedIndex;

    public int textColor;
    public int checkedTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.activity_radio_preview, container, false);

        //find views
        bindViews(v);

        //Do some customizations
        applyTint();

        //bind to events
        bindListener();

        //init from intent
        populateButtons(inflater);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity with the selected index under result_key, written into the
        // activity's own launch intent, which is returned as the result data.
        if(item.getItemId() == android.R.id.home){
            Intent data = getActivity().getIntent();
            data.putExtra("result_key", selectedIndex);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //clear previous highlight

        if (selectedIndex >= 0 && buttons.size() > selectedIndex) {
            // Resets the previously selected button to the normal text color before the new one is
            // highlighted.
            buttons.get(selectedIndex).setTextColor(textColor);
        }

        RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
        // Because ids are indices, checkedId 2 shows images[2] and highlights buttons.get(2); a
        // cleared group reports -1 and changes nothing.
        if (checkedRadioButton != null && checkedId > -1) {
            previewImage.setImageResource(images[checkedId ]);
            selectedIndex = checkedId;

            if (selectedIndex >= 0 && buttons.size() > selectedIndex) {
                buttons.get(selectedIndex).setTextColor(checkedTextColor);
            }
        }

    }

    public final void bindListener() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    public final void populateButtons(LayoutInflater inflater) {
        Bundle args = getActivity().getIntent().getExtras();
        images = args.getIntArray("images key");
        labels = args.getStringArray("strings key");
        // defaultIndex must be a valid label index, since the default button is fetched by it;
        // without the extra it is 0, the first button.
        defaultIndex = args.getInt("defeult_index_key", 0);
        textColor = args.getInt("text_color_key");
        checkedTextColor = args.getInt("checked_text_color_key");
        buttons = new ArrayList<>();

        for (int i = 0; i < labels.length; ++i) {
            RadioButton rb  = (RadioButton) inflater.inflate(LayoutIds.radio_btn_item, radioGroup, false);

            buttons.add(rb);
            // the button id is its index
            rb.setId(i);
            // With text_size_key present, its value is applied in sp. Without it, the button's own
            // size, which getTextSize reports in pixels, is reapplied as px and so stays
            // unchanged.
            float textsize = args.getFloat("text_size_key", rb.getTextSize());
            rb.setTextSize(args.containsKey("text_size_key") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, textsize);
            rb.setTextColor(textColor);

            rb.setText(labels[i]);

            radioGroup.addView(rb);
        }
        // Runs once after every button has been added, so the segment backgrounds cover the full
        // row.
        radioGroup.updateBackground();

        //refresh button selection
        if (buttons != null && buttons.size() > 0) {
            //set default color
            RadioButton defaultButton = buttons.get(defaultIndex);
            defaultButton.setTextColor(checkedTextColor);
            // Checking the default fires onCheckedChanged, which sets the preview image and
            // selectedIndex.
            radioGroup.check(defaultButton.getId());
        }

    }

    public final void applyTint() {
        Bundle args = getActivity().getIntent().getExtras();
        // Both colors come from the intent extras and are 0 when absent; the checked text color is
        // passed to the tint alongside the tint color.
        int tintColor = args.getInt("tint_color_key");
        int textCheckedColor = args.getInt("checked_text_color_key");
        radioGroup.setTintColor(tintColor,textCheckedColor);
    }


    public final void bindViews(View v) {
        radioGroup = (SegmentedGroup) v.findViewById(ViewIds.radioGroup);
        previewImage = (ImageView) v.findViewById(ViewIds.myImageView);
        footerView = (TextView) v.findViewById(ViewIds.stickyFooter);

        Bundle args = getActivity().getIntent().getExtras();


        String footerLabel = args.getString("footer_key");
        // The footer is shown only for a non-empty footer_key label. A background color of 0, the
        // default when the extra is missing, keeps the layout's own background.
        if (footerLabel != null && footerLabel.length() > 0) {
            footerView.setText(footerLabel);
            footerView.setVisibility(View.VISIBLE);

            int footBg = args.getInt("footer_bg_color_key", 0);
            if (footBg != 0) {
                footerView.setBackgroundColor(footBg);
            }
        }
    }

}
