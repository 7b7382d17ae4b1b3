/*
 * Adds a view-count line to each place row. After the base class binds the row, it reads the
 * PlaceViewTime at the same position and writes its viewCount and userViewCount. placeViewTimes
 * must be set before binding and must line up index by index with the places list.
 */
package com.lorrator.canthogo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.model.PlaceViewTime;

import java.util.List;

public class TopPlaceAdapter extends PlaceAdapter {

    private List<PlaceViewTime> placeViewTimes;

    public TopPlaceAdapter(Context context, int resourceId) {
        super(context, resourceId);
    }

    public void setPlaceViewTimes(List<PlaceViewTime> placeViewTimes) {
        this.placeViewTimes = placeViewTimes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);

        PlaceHolder placeHolder = (PlaceHolder) viewHolder;
        // The item layout passed to the constructor must contain viewCoutView, or the setText
        // below throws.
        TextView viewCoutView = (TextView) placeHolder.itemView.findViewById(R.id.viewCoutView);

        PlaceViewTime placeViewTime = placeViewTimes.get(position);
        int userViewCount = placeViewTime.getInt("userViewCount");
        int viewCount = placeViewTime.getInt("viewCount");

        // For example, viewCount 12 and userViewCount 5 give "12 " + views label + " - 5 " +
        // people label.
        viewCoutView.setText(viewCount + " " + context.getString(R.string.views) + " - " + userViewCount + " " + context.getString(R.string.people_views));
    }

}
