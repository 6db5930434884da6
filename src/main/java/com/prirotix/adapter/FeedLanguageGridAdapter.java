/*
 * Fills a grid of language choices in which each cell shows an entry from langArrayList and the
 * entry at the same index in localLangArrayList. The highlighted cell is the one whose position
 * equals ActivityContentLanguageSelection.selected_lang_position. That value is read on every
 * getView call, so changing it and refreshing the grid moves the highlight.
 */
package com.prirotix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirotix.R;
import com.prirotix.voicy.ActivityContentLanguageSelection;

import java.util.ArrayList;

public class FeedLanguageGridAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> langArrayList;
    ArrayList<String> localLangArrayList;
    SharedPreferences preferences;

    public FeedLanguageGridAdapter(Context context, ArrayList<String> langaugeArray, ArrayList<String> LocalLangArrayList) {
        this.context=context;
        langArrayList=langaugeArray;
        localLangArrayList=LocalLangArrayList;
        preferences=PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        // The count comes from langArrayList alone, so localLangArrayList must hold at least as
        // many entries or getView throws IndexOutOfBoundsException.
        return langArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // New cells are inflated and tagged with a holder; recycled cells reuse the holder stored
        // in their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lang_grid_item, parent, false);
            holder = new ViewHolder();
            holder.langButton=convertView.findViewById(R.id.btn_lang);
            holder.locallangtextview=convertView.findViewById(R.id.locallangid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.langButton.setText(langArrayList.get(position));
        holder.locallangtextview.setText(localLangArrayList.get(position));
        // Both branches set the text colors and the background, because a recycled cell keeps the
        // styling of the position it showed before.
        if (ActivityContentLanguageSelection.selected_lang_position==position){
            holder.langButton.setTextColor(context.getResources().getColor(R.color.white));
            holder.locallangtextview.setTextColor(context.getResources().getColor(R.color.white));
            convertView.setBackgroundResource(R.drawable.selected_lang_btn_bg);
        } else {
            holder.langButton.setTextColor(context.getResources().getColor(R.color.color_grey_dark));
            holder.locallangtextview.setTextColor(context.getResources().getColor(R.color.color_grey_dark));
            convertView.setBackgroundResource(R.drawable.unselect_lang_btn_bg);
        }
        return convertView;
    }

    class ViewHolder{
        TextView langButton;
        TextView locallangtextview;
    }
}
