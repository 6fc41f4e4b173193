/*
 * A store screen that lists billing products in a swipe-to-refresh list and routes purchase,
 * consume and restore events to the hosting activity. It must be built through newInstance2, whose
 * argument bundle onCreateView unpacks. One static billing manager is shared across the process:
 * it is created once and afterwards reset to the current fragment. Products are queried as
 * subscriptions when supported, otherwise as one-time purchases. Purchases are matched to listed
 * products by their first product id, and each outcome is forwarded to the StoreFragmentHost the
 * activity implements.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.billing.StoreStrings;
import com.belroria.blue.billing.SupportRecyclerView;

import java.util.HashMap;
import java.util.List;

public class StoreFragment extends Fragment implements ProductAdapter.Listener, StoreBillingManager.BillingListener, StoreBillingManager.PurchasesCallback, StoreBillingManager.ProductsCallback {
  public StoreStrings storeStrings;
  /**
   * Static, so it outlives any single fragment and view; onCreateView creates it on first use and
   * afterwards calls reset to point it at the new fragment.
   */
  public static StoreBillingManager billingManager;
  public List<Product> items;
  public ProductAdapter adapter;
  public View rootView;
  public SwipeRefreshLayout refreshLayout;
  public HashMap<String, ProductRequest> productRequests;
  /**
   * True until the first product list arrives in a fresh, not restored, fragment; it decides
   * whether onProductsLoaded installs purchase callbacks or registers listeners directly.
   */
  public boolean isFirstLoad = true;
  public StoreFragmentHost host;
  public boolean withConsumeOption = false;

  @Override
  public void onAttach (Context context) {
    super.onAttach (context);
    // The attaching context must implement StoreFragmentHost, or this cast throws
    // ClassCastException.
    host = (StoreFragmentHost) context;
  }

  public static StoreFragment newInstance2 (StoreStrings storeStrings, HashMap<String, ProductRequest> productRequests, boolean withConsumeOption) {
    // Only the product requests are checked; a null storeStrings would fail later when
    // onCreateView reads details from it.
    if (productRequests == null) {
      throw new IllegalArgumentException ("YOU NEED TO SET PRODUCTS REQUESTS");
    }
    Bundle args = new Bundle ();
    args.putParcelable ("store_strings", storeStrings);
    args.putSerializable ("product_requests", productRequests);
    args.putBoolean ("with_consume_option", withConsumeOption);
    StoreFragment fragment = new StoreFragment ();
    fragment.setArguments (args);
    return fragment;
  }

  /**
   * The store screen in GenericActivity: it offers every subscription the store lists (an empty
   * product id asks for all of them).
   */
  public static Intent createIntent (Context context) {
    HashMap<String, ProductRequest> requests = new HashMap<> ();
    requests.put ("", new ProductRequest (R.drawable.ic_diamond_48, UiUtils.isTestMode (), "subs"));
    StoreFragment fragment = newInstance2 (new StoreStrings (context.getResources ()), requests, false);
    // The fragment built above serves only to produce the argument bundle; the intent carries the
    // class and that bundle, not this instance.
    return GenericActivity.createIntent (context, StoreFragment.class, fragment.getArguments (), null);
  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A retained instance keeps its fields, including items and adapter, across configuration
    // changes, so setupViews can reattach the existing adapter to new views.
    setRetainInstance (true);
    Bundle bundle = getArguments ();
    if (bundle == null) {
      throw new IllegalArgumentException ("StoreFragmentt NEEDS TO BE CREATED VIA newInstance() ONLY");
    }
    withConsumeOption = bundle.getBoolean ("with_consume_option");
    storeStrings = bundle.getParcelable ("store_strings");
    productRequests = (HashMap<String, ProductRequest>) bundle.getSerializable ("product_requests");
    // A null saved state marks a fresh start; only then are purchases queried below and the
    // purchase callbacks installed on first load.
    isFirstLoad = savedInstanceState == null;
    rootView = inflater.inflate (R.layout.fragment_store, container, false);
    setupViews ();
    // The first fragment in the process creates the manager with the application context; later
    // ones call reset so callbacks reach this fragment rather than an earlier one.
    if (billingManager == null) {
      billingManager = StoreBillingManager.create (withConsumeOption, storeStrings.getDetails (), getActivity ().getApplicationContext (), this);
    } else {
      billingManager.reset (withConsumeOption, storeStrings.getDetails (), this);
    }
    if (savedInstanceState == null) {billingManager.queryPurchases ();}
    // When not connected, connect is started and no products are requested here; when connected,
    // products are loaded on a fresh start or if the retained list is still null.
    if (!billingManager.isConnected ()) {
      billingManager.connect ();
    } else if (savedInstanceState == null || items == null) {
      loadProducts ();
    }

    return rootView;
  }

  @Override
  public void onProductsLoaded (final List<Product> list) {
    // Only the adapter update is posted to the UI thread; the spinner and items are set on the
    // calling thread, and getActivity must not be null here.
    getActivity ().runOnUiThread (new Runnable () {
      @Override
      public void run () {
        adapter.setProducts (list);
      }
    });
    refreshLayout.setRefreshing (false);
    items = list;
    // On the first load the fragment receives purchase and restore results through callbacks that,
    // on failure, register it as billing and purchases listener; on later loads it registers at
    // once.
    if (isFirstLoad) {
      billingManager.setPurchasesCallback (new StoreBillingManager.PurchasesCallback () {
        @Override
        public void onPurchasesFailed () {
          billingManager.registerBillingListener (StoreFragment.this);
          billingManager.registerPurchasesListener (StoreFragment.this);
        }

        @Override
        public void onPurchasesLoaded (List<Message2> messages) {
          StoreFragment.this.onPurchasesLoaded (messages);
        }
      });
      billingManager.setRestoreCallback (new StoreBillingManager.PurchasesCallback () {
        @Override
        public void onPurchasesFailed () {
          billingManager.registerBillingListener (StoreFragment.this);
          billingManager.registerPurchasesListener (StoreFragment.this);
        }

        @Override
        public void onPurchasesLoaded (List<Message2> messages) {
          StoreFragment.this.onPurchasesLoaded (messages);
        }
      });
    } else {
      billingManager.registerBillingListener (StoreFragment.this);
      billingManager.registerPurchasesListener (StoreFragment.this);
    }

    // Cleared after either branch, so the callbacks are installed at most once per fresh fragment.
    isFirstLoad = false;
  }

  @Override
  public void onPurchaseClicked (Product item) {
    billingManager.purchase (item, getActivity ());
  }

  @Override
  public void onConsumeRequested (Product item) {
    // Ignored unless the fragment was built with the consume option.
    if (!withConsumeOption) {return;}
    billingManager.consume (item, new StoreBillingManager.ConsumeCallback () {

      @Override
      public void onConsumed (Product item) {
        // The consumed item loses its purchase, and updateItemInList copies that cleared state
        // onto the matching listed product.
        item.setPurchase (null);
        updateItemInList (item);
      }

      @Override
      public void onConsumeFailed () {
        if (getActivity () != null) {
          Toast.makeText (getActivity (), storeStrings.getRequestFailed (), Toast.LENGTH_SHORT).show ();
        }
      }
    });
  }

  @Override
  public void onConnectionFailed (final int i) {
    if (getActivity () != null) {
      new AlertDialog.Builder (getActivity ())
          .setTitle (storeStrings.getError ())
          .setCancelable (false)
          .setMessage (storeStrings.getConnectErrorMessage ())
          .setPositiveButton (storeStrings.getRetry (), new DialogInterface.OnClickListener () {
            @Override
            public void onClick (DialogInterface dialogInterface, int i) {
              billingManager.connect ();
            }
          })
          .setNegativeButton (android.R.string.cancel, new DialogInterface.OnClickListener () {
            @Override
            public void onClick (DialogInterface dialogInterface, int i1) {
              // The click argument is named i1 so that i here is still the connection error code.
              host.onPurchaseError (i);
            }
          })
          .show ();
    }

  }

  @Override
  public void onPurchasesFailed () {
    if (getActivity () != null) {
      Toast.makeText (getActivity (), storeStrings.getRequestFailed (), Toast.LENGTH_SHORT).show ();
    }
  }

  @Override
  public void loadProducts () {
    // Subscriptions take priority over one-time products; if neither is supported nothing is
    // queried and the list stays as it is. These callbacks only toast on failure and leave the
    // refresh spinner alone.
    if (Blue.areSubscriptionsPurchasesSupported ()) {
      billingManager.querySubscriptions (productRequests, new StoreBillingManager.ProductsCallback () {

        @Override
        public void onProductsLoaded (List<Product> items) {
          StoreFragment.this.onProductsLoaded (items);
        }

        @Override
        public void onProductsFailed () {
          if (getActivity () != null) {
            android.widget.Toast.makeText (getActivity (), storeStrings.getRequestFailed (), android.widget.Toast.LENGTH_SHORT).show ();
          }
        }
      });
    } else if (Blue.areOneTimePurchasesSupported ()) {
      billingManager.queryOneTimePurchases (productRequests, new StoreBillingManager.ProductsCallback () {
        @Override
        public void onProductsLoaded (List<Product> items) {
          StoreFragment.this.onProductsLoaded (items);
        }

        @Override
        public void onProductsFailed () {
          if (getActivity () != null) {
            android.widget.Toast.makeText (getActivity (), storeStrings.getRequestFailed (), android.widget.Toast.LENGTH_SHORT).show ();
          }
        }
      });
    }
  }

  @Override
  public void onProductsFailed () {
    // Reached from the swipe refresh, which passes this fragment as callback; the spinner is
    // stopped only while attached.
    if (getActivity () != null) {
      refreshLayout.setRefreshing (false);
      android.widget.Toast.makeText (getActivity (), storeStrings.getRequestFailed (), android.widget.Toast.LENGTH_SHORT).show ();
    }
  }

  public final void setupViews () {
    // Created once per retained instance, so after view recreation the same adapter, with its
    // products, is bound to the new list.
    if (adapter == null) {
      adapter = new ProductAdapter (items, this, storeStrings);
    }
    SupportRecyclerView listView = (SupportRecyclerView) rootView.findViewById (R.id.fms_list);
    TextView emptyView = (TextView) rootView.findViewById (R.id.fms_empty);
    emptyView.setText (storeStrings.getEmpty ());
    listView.setEmptyView (emptyView);
    listView.setLayoutManager (new LinearLayoutManager (getActivity ()));
    listView.setAdapter (adapter);
    listView.setHasFixedSize (true);
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById (R.id.fms_refresh);
    final ThemeManager th = ThemeManager.getInstance ();
    refreshLayout.setColorSchemeColors (
        th.getThemeColor (getActivity (), R.attr.colorAccent),
        th.getThemeColor (getActivity (), R.attr.colorPrimary)
    );
    // The refresh passes this fragment as ProductsCallback, so results come back through
    // onProductsLoaded and onProductsFailed, which also stop the spinner.
    refreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener () {
      @Override
      public void onRefresh () {
        if (Blue.areSubscriptionsPurchasesSupported ()) {
          billingManager.querySubscriptions (productRequests, StoreFragment.this);
        } else if (Blue.areOneTimePurchasesSupported ()) {
          billingManager.queryOneTimePurchases (productRequests, StoreFragment.this);
        }
      }
    });
  }

  @Override
  public void onPurchaseCompleted (Message2 message2) {
    updateItemFromPurchase (message2);
    // Reports the purchase's first product id whether or not that product is in the list; the id
    // list must not be empty.
    host.onItemPurchased (message2.getProductIds ().get (0));
  }

  @Override
  public void onConsumeError (String s) {
    host.onItemConsumeFailed (s);
  }

  @Override
  public void onConsumeCompleted (String s) {
    host.onItemConsumed (s);
  }

  @Override
  public void onPurchaseChanged (Message2 message, Product product) {
    updateItemFromPurchase (message);
    host.onPurchaseUpdated (message);
  }

  @Override
  public void onPurchasesLoaded (List<Message2> purchases) {
    for (Message2 message : purchases) {
      updateItemFromPurchase (message);
    }
    host.onPurchasesRestored (purchases);
  }

  @Override
  public void onPurchaseSucceeded (String s) {
    host.onItemPurchased (s);
  }

  @Override
  public void onPurchaseRefunded (String s) {
    host.onItemRefunded (s);
  }

  @Override
  public void onError (String s) {
    // Skips the call while no host is attached.
    if (host != null)
      host.onItemError (s);
  }

  @Override
  public void onPurchaseFailed (String s) {
    host.onItemFailed (s);
  }

  @Override
  public void onBillingError (int i) {
    // Both the toast and the host report are skipped when the fragment has no activity.
    if (getActivity () != null) {
      Toast.makeText (getActivity (), storeStrings.getSomethingWentWrong (), Toast.LENGTH_SHORT).show ();
      host.onPurchaseError (i);
    }
  }

  /**
   * Implemented by the context this fragment attaches to; receives product ids and purchase
   * records for each billing outcome.
   */
  public interface StoreFragmentHost {
    void onItemConsumeFailed (String sku);

    void onItemConsumed (String sku);

    void onPurchasesRestored (List<Message2> purchases);

    void onItemRefunded (String sku);

    void onItemFailed (String sku);

    void onItemError (String s);

    void onPurchaseUpdated (Message2 message2);

    void onItemPurchased (String sku);

    void onPurchaseError (int returnCode);
  }

  /**
   * Finds the first listed product with the same id, copies over its purchase and refreshes only
   * that row; items must already be loaded, since it is not null-checked here.
   */
  public final void updateItemInList (Product item) {
    String newItemSku = item.getId();
    for (int i = 0; i < items.size(); i++) {
      Product itemAt = items.get(i);
      if (newItemSku.equals(itemAt.getId())) {
        itemAt.setPurchase (item.getPurchase ());
        adapter.notifyItemChanged (i);
        break;
      }
    }
  }

  /**
   * Matches by the purchase's first product id and refreshes that row; a purchase arriving while
   * items is null, or for a product not listed, changes nothing.
   */
  public final void updateItemFromPurchase (Message2 message2) {
    String newItemSku = message2.getProductIds ().get (0);
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        Product itemAt = items.get(i);
        if (newItemSku.equals(itemAt.getId())) {
          itemAt.setPurchase (message2.getPurchase ());
          adapter.notifyItemChanged (i);
          break;
        }
      }
    }
  }


}
