/*
 * Shows the rich text editor layout as a screen titled with the custom signature string, which is
 * looked up by key with a bundled resource as fallback.
 */
package com.views;

import android.os.Bundle;

import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;

import unnamed.StringResolver;
import unnamed.UiUtils;

public class RichTextEditorAlpha extends BlueActivity {
    public static final String TAG = RichTextEditorAlpha.class.getSimpleName();

    static {
        String textAsHtmlKey = TAG + "text_as_html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same title is applied twice: once before super.onCreate, and again through UiUtils
        // after the layout is set.
        setTitle(StringResolver.getInstance().getString("settings_custom_signature", R.string.settings_custom_signature));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rich_text_editor);

        UiUtils.setActivityTitle(this, StringResolver.getInstance().getString("settings_custom_signature", R.string.settings_custom_signature));
    }

}
