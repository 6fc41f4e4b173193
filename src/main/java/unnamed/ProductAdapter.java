package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.blue.billing.StoreStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's product list: one row per product with its title and a button that buys it, or,
 * once bought, shows that it is bought and asks to consume it.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    public interface Listener {
        void onPurchaseClicked(Product item);

        void onConsumeRequested(Product item);
    }

    public List<Product> products;
    public final Listener listener;
    public final StoreStrings strings;

    public ProductAdapter(List<Product> products, Listener listener, StoreStrings strings) {
        this.products = products != null ? products : new ArrayList<Product>();
        this.listener = listener;
        this.strings = strings;
    }

    public void setProducts(List<Product> products) {
        this.products = products != null ? products : new ArrayList<Product>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16.0F * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        Button action = new Button(context);
        row.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ProductViewHolder(row, title, action);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final Product product = products.get(position);
        String title = product.getTitle();
        holder.title.setText(StringUtils.isEmpty(title) ? product.getId() : title);
        final boolean bought = product.getPurchase() != null;
        holder.action.setText(bought ? strings.getBought() : strings.buy);
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (bought) {
                    listener.onConsumeRequested(product);
                } else {
                    listener.onPurchaseClicked(product);
                }
            }
        });
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final Button action;

        public ProductViewHolder(View itemView, TextView title, Button action) {
            super(itemView);
            this.title = title;
            this.action = action;
        }
    }
}
