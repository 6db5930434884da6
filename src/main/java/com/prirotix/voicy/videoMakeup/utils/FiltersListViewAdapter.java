/*
 * RecyclerView adapter that shows one row for each FragVertex_ShaderModel in the list given to the
 * constructor, labelled with its fragment shader name. Rows are inflated from filter_list_item,
 * and the holder caches the row's two views. The list reference is stored rather than copied, so
 * changes made by the caller appear only after the caller notifies the adapter.
 */
package com.prirotix.voicy.videoMakeup.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;

import java.util.ArrayList;

public class FiltersListViewAdapter extends RecyclerView
        .Adapter<FiltersListViewAdapter
        .CustomViewHolder> {

    private ArrayList<FragVertex_ShaderModel> fragVertex_shaderModelList;
    /**
     * The views are looked up once per row here, so binding can reuse them without searching the
     * layout again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_FilterName;
        public ImageButton btn_FilterName;

        public CustomViewHolder(View view) {
            super(view);

            txt_FilterName = (TextView) view.findViewById(R.id.filterEffectText);
            btn_FilterName = (ImageButton) view.findViewById(R.id.filterButton);

        }
    }

    public FiltersListViewAdapter(ArrayList<FragVertex_ShaderModel> fragVertex_shaderModelList) {
        this.fragVertex_shaderModelList = fragVertex_shaderModelList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the item layout's parameters apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_list_item, parent, false);


        // Returning true consumes the long press, so no click is delivered when the finger is
        // lifted.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Setting even an empty listener makes the row clickable.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // The position i always lies between 0 and getItemCount() - 1. Only the name is bound
        // here, and the button is left as inflated.
        FragVertex_ShaderModel fragVertex_ShaderModel = fragVertex_shaderModelList.get(i);

        customViewHolder.txt_FilterName.setText(fragVertex_ShaderModel.getFragShaderName());
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, or this call throws.
        return   fragVertex_shaderModelList.size();
    }
}
