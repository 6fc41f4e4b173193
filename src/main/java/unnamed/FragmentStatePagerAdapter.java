/*
 * PagerAdapter that keeps one Fragment per page position in a sparse array and hands out the live
 * fragment when the page is already up. instantiateItem and destroyItem add and remove fragments
 * in one FragmentTransaction, which either of them opens and which finishUpdate commits. A
 * destroyed page's instance state is kept by position, so a later getItem fragment for that
 * position starts from it. Only the primary page shows its menu items. saveState and restoreState
 * carry the saved states and the live fragments across recreation of the host.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.blue.Blue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;
    /**
     * Shared by every add and remove until finishUpdate commits it and sets it back to null.
     */
    public FragmentTransaction currentTransaction = null;
    /**
     * When false, no state is kept for destroyed pages, and saveState stores only the live
     * fragments.
     */
    public final boolean saveEnabled;

    /**
     * Indexed by page position, with gaps holding null; destroyItem and restoreState fill it.
     */
    public final ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Live fragments keyed by page position; notifyDataSetChanged rebuilds the keys.
     */
    public SparseArrayCompat<Fragment> fragments = new SparseArrayCompat<Fragment>();
    /**
     * Kept so that setPrimaryItem toggles menus only when the primary page changes.
     */
    public Fragment currentPrimary = null;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this(fragmentManager, true);
    }

    public FragmentStatePagerAdapter(FragmentManager fragmentManager, boolean saveEnabled) {
        this.fragmentManager = fragmentManager;
        this.saveEnabled = saveEnabled;
    }

    /**
     * Must return a new fragment; it is called only when no live fragment exists at the position.
     */
    public abstract Fragment getItem(int position);

    /**
     * Returns null when the page is not currently instantiated.
     */
    public Fragment getExistingItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);

        if (null != fragment) {
            return fragment;
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        fragment = getItem(position);

        // The saved state is set before the fragment is added, since setInitialSavedState is only
        // allowed on a fragment that is not yet added.
        if (saveEnabled && savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // New pages start with their menus hidden until setPrimaryItem shows the current one.
        if (fragment != currentPrimary) {
            setFragmentPrimary(fragment, false);
        }

        fragments.put(position, fragment);
        currentTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Pads with nulls so position becomes a valid index: with 2 states and position 4, three
        // nulls are added before the set.
        if (saveEnabled) {
            while (savedStates.size() <= position) {
                savedStates.add(null);
            }

            // If saving fails, the error goes to Blue.notifyException and the slot keeps whatever
            // it held before.
            try {
                savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
            } catch (Exception e) {
                Map<String, String> params = new HashMap<>();
                params.put("description", "Save state on MessageViewFragment failed");
                Blue.notifyException(e, params);
            }
        }

        // After notifyDataSetChanged the fragment may sit under a key other than position, so it
        // is then found by value.
        if (fragments.get(position) == fragment) {
            fragments.remove(position);
        } else {
            int existingPosition = fragments.indexOfValue(fragment);
            if (existingPosition >= 0) {
                fragments.removeAt(existingPosition);
            }
        }

        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A null object clears the primary after hiding the old primary's menu.
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                setFragmentPrimary(currentPrimary, false);
            }
            if (fragment != null) {
                setFragmentPrimary(fragment, true);
            }
            currentPrimary = fragment;
        }
    }

    public void setFragmentPrimary(Fragment fragment, boolean primary) {
        // Only the page shown adds its actions to the menu.
        fragment.setMenuVisibility(primary);
    }

    /**
     * commitNowAllowingStateLoss runs the batch at once and does not fail when the host's state is
     * already saved; executePendingTransactions then flushes any other queued transactions.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to the fragment whose root view it is.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Rebuilds the position map from getItemPosition before the base class moves the pages. -2 and
     * -1 are PagerAdapter.POSITION_NONE and POSITION_UNCHANGED. With fragments at 0 and 1 that get
     * 1 and -2, the first moves to key 1 and the second leaves the map.
     */
    @Override
    public void notifyDataSetChanged() {
        SparseArrayCompat<Fragment> newFragments = new SparseArrayCompat<Fragment>(fragments.size());
        for (int i=0; i<fragments.size(); i++) {
            int oldPosition = fragments.keyAt(i);
            Fragment f = fragments.valueAt(i);
            int newPosition = getItemPosition(f);
            if (newPosition == -2) {
                // -2 drops the fragment, any other negative value keeps its old position
                continue;
            } else if (newPosition < 0) {
                newPosition = oldPosition;
            }
            newFragments.put(newPosition, f);
        }
        fragments = newFragments;
        super.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        // Returns null when nothing needs saving. Each live fragment is stored with putFragment
        // under "f" plus its position, so page 3 goes under "f3".
        Bundle state = null;
        if (saveEnabled && savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i=0; i<fragments.size(); i++) {
            int position = fragments.keyAt(i);
            Fragment f = fragments.valueAt(i);
            if (state == null) {
                state = new Bundle();
            }
            String key = "f" + position;
            fragmentManager.putFragment(state, key, f);
        }
        return state;
    }

    /**
     * Clears the live fragments and reads back what saveState wrote, setting the class loader
     * first so the parcelled SavedState objects can be unmarshalled. Restored fragments start with
     * their menus hidden.
     */
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader loader) {
        if (parcelable != null) {
            Bundle bundle = (Bundle) parcelable;
            bundle.setClassLoader(loader);
            fragments.clear();
            if (saveEnabled) {
                Parcelable[] fss = bundle.getParcelableArray("states");
                savedStates.clear();
                if (fss != null) {
                    for (int i = 0; i < fss.length; i++) {
                        savedStates.add((Fragment.SavedState) fss[i]);
                    }
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // The "states" key doesn't start with "f", so only fragment keys reach parseInt.
                if (key.startsWith("f")) {
                    int position = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        setFragmentPrimary(f, false);
                        fragments.put(position, f);
                    } else {
                        String message = "Bad fragment at key " + key;
                    }
                }
            }
        }
    }
}
