/*
 * Shows the stored quick replies in a drag-sortable list, opens ActivityQuickReplyEditReply to add
 * or edit one, and applies whatever comes back. onCreateView loads the list from
 * QuickResponseStorage and hands it to the adapter. After each edit, delete or drag, that same
 * list is changed in place and the adapter is notified. editPosition carries the row being edited
 * from the click or the add action to onActivityResult, with -1 meaning a new reply. Any change
 * sets RESULT_OK on the host activity.
 */
package com.belroria.blue.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity.GenericTabActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentInfo;

import unnamed.QuickReply;
import unnamed.QuickResponseStorage;
import unnamed.ReorderableAdapter;
import unnamed.StringResolver;
import com.mobeta.android.dslv.DragSortController;

public class FragmentDefineQuickReply extends Fragment implements DragSortListView.DropListener {
    /**
     * One request code serves both adding and editing; onActivityResult tells the two apart only
     * through editPosition.
     */
    private static final int REQUEST_EDIT_QUICK_REPLY = 4882;
    // Result code the editor returns when the quick reply was deleted
    static final int RESULT_DELETE = 5000;
    /**
     * Id of the single add item this fragment places in the options menu.
     */
    private static final int MENU_ADD = Menu.FIRST;

    public DragSortListView listView;
    public List<QuickReply> quickResponses;
    public ReorderableAdapter adapter;
    /**
     * drop() makes its list and storage changes while holding this monitor.
     */
    public Object lock = new Object();
    /**
     * Index in quickResponses of the reply sent to the editor, or -1 for a new one. It must be set
     * before each startActivityForResult call and is read when the result arrives.
     */
    public int editPosition;

    /**
     * onCreateView uses this one controller as both the float view manager and the touch listener.
     * Drags start from the view with id drag_handle in each row.
     */
    public static DragSortController createDragController(DragSortListView listView) {
        DragSortController dragSortController = new DragSortController(listView);
        dragSortController.setDragHandleId(R.id.drag_handle);
        dragSortController.setDragHandleId(R.id.drag_handle);
        dragSortController.setSortEnabled(true);
        dragSortController.setRemoveEnabled(true);
        dragSortController.setDragInitMode(0);
        dragSortController.setRemoveMode(1);
        return dragSortController;
    }

