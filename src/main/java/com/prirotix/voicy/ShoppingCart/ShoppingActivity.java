/*
 * Shows the shopping items as a two-column, vertically scrolling staggered grid backed by
 * ShoppingCartAdapter.
 */
package com.prirotix.voicy.ShoppingCart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prirotix.R;

public class ShoppingActivity extends AppCompatActivity
{
    RecyclerView recyclerView;
    ShoppingCartAdapter cartAdapter;
    StaggeredGridLayoutManager staggeredGridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);

        recyclerView = findViewById(R.id.cart_RecyclerView);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // A null item animator turns off RecyclerView's default add, remove and change animations.
        recyclerView.setItemAnimator(null);
        // The activity passes itself as the context, which the adapter uses for Glide loads and
        // for starting the item details screen.
        cartAdapter = new ShoppingCartAdapter(this);

        recyclerView.setAdapter(cartAdapter);
    }
}
