/*
 * Displays the shopping bag screen and answers a tap on its add-to-bag area with a short toast
 * confirming the order.
 */
package com.prirotix.voicy.ShoppingCart;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;

public class ShoppingBagActivity extends AppCompatActivity
{
    RelativeLayout layout_AddToBag;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_bag);

        layout_AddToBag = (RelativeLayout)findViewById(R.id.layout_AddToBag);
        layout_AddToBag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Only a toast is shown; this handler neither stores nor sends any order data.
                Toast.makeText(getApplicationContext(),"Order Placed Successfully",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
