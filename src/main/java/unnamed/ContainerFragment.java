package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 Container Fragment is used for dynamic loading of Fragment(s).
 */
public class ContainerFragment extends Fragment
{
    /** Keeps track of reference to the first child fragment */
    public Fragment childFragment;

    /** Listener callback for when Fragment is ready for transactions */
    public OnReadyListener callback;

    /** Flag maintaining callback status */
    public boolean callbackFired;

    /**
     * Inflated with a null root, so the view is not attached here and the container's layout
     * params are not applied to the root view.
     */
    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        /** Inflate ContainerFragment layout */
        return inflater.inflate(com.belroria.blue.R.layout.container_fragment, null);
    }

    @Override public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // callbackFired makes onReady run at most once per fragment instance, even when this
        // method runs again.
        if (!callbackFired && callback != null)
        {
            callbackFired = true;
            callback.onReady();
        }
    }

    /**
     @return reference to the fragment that has been dynamically loaded, returns null if no fragment
     has been loaded
     */
    public Fragment getLoadedFragment()
    {
        return childFragment;
    }

    /**
     Dynamically load the fragment in the container.
     */
    public void loadFragment(final Fragment fragment, final boolean addToBackStack)
    {
        // When this check fails nothing is loaded and childFragment is unchanged.
        if (!isAdded())
        {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        /** Add to the back stack only if the flag is set to true */
        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }

        transaction.replace(com.belroria.blue.R.id.container_framelayout, fragment);

        /** Commit the transaction and run the pending transactions of the child fragment manager */
        transaction.commit();
        getChildFragmentManager().executePendingTransactions();
        // Set after the commit, replacing whatever onAttachFragment recorded.
        childFragment = fragment;
    }

    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Results are forwarded only to the tracked child, not to other children.
        super.onActivityResult(requestCode, resultCode, data);
        if (childFragment != null)
        {
            childFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onAttach(final Activity activity)
    {
        // The cast below throws ClassCastException when the host activity does not implement
        // OnReadyListener.
        super.onAttach(activity);

        /** The host activity must implement OnReadyListener */
        callback = (OnReadyListener)activity;
    }

    @Override public void onAttachFragment(final Fragment childFragment)
    {
        super.onAttachFragment(childFragment);

        /** Only keep track of the first child fragment */
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager != null)
        {
            List<Fragment> childFragmentList = childFragmentManager.getFragments();

            if (childFragmentList != null && childFragmentList.size() > 0)
            {
                Fragment firstChildFragment = childFragmentList.get(0);
                // Identity comparison; children attached after the first are not tracked here.
                if (firstChildFragment == childFragment)
                {
                    this.childFragment = childFragment;
                }
            }
        }
    }

    /**
     Interface for signaling when fragment is ready for transactions.
     */
    public interface OnReadyListener
    {
        void onReady();
    }
}
