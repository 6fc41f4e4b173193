package com.views;

import static org.junit.Assert.assertEquals;

import com.belroria.blue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichTextEditorAlphaTest {
    @Test
    public void opensTheSignatureEditor() {
        RichTextEditorAlpha activity = Robolectric.buildActivity(RichTextEditorAlpha.class).setup().get();
        assertEquals(activity.getString(R.string.settings_custom_signature), activity.getSupportActionBar().getTitle().toString());
    }
}
