/*
 * Feeds font names to a spinner-style widget. getView returns a hidden row and records the
 * requested position as selectedPosition. getDropDownView builds a visible row for each font,
 * drawn in that font when useTypeface is set, and highlights the row that matches
 * selectedPosition. The highlight therefore depends on getView having been called for the current
 * selection.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.blue.R;

public class FontListAdapter extends BaseAdapter {
    public Activity activity;
    public String[] fonts;
    public int selectedPosition;
    public boolean useTypeface;

    public FontListAdapter(String[] fonts, Activity activity, boolean useTypeface) {
        this.activity = activity;
        this.fonts = fonts;
        this.useTypeface = useTypeface;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.fonts.length;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.fonts[position];
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return 0L;
    }

    @Override // android.widget.BaseAdapter, android.widget.SpinnerAdapter
    public View getDropDownView(int i, View view, ViewGroup parent) {
        // A fresh row is inflated on every call; the recycled view passed in is ignored.
        View rowView = this.activity.getLayoutInflater().inflate(R.layout.rich_signature_font, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.row_font_rich_text);
        textView.setText(this.fonts[i]);
        try {
            if (this.useTypeface) {
                // The font is looked up by list index. If loading throws, a toast is shown and the
                // row keeps its default typeface.
                textView.setTypeface(FontLoader.createTypeface(this.activity, i));
            }
        } catch (Exception e) {
            UiUtils.makeToast(this.activity, "Cant't find font", false).show();
        }
        if (i == this.selectedPosition) {
            rowView.setBackgroundColor(this.activity.getResources().getColor(R.color.blue_main_color));
        }
        return rowView;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = this.activity.getLayoutInflater().inflate(R.layout.rich_signature_font, parent, false);
        v.setVisibility(View.GONE);
        this.selectedPosition = position;
        return v;
    }
}
