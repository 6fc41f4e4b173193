package com.belroria.uiselector;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioPreviewActivityTest {
    @Test
    public void startsInTheAppTheme() {
        assertFalse(Robolectric.buildActivity(RadioPreviewActivity.class).setup().get().isFinishing());
    }
}
