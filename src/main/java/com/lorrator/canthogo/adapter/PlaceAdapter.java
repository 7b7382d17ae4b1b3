/*
 * Backs a RecyclerView of places. Each row is inflated from a layout id chosen by the caller and
 * bound to a name, a category icon, a rating, a preview photo and an address; a distance and a
 * photo/comment count are added when the layout has those views. Photos and addresses not yet
 * loaded are fetched in the background and applied only if the holder still sits at the same
 * position. The list grows through add and addListItem, is replaced by updateAllPlaces or
 * removeAllItems, and updateListItem swaps its last page. Taps on a row go to an optional
 * OnItemClickListener.
 */
package com.lorrator.canthogo.adapter;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.SimpleAddress;
import com.lorrator.canthogo.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.LatLng;
import com.parse.GetCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "Highlights Adapter";
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    private List<Place> places = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private int resourceId;
    private LatLng currentLocation;

    protected Context context;
    /**
     * Static, so it is shared by every PlaceAdapter; only the two-argument constructor sets it,
     * from the photo_high_quality preference, defaulting to false.
     */
    public static boolean loadPhotoHighQuality;

    public PlaceAdapter(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
        places = new ArrayList<>();
        loadPhotoHighQuality = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("photo_high_quality", false);
    }

    public PlaceAdapter(Context context, int resourceId, LatLng currentLocation) {
        this.context = context;
        this.resourceId = resourceId;
        // This constructor does not read the photo preference, so loadPhotoHighQuality keeps its
        // last value.
        this.currentLocation = currentLocation;
        places = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        // viewType comes from getItemViewType: TYPE_ITEM rows use the caller's layout, and any
        // other type uses the footer layout.
        if (viewType == TYPE_ITEM) {
            view = inflater.inflate(resourceId, viewGroup, false);
            holder = new PlaceHolder(view);
        } else {
            view = inflater.inflate(R.layout.view_footer, viewGroup, false);
            holder = new FooterHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            Place place = getItemAt(position);
            if (place != null) {
                final PlaceHolder placeHolder = (PlaceHolder) viewHolder;

                // A preview photo not yet fetched loads in the background and is shown when done,
                // unless the row was bound to another place meanwhile. A fetched or null photo goes
                // straight to showPhoto.
                if (place.getPreviewPhoto() != null && !place.getPreviewPhoto().isDataAvailable()) {
                    place.getPreviewPhoto().fetchIfNeededInBackground(new GetCallback<Photo>() {
                        @Override
                        public void done(Photo photo, ParseException e) {
                            // The holder may have been recycled for another row before the fetch
                            // ends; comparing its current adapter position with the bound one
                            // keeps this photo from landing there.
                            if (placeHolder.getAdapterPosition() == position)
                                showPhoto(placeHolder, photo);
                        }
                    });
                } else {
                    showPhoto(placeHolder, place.getPreviewPhoto());
                }

                // Category index 7 shows the online-shopping text in place of an address; a place
                // with neither shows none.
                placeHolder.address.setText(null);
                if (place.getCategoryIndex() == Place.CATEGORY_ONLINE_SHOPPING) {
                    placeHolder.address.setText(R.string.online_shoping);
                } else if (place.getAddress() != null) {
                    // An address that is not yet loaded is fetched; a loaded one is shown at once.
                    if (!place.getAddress().isDataAvailable()) {
                        place.getAddress().fetchIfNeededInBackground(new GetCallback<SimpleAddress>() {
                            @Override
                            public void done(SimpleAddress address, ParseException e) {
                                // Only a fetch without an error, for a holder still at this
                                // position, sets the text.
                                if (e == null && placeHolder.getAdapterPosition() == position)
                                    placeHolder.address.setText(address.getShortAddress());
                            }
                        });
                    } else {
                        placeHolder.address.setText(place.getAddress().getShortAddress());
                    }
                }

                placeHolder.placeName.setText(place.getName());
                placeHolder.category.setImageResource(Utils.getImageId(place));
                placeHolder.ratingBar.setRating(place.getRating());

                if (placeHolder.distance != null) {
                    // currentLocation must be set, through the three-argument constructor or
                    // setCurrentLocation, before a row with an address binds here.
                    if (place.getAddress() != null) {
                        placeHolder.distance.setVisibility(View.VISIBLE);
                        float results[] = new float[1];
                        Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, place.getLatLng().latitude, place.getLatLng().longitude, results);
                        // distanceBetween gives metres. For example, 2345 m becomes 23.45, which
                        // rounds to 23, divided by 10 gives 2.3, and the view shows "2.3 km".
                        placeHolder.distance.setText(Math.round(results[0] / 100f) / 10f + " km");
                    } else {
                        placeHolder.distance.setVisibility(View.GONE);
                    }
                }

                if (placeHolder.photoCommentCount != null) {
                    // The label strings are joined directly to the counts, as photos label, count,
                    // " - ", comments label, count.
                    placeHolder.photoCommentCount.setText(context.getString(R.string.photos) + place.getPhotoCount() + " - "
                            + context.getString(R.string.comments) + place.getCommentCount());
                }
            }
        }
    }

    /**
     * Picks the thumbnail size from the row layout: the big layout uses HUDGE when
     * loadPhotoHighQuality is on and LARGE otherwise, the small layout uses BIG_SQUARE, and any
     * other layout uses LARGE. A null photo leaves the preview as it was, so a reused row keeps
     * its earlier image.
     */
    protected void showPhoto(PlaceHolder placeHolder, @NonNull Photo previewPhoto) {
        if (previewPhoto != null) {
            if (resourceId == R.layout.view_place_item_big) {
                placeHolder.placePreview.setImageURI(Uri.parse(
                        loadPhotoHighQuality ? previewPhoto.getThumbnailUrl(Photo.HUDGE) : previewPhoto.getThumbnailUrl(Photo.LARGE)));
                Log.v(TAG, "Load large thumbnail + " + loadPhotoHighQuality);
            } else if (resourceId == R.layout.view_place_item_small) {
                placeHolder.placePreview.setImageURI(Uri.parse(
                        previewPhoto.getThumbnailUrl(Photo.BIG_SQUARE)));
                Log.v(TAG, "Load small thumbnail");
            } else {
                placeHolder.placePreview.setImageURI(Uri.parse(
                        previewPhoto.getThumbnailUrl(Photo.LARGE)));
            }
        }
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public Place getItemAt(int position) {
        return places.get(position);
    }

    public void add(Place item) {
        places.add(item);
        // Reports a single insertion at the new last index, so only that row is added to the view.
        notifyItemInserted(places.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // TYPE_FOOTER only for the position one past the last place.
        return position == places.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public void addListItem(List<Place> places) {
        // Each place goes through add, which sends one insertion notice per item.
        for (Place place : places) {
            add(place);
        }
    }

    public void updateListItem(List<Place> placeToUpdate) {
        // Removes the last page before appending: ten items when the size is a multiple of ten,
        // otherwise the remainder. For example, 23 places lose 3 and 20 places lose 10. With 0
        // places the count stays 10, and the first remove gets index -1, which throws
        // IndexOutOfBoundsException.
        int removeCount = 10;
        if (places.size() % 10 != 0) {
            removeCount = places.size() % 10;
        }
        Log.d(TAG, "remove list item " + removeCount);
        for (int i = 0; i < removeCount; i++) {
            places.remove(places.size() - 1);
        }
        Log.d(TAG, "add list item " + placeToUpdate.size());
        places.addAll(placeToUpdate);
        // The row count can change, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void updateAllPlaces(List<Place> places) {
        // The caller's list itself is kept, so a later add or updateListItem changes that list
        // too.
        this.places = places;
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        // A new list is created, so a list passed earlier to updateAllPlaces is left as it was.
        places = new ArrayList<>();
        notifyDataSetChanged();
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        // Sends no notice to the RecyclerView; holders already created keep the layout they were
        // inflated with, while showPhoto uses the new id at once.
        this.resourceId = resourceId;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up every possible row view once. Views the layout lacks are null, which is why bind
     * checks distance and photoCommentCount. The other views are used without checks, so every
     * item layout needs them.
     */
    public class PlaceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView placeName;
        ImageView category;
        TextView address;
        RatingBar ratingBar;
        public SimpleDraweeView placePreview;
        TextView distance;
        TextView photoCommentCount;

        public PlaceHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            placePreview = (SimpleDraweeView) itemView.findViewById(R.id.placePreview);
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            category = (ImageView) itemView.findViewById(R.id.category);
            address = (TextView) itemView.findViewById(R.id.address);
            ratingBar = (RatingBar) itemView.findViewById(R.id.userRating);
            distance = (TextView) itemView.findViewById(R.id.distance);
            photoCommentCount = (TextView) itemView.findViewById(R.id.photoCommentCount);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Reports the holder's position at the moment of the click, not the position it
                // was bound with.
                onItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Holds the footer layout and binds nothing, since onBindViewHolder only fills TYPE_ITEM rows.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

}
