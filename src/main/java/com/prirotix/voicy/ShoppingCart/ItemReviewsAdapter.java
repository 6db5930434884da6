/*
 * Feeds a RecyclerView a fixed list of reviews held in three parallel arrays, where index i gives
 * the text, reviewer name and date of one row. onCreateViewHolder inflates a row, and the holder
 * looks up its text views and divider once. onBindViewHolder then fills them by position.
 */
package com.prirotix.voicy.ShoppingCart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;

public class ItemReviewsAdapter extends RecyclerView.Adapter<ItemReviewsAdapter.NearestStoreItemViewHolder>
{
    Context context;
    LayoutInflater layoutInflater;

    /**
     * reviews, names and dates must keep the same length and order, because one position indexes
     * all three.
     */
    String[] reviews = {"Product Quality is good, Definitely you will like it","Nice one","Product Quality is good, Definitely you will like it","Nice one"};
    String[] names = {"Arun Verma", "Kiran", "Vikram", "Deepak"};
    String[] dates = {"20 July 2020", "25 July 2020", "15 Aug 2020", "20 Aug 2020"};


    public ItemReviewsAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @NonNull
    @Override
    public NearestStoreItemViewHolder onCreateViewHolder( ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reviews_layout, parent, false);

        return new NearestStoreItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NearestStoreItemViewHolder holder, final int position)
    {
        // Hides the divider under the last row; with four names, position 3 is the last.
        if (position == names.length-1) {
            holder.line_View.setVisibility(View.GONE);
        }
         holder.tv_reView.setText(reviews[position]);
        holder.tv_reviewerName.setText(names[position]);
        holder.tv_reViewDate.setText(dates[position]);

    }

    @Override
    public int getItemCount() {
        // Fixed at 4 to match the array lengths; a larger count would index past the arrays and
        // throw ArrayIndexOutOfBoundsException in onBindViewHolder.
        return 4;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's views so that binding does not repeat findViewById calls.
     */
    public class NearestStoreItemViewHolder extends RecyclerView.ViewHolder
    {
        View line_View;
        private TextView tv_reView,tv_reviewerName,tv_reViewDate;

        public NearestStoreItemViewHolder( View view)
        {
            super(view);

            tv_reView = view.findViewById(R.id.tv_reView);
            tv_reviewerName = view.findViewById(R.id.tv_reviewerName);
            tv_reViewDate = view.findViewById(R.id.tv_reViewDate);
            line_View = view.findViewById(R.id.line_View);
        }
    }
}
