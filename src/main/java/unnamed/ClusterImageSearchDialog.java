/*
 * Shows a title-less, transparent-backed dialog that previews a URL from image search. Tapping the
 * image reports the URL to the hosting context's Callback and closes the dialog. Tapping the URL
 * text opens it in an outside viewer.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

public class ClusterImageSearchDialog extends Dialog implements View.OnClickListener {
    public String url;
    public TextView urlText;
    public ImageView imageView;
    public Context context;

    public interface Callback {
        void onUrlSelected(String url);
    }

    public ClusterImageSearchDialog(Context context, final String url) {
        super(context);
        this.context = context;
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.cluster_image_search_preview_dialog);

        this.url = url;
        // Views are looked up and wired only after the layout has been set and the dialog shown.
        this.show();
        urlText = findViewById(R.id.dial_txUrl);
        urlText.setOnClickListener(this);
        imageView = findViewById(R.id.dial_img);
        imageView.setOnClickListener(this);
        urlText.setText(url);

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // This needs the Context passed to the constructor to implement Callback, otherwise
            // the cast throws ClassCastException.
            case R.id.dial_img:
                ((Callback)context).onUrlSelected(url);
                this.dismiss();
                break;
            case R.id.dial_txUrl:
                // Launches an ACTION_VIEW intent for the parsed URL and leaves the dialog open,
                // unlike the image branch.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
                break;
        }
    }
}
