/*
 * Binds six fixed shirt items into RecyclerView rows, each showing an image, a name and two
 * prices, and opens CartItemDetailsActivity when a row is tapped. The holder looks up its views
 * once. onBindViewHolder fills those views by position from the parallel itemsName and shirts
 * arrays and attaches the click handler.
 */
package com.prirotix.voicy.ShoppingCart;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirotix.R;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.NearestStoreItemViewHolder>
{
    Context context;
    LayoutInflater layoutInflater;

    /**
     * itemsName and shirts are parallel: index i of each describes the same row, so both must keep
     * the same length and order.
     */
    String[] itemsName = {"Yellow Neckless Tshirt","Black Neckless Tshirt","Red Neckless Tshirt","Yellow Neckless Tshirt","Black Neckless Tshirt","Red Neckless Tshirt"};

    Integer[] shirts = {R.drawable.yellow_shirt,R.drawable.black_shirt,R.drawable.red_shirt,R.drawable.yellow_shirt,R.drawable.black_shirt,R.drawable.red_shirt};


    public ShoppingCartAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @NonNull
    @Override
    public NearestStoreItemViewHolder onCreateViewHolder( ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cart_layout, parent, false);

        return new NearestStoreItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NearestStoreItemViewHolder holder, final int position)
    {

        if(shirts != null)
        {
            // Glide loads the drawable resource into the row image and shows the avatar drawable
            // until the image is ready.
            Glide.with(context)
                    .load(shirts[position]).placeholder(R.drawable.avatar).into(holder.iv_Image);
        }
        else
        {
            holder.iv_Image.setBackgroundResource(R.drawable.ic_no_preview_icon);
        }
        holder.tv_itemName.setText(itemsName[position]);
        // Both price texts are fixed, so every row shows the same offer price and MRP.
        holder.tv_offerPrice.setText("\u20B9325");
        holder.tv_mrpPrice.setText("\u20B9425");

        // A new listener is set on every bind, replacing the one left from the row's previous
        // position when a holder is recycled.
        holder.layout_Item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the details screen with no extras, so that screen cannot tell which row
                // was tapped.
                Intent intent = new Intent(context,CartItemDetailsActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Fixed at 6 to match both arrays; positions 0 to 5 index them directly.
        return 6;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class NearestStoreItemViewHolder extends RecyclerView.ViewHolder
    {
        ImageView iv_Image;
        RelativeLayout layout_Item;
        private TextView tv_itemName,tv_mrpPrice,tv_offerPrice;

        public NearestStoreItemViewHolder( View view)
        {
            super(view);

            iv_Image = view.findViewById(R.id.iv_ProfileIcon);
            tv_itemName = view.findViewById(R.id.tv_itemName);
            tv_mrpPrice = view.findViewById(R.id.tv_mrpPrice);
            tv_offerPrice = view.findViewById(R.id.tv_offerPrice);
            layout_Item = view.findViewById(R.id.layout_Item);

        }
    }
}
