package com.belroria.blue.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.belroria.blue.R;

import org.json.JSONObject;

/**
 * The tag editor page. It starts with the tags of the "tags" extra (a JSON array of tags) and
 * returns the edited array under "tags"; a "single_view" extra is passed back as it came.
 */
public class AddTagsComponent extends ComponentActivity {
    public static final String PAGE_NAME = "add_tags";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_SINGLE_VIEW = "single_view";

    /** What the page calls. */
    public class JsBridge {
        /** The tags the editor started with. */
        @JavascriptInterface
        public String getTags() {
            String tags = getIntent().getStringExtra(EXTRA_TAGS);
            return tags != null ? tags : "[]";
        }

        /** The user confirmed: the edited tags go back to the caller. */
        @JavascriptInterface
        public void onTagsSelected(final String tagsJson) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deliverTags(tagsJson);
                }
            });
        }

        @JavascriptInterface
        public void onBack(String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    public void deliverTags(String tagsJson) {
        Intent data = new Intent();
        data.putExtra(EXTRA_TAGS, tagsJson);
        if (getIntent().hasExtra(EXTRA_SINGLE_VIEW)) {
            data.putExtra(EXTRA_SINGLE_VIEW, getIntent().getBooleanExtra(EXTRA_SINGLE_VIEW, true));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initWebPage(PAGE_NAME, "window.initTags && window.initTags(" + JSONObject.quote(currentTags()) + ")",
                "leftHeaderClick", new JsBridge(), R.layout.web_view_page);
        super.onCreate(savedInstanceState);
        setupWebView();
    }

    public String currentTags() {
        String tags = getIntent().getStringExtra(EXTRA_TAGS);
        return tags != null ? tags : "[]";
    }
}
