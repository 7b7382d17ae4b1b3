/*
 * Shows a JSON array of place objects as list rows. updatePlaces swaps in a new array and redraws
 * the list. getView fills a row with a picture from the Graph API, chosen by the place id, and
 * with the name and a short address. A JSON error is printed and stops the row at that field, so a
 * reused row can keep values from an earlier place in the later views.
 */
package com.lorrator.canthogo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrator.canthogo.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlaceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private JSONArray facebookPlaces;

    public FacebookPlaceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Starting with an empty array keeps getCount at zero until updatePlaces is called.
        facebookPlaces = new JSONArray();
    }

    public void updatePlaces(JSONArray facebookPlaces) {
        // The array is held by reference, and notifyDataSetChanged makes the list ask again for
        // getCount and getView.
        this.facebookPlaces = facebookPlaces;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return facebookPlaces.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject jsonObject = null;
        try {
            // An index out of range raises JSONException here, so getItem returns null instead of
            // throwing.
            jsonObject = facebookPlaces.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever the array is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.view_facebook_place, parent, false);
        }

        try {
            JSONObject facebookPlace = facebookPlaces.getJSONObject(position);

            SimpleDraweeView placePreview = (SimpleDraweeView)convertView.findViewById(R.id.placePreview);
            // A missing id or name throws JSONException, which skips every step after it in this
            // row.
            placePreview.setImageURI(Uri.parse("https://graph.facebook.com/" + facebookPlace.getString("id") + "/picture?type=normal"));

            TextView placeName = (TextView)convertView.findViewById(R.id.placeName);
            placeName.setText(facebookPlace.getString("name"));

            // location is required; without it the address view keeps whatever it showed before.
            JSONObject location = facebookPlace.getJSONObject("location");
            TextView address = (TextView)convertView.findViewById(R.id.address);
            // The parts are joined with ", "; an empty or missing state is left out, and a missing
            // street or city is empty.
            address.setText(location.optString("street") + ", " + location.optString("city")
                    + (location.optString("state").isEmpty() ? "" : ", " + location.optString("state")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
