/*
 * Supplies a ViewPager with one page per entry of previewImages, each page showing that drawable
 * through Glide. The pager calls instantiateItem to build and attach a page, and uses the returned
 * view itself as the page key. It matches that key back with isViewFromObject and detaches the
 * page again in destroyItem.
 */
package com.prirotix.voicy.ShoppingCart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.prirotix.R;

public class ItemPreview_Adapter extends PagerAdapter
{
    Context context;
    LayoutInflater layoutInflater;

    /**
     * Page count comes from this array's length, so adding a drawable here adds a page with no
     * other change.
     */
    Integer[] previewImages = {R.drawable.black_shirt,R.drawable.yellow_shirt, R.drawable.red_shirt};

    public ItemPreview_Adapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return previewImages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The identity check works because instantiateItem returns the page view itself as its
        // key.
        return view == ((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false because the page is added to the container explicitly
        // below; a view that already has a parent cannot be added again.
        View view = layoutInflater.inflate(R.layout.dubhelp_view_pager_item, container, false);
        ImageView iv_icons = (ImageView) view.findViewById(R.id.iv_dubmages);


        if(previewImages[position] != null)
        {
            Glide.with(context)
                    .load(previewImages[position]).placeholder(R.drawable.ic_no_preview_icon).into(iv_icons);
        }
        else
        {
            iv_icons.setBackgroundResource(R.drawable.ic_no_preview_icon);
        }


        container.addView(view);

        iv_icons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,  Object object) {
        container.removeView((LinearLayout) object);
    }

}
