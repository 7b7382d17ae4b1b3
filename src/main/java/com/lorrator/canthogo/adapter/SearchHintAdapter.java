/*
 * Lists search hints, each row showing a hint's text and its icon from the view_search_hint_item
 * layout. The list is held by reference from the constructor, and this class never calls
 * notifyDataSetChanged, so the owner must do that after changing the list.
 */
package com.lorrator.canthogo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.model.SearchHint;

import java.util.List;

public class SearchHintAdapter extends BaseAdapter {

    private Context context;
    private List<SearchHint> searchHints;

    public SearchHintAdapter(Context context, List<SearchHint> searchHints) {
        this.context = context;
        this.searchHints = searchHints;
    }

    @Override
    public int getCount() {
        return searchHints.size();
    }

    @Override
    public Object getItem(int position) {
        return searchHints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; both views are overwritten for every position, so no
        // earlier content stays.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_search_hint_item, parent, false);
        }

        SearchHint searchHint = searchHints.get(position);

        TextView searchHintView = (TextView) convertView.findViewById(R.id.searchHintView);
        searchHintView.setText(searchHint.getText());

        ImageView imageHint = (ImageView) convertView.findViewById(R.id.imageHintView);
        // getIconId must be a drawable resource id that setImageResource can load.
        imageHint.setImageResource(searchHint.getIconId());

        return convertView;
    }


}
