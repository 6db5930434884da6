/*
 * An Android screen for one item: a dot-indicated image pager that auto-advances, a vertical list
 * of reviews, and a tap target that opens the shopping bag. onCreate wires the views and starts a
 * Timer. Each tick posts a paging step to the UI thread, and onDestroy cancels the Timer.
 */
package com.prirotix.voicy.ShoppingCart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prirotix.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Timer;
import java.util.TimerTask;

public class CartItemDetailsActivity extends AppCompatActivity
{
    ViewPager viewPager_ItemImages;
    ItemPreview_Adapter itemPreview_adapter;
    TabLayout tabLayout;

    RecyclerView reviews_RecycleView;
    ItemReviewsAdapter itemReviewsAdapter;

    /**
     * Index of the next pager item to show. Only the UI-thread runnable reads and changes it.
     */
    int page = 0;
    Timer timer;


    /**
     * Only its length is used here, as the bound of the auto-advance cycle.
     */
    private Integer[] shirtList =
            {
                    R.drawable.black_shirt,R.drawable.yellow_shirt, R.drawable.red_shirt
            };



    RelativeLayout layout_AddToBag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_item_details);

        viewPager_ItemImages = (ViewPager) findViewById(R.id.viewPager_ItemImages);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_Dots);

        tabLayout.setupWithViewPager(viewPager_ItemImages,true);

        // The first tick fires at once on the timer thread, but its runnable is posted to the main
        // thread, so it runs after onCreate has set the adapter.
        pageSwitcher(3);

        itemPreview_adapter = new ItemPreview_Adapter(this);
        viewPager_ItemImages.setAdapter(itemPreview_adapter);

        reviews_RecycleView = (RecyclerView)findViewById(R.id.reviews_RecycleView);
        itemReviewsAdapter = new ItemReviewsAdapter(getApplicationContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        reviews_RecycleView.setLayoutManager(linearLayoutManager);
        reviews_RecycleView.setAdapter(itemReviewsAdapter);

        layout_AddToBag = (RelativeLayout)findViewById(R.id.layout_AddToBag);
        layout_AddToBag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 Intent intent = new Intent(CartItemDetailsActivity.this,ShoppingBagActivity.class);
                 startActivity(intent);
            }
        });

    }

    public void pageSwitcher(int seconds) {
        timer = new Timer();
        // With 3 seconds the period is 3000 ms, and the first run has no delay.
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period in milliseconds
    }

    @Override
    protected void onDestroy()
    {
        // Nulling the field stops a second cancel if teardown repeats.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    class RemindTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Pager changes must happen on the main thread, not the Timer's thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Advance the preview pager, starting over once past the last page
                    if (page >= shirtList.length)
                    {
                        page = 0;
                    } else
                    {
                        viewPager_ItemImages.setCurrentItem(page++);
                    }
                }
            });

        }
    }
}
