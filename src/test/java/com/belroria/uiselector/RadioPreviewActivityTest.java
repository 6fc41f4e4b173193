package com.belroria.uiselector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belroria.blue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RadioPreviewFragment;

@RunWith(RobolectricTestRunner.class)
public class RadioPreviewActivityTest {
    @Test
    public void pickerAnswersTheIndexPicked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadioPreviewActivity.class)
                .putExtra("images key", new int[] {R.drawable.icon, R.drawable.ic_compose_tab, R.drawable.icon})
                .putExtra("strings key", new String[] {"Small", "Medium", "Large"})
                .putExtra("defeult_index_key", 1);
        RadioPreviewActivity activity = Robolectric.buildActivity(RadioPreviewActivity.class, intent).setup().get();
        RadioPreviewFragment picker = (RadioPreviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        assertEquals(1, picker.radioGroup.getCheckedRadioButtonId());
        assertEquals("Large", picker.buttons.get(2).getText().toString());

        picker.buttons.get(2).performClick();
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("result_key", -1));
    }
}
