package com.prirotix.voicy.ShoppingCart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.voicy.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shopping cart: the item list, an item's details (image pager, reviews), then the bag. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartJobsTest {

    @Test
    public void listToItemDetailsToBagPlacesTheOrder() {
        ShoppingActivity shop = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        RecyclerView items = shop.findViewById(R.id.cart_RecyclerView);
        AppTest.waitFor(() -> items.getChildCount() > 0);
        // The list holds six items, fewer than may be laid out, so only the adapter count is
        // checked here.
        assertEquals(6, items.getAdapter().getItemCount());
        View first = items.getChildAt(0);
        assertEquals("Yellow Neckless Tshirt", ((TextView) first.findViewById(R.id.tv_itemName)).getText().toString());
        // The offer price is shown with the rupee sign and no space.
        assertEquals("\u20B9325", ((TextView) first.findViewById(R.id.tv_offerPrice)).getText().toString());

        first.findViewById(R.id.layout_Item).performClick();
        Intent details = shadowOf(shop).getNextStartedActivity();
        CartItemDetailsActivity item = Robolectric.buildActivity(CartItemDetailsActivity.class, details).setup().get();
        // The item screen's timer runs the image slide show. It is cancelled in finally so that it
        // never outlives the test, even when an assertion fails.
        try {
            assertEquals(3, item.viewPager_ItemImages.getAdapter().getCount());
            // Reaching page 1 without any input shows that the slide show advanced on its own.
            AppTest.waitFor(() -> item.viewPager_ItemImages.getCurrentItem() == 1);
            RecyclerView reviews = item.findViewById(R.id.reviews_RecycleView);
            assertEquals(4, reviews.getAdapter().getItemCount());
            assertEquals("Arun Verma", ((TextView) reviews.getChildAt(0).findViewById(R.id.tv_reviewerName)).getText().toString());
            reviews.scrollToPosition(3);
            AppTest.waitFor(() -> reviews.findViewHolderForAdapterPosition(3) != null);
            // The last review hides its divider line.
            assertEquals(View.GONE, reviews.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.line_View).getVisibility());

            // The bag is started by this tap; its intent is read after the timer is stopped.
            item.findViewById(R.id.layout_AddToBag).performClick();
        } finally {
            item.timer.cancel();
        }
        // the slide show goes 0, 1, 2, then back to the first picture after one pause on the last
        item.page = 0;
        for (int tick = 0; tick < 5; tick++) {
            item.new RemindTask().run();
        }
        assertEquals(0, item.viewPager_ItemImages.getCurrentItem());
        Intent bagIntent = shadowOf(item).getNextStartedActivity();
        ShoppingBagActivity bag = Robolectric.buildActivity(ShoppingBagActivity.class, bagIntent).setup().get();
        bag.findViewById(R.id.layout_AddToBag).performClick();
        assertEquals("Order Placed Successfully", ShadowToast.getTextOfLatestToast());
    }
}