    /** The quick replies screen: this page alone in the app's generic fragment host. */
    public static Intent createIntent(Activity activity) {
        String title = StringResolver.getInstance().getString("quick_reply_action", R.string.quick_reply_action);
        ArrayList<FragmentInfo> fragments = new ArrayList<>();
        fragments.add(new FragmentInfo(FragmentDefineQuickReply.class, null, title));
        return GenericTabActivity.createIntent(activity, fragments, title, null, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The label is trimmed before it becomes the title of the menu item.
        String add = StringResolver.getInstance().getString("add_action_content_desc", R.string.add_action_content_desc).trim();
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD) {
            addNewQuickResponse();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_QUICK_REPLY) {
            boolean dataChanged = false;
            if (resultCode == Activity.RESULT_OK) {
                // Expects the extras that ActivityQuickReplyEditReply.saveAndFinish sets; there is
                // no null check on data or extras.
                Bundle extras = data.getExtras();
                QuickReply quickResponse = (QuickReply)extras.getSerializable("QUICK_RESPONSE_ITEM");
                // An edit replaces its row in place with the returned object. A new reply is
                // appended, matching the position addNewQuickResponse gave it, which was the list
                // size at that time.
                if (editPosition > -1) {
                    quickResponses.remove(editPosition);
                    quickResponses.add(editPosition, quickResponse);
                } else {
                    quickResponses.add(quickResponse);
                }
                adapter.notifyDataSetChanged();
                dataChanged = true;
            } else if (resultCode == RESULT_DELETE && editPosition > -1) {
                // Keep at least one quick response
                if (quickResponses.size() == 1) return;
                // The returned intent carries no reply, so the one to delete is found by
                // editPosition. A delete that arrives while editPosition is -1 is ignored, because
                // a new reply has no row.
                QuickReply quickResponse = quickResponses.get(editPosition);
                QuickResponseStorage storage = new QuickResponseStorage(getActivity());
                // getId() returns a long, but the storage delete takes an int, so the id is
                // narrowed here.
                storage.delete((int)quickResponse.getId());
                quickResponses.remove(editPosition);
                adapter.notifyDataSetChanged();
                dataChanged = true;
            }

            if (dataChanged) {
                Activity a = getActivity();
                // getActivity() can be null once the fragment is detached, so the result is then
                // skipped.
                if (a != null) a.setResult(Activity.RESULT_OK);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the inflated layout must itself be a DragSortListView, or this cast fails.
        listView = (DragSortListView)inflater.inflate(R.layout.fragment_define_quick_reply, container, false);
        DragSortController controller = createDragController(listView);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        listView.setDropListener(this);

        QuickResponseStorage storage = new QuickResponseStorage(getActivity());
        // Storage is read every time the view is created, and the result replaces any list already
        // held in memory.
        quickResponses = storage.getAll();
        adapter = new ReorderableAdapter(getActivity(), R.layout.quick_response_list_item, quickResponses, editClickListener);
        listView.setAdapter(adapter);
        return listView;
    }

    public void addNewQuickResponse() {
        QuickReply quickResponse = new QuickReply();
        quickResponse.setText("");
        quickResponse.setId(-1L);
        // The position equals the current count, so a list of 3 gives position 3, the slot after
        // the last row. The id -1 makes the editor hide delete and insert rather than update.
        quickResponse.setPosition(quickResponses.size());
        editPosition = -1;
        Intent newReplyIntent = ActivityQuickReplyEditReply.createIntent(quickResponse, getActivity());
        startActivityForResult(newReplyIntent, REQUEST_EDIT_QUICK_REPLY);
    }

    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QuickReply quickReply = (QuickReply)v.getTag();
            // indexOf matches by the list's equals rule. If nothing matches it returns -1, and the
            // result is then handled as if it were a new reply.
            editPosition = quickResponses.indexOf(quickReply);
            Intent editIntent = ActivityQuickReplyEditReply.createIntent(quickReply, getActivity());
            startActivityForResult(editIntent, REQUEST_EDIT_QUICK_REPLY);
        }
    };

    /**
     * Rewrites the stored positions of shifted rows, after drop has already put quickResponses in
     * its new order and stored the moved item. Moving from 3 to 1 in [A,B,C,D] gives [A,D,B,C] and
     * rewrites indexes 2 and 3 (B, C). Moving from 0 to 2 gives [B,C,A,D] and rewrites indexes 1
     * and 0 (C, B). The up branch covers every row after to, through the end of the list, not only
     * the rows up to from.
     */
    public final void updatePositionsInRange(int from, int to) {
        QuickResponseStorage storage = new QuickResponseStorage(getActivity());
        if (from >= to) {
            // Moved up: store the positions of the items after the new position
            for (int i = to + 1; i < quickResponses.size(); i++) {
                storage.updatePosition(quickResponses.get(i).getId(), i);
            }
        } else {
            // Moved down: store the positions of the items before the new position
            for (int i = to - 1; i >= 0; i--) {
                storage.updatePosition(quickResponses.get(i).getId(), i);
            }
        }
    }

    @Override
    public void drop(int from, int to) {
        synchronized (lock) {
            // Dropping a row back where it started changes nothing and sets no result.
            if (from != to) {
                QuickReply quickReply = quickResponses.get(from);
                QuickResponseStorage storage = new QuickResponseStorage(getActivity());
                storage.updatePosition(quickReply.getId(), to);
                // remove(Object) takes out the first element equal to quickReply, which is then
                // reinserted at to, so the list holds its final order before
                // updatePositionsInRange reads it.
                quickResponses.remove(quickReply);
                quickResponses.add(to, quickReply);
                updatePositionsInRange(from, to);
                adapter.notifyDataSetChanged();
                Activity a = getActivity();
                if (a != null) a.setResult(Activity.RESULT_OK);
            }
        }
    }
}
