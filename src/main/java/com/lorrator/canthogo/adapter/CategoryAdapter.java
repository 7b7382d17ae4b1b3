/*
 * Shows categories in a spinner-style list from two parallel arrays, one of icon resource ids and
 * one of names, in the layout given to the constructor. getView inflates a row only when no
 * recycled one is given, then fills its icon and name views. The dropdown list reuses the same row
 * view. The row count comes from the icon array, so the name array must be at least as long.
 */
package com.lorrator.canthogo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrator.canthogo.R;

public class CategoryAdapter extends ArrayAdapter {
    private Context context;
    private int resource;
    private int[] iconIds;
    private String[] categoriesName;

    public CategoryAdapter(Context context, int resource, int[] iconIds, String[] categoriesName) {
        // No items are passed to the base class; getCount and getItem are overridden to read the
        // arrays instead.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.iconIds = iconIds;
        this.categoriesName = categoriesName;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(resource, parent, false);
        }

        // The layout must hold views with ids icon and categoryName, or findViewById returns null
        // and the call below throws.
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageResource(iconIds[position]);

        TextView name = (TextView) convertView.findViewById(R.id.categoryName);
        name.setText(categoriesName[position]);

        return convertView;
    }


    @Override
    public int getCount() {
        return iconIds.length;
    }

    @Override
    public String getItem(int position) {
        return categoriesName[position];
    }
}
