package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.belroria.blue.Blue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.SelectSwipeActionsFragment;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuReorderActivityTest {
    private final List<Blue.SwipeMenuAction> emailActions = new ArrayList<>(Blue.getEmailActions());

    @After
    public void restoreDefaults() {
        Blue.setLeftSwipeActions(Arrays.asList(Blue.SwipeMenuAction.READ, Blue.SwipeMenuAction.LATER_DEFAULT));
        Blue.setEmailActions(emailActions);
    }

    @Test
    public void anAddedLeftSwipeActionIsSaved() {
        ActivityController<SwipeMenuReorderActivity> controller = Robolectric.buildActivity(SwipeMenuReorderActivity.class).setup();
        SelectSwipeActionsFragment left = (SelectSwipeActionsFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(SwipeMenuReorderActivity.SwipeBtnMode.LEFT_SWIPE, left.swipeMode);
        assertEquals(Blue.getLeftSwipeActions(), left.selectedActions);

        int star = Blue.SwipeMenuAction.STAR.ordinal();
        View row = left.availableAdapter.getView(star, null, left.availableListView);
        row.findViewById(com.belroria.blue.R.id.available_actions_add).performClick();
        controller.pause();

        assertEquals(Arrays.asList(Blue.SwipeMenuAction.READ, Blue.SwipeMenuAction.LATER_DEFAULT, Blue.SwipeMenuAction.STAR),
                Blue.getLeftSwipeActions());
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
        assertEquals("0,11,3", stored.getString("leftSwipeActions", ""));
    }

    @Test
    public void storedEmailActionsOverTheLimitAreCutToIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwipeMenuReorderActivity.class)
                .putExtra(SwipeMenuReorderActivity.EXTRA_MENU_TYPE, SwipeMenuReorderActivity.MenuType.EMAIL);
        ActivityController<SwipeMenuReorderActivity> controller = Robolectric.buildActivity(SwipeMenuReorderActivity.class, intent).setup();
        SelectSwipeActionsFragment email = (SelectSwipeActionsFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(SwipeMenuReorderActivity.SwipeBtnMode.EMAIL, email.swipeMode);

        assertEquals(SelectSwipeActionsFragment.EMAIL_MAX_ACTIONS, email.dragListView.getAdapter().getCount());
        controller.pause();
        assertEquals(emailActions.subList(0, SelectSwipeActionsFragment.EMAIL_MAX_ACTIONS), Blue.getEmailActions());
    }
}
