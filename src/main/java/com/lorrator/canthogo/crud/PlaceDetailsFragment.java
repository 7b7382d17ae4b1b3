/*
 * Shows one place and lets the signed-in user act on it. onStart gets the Place from the
 * arguments, or fetches it with a Parse query when only an id was given. showPlaceInformation then
 * fills the header, map, prices and hours, and starts the side loads: view counting, owner
 * profile, background images, gallery, the first comment page and all click handlers. Shared
 * fields tie these together: loadFrom is the skip offset of the comment pages; comment,
 * commentPhoto and editedCommentView carry the comment being written or edited from the Edit menu
 * to the send button; and queries collects the requests that onPause cancels. The host activity
 * must implement OnAlbumItemClickListener.
 */
package com.lorrator.canthogo.crud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.CreatePlaceActivity;
import com.lorrator.canthogo.activity.MapActivity;
import com.lorrator.canthogo.controller.FacebookController;
import com.lorrator.canthogo.dagger2.component.DaggerPlaceDetailsComponent;
import com.lorrator.canthogo.dagger2.module.PlaceDetailsModule;
import com.lorrator.canthogo.fragment.BaseFragment;
import com.lorrator.canthogo.model.Comment;
import com.lorrator.canthogo.model.Favorite;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceQuery;
import com.lorrator.canthogo.model.PlaceViewTime;
import com.lorrator.canthogo.model.Rating;
import com.lorrator.canthogo.model.Report;
import com.lorrator.canthogo.model.UserView;
import com.lorrator.canthogo.utils.PickPhotoUtil;
import com.lorrator.canthogo.utils.UnitUtils;
import com.lorrator.canthogo.utils.Utils;
import com.lorrator.canthogo.view.ParallaxImageView;
import com.lorrator.canthogo.view.StaticMap;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.nativecode.Bitmaps;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.json.JSONException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PlaceDetailsFragment extends BaseFragment {

    private static final String TAG = "PlaceDetailsFragment";
    /**
     * onActivityResult checks this code to tell a picked photo apart from the results it forwards
     * to facebookController.
     */
    private static final int PICK_PHOTO_REQUEST_CODE = 1;
    private static final String EXTRA_PLACE = "place";
    /**
     * The two keys match the two newInstance factories. onStart reads EXTRA_PLACE first and falls
     * back to EXTRA_PLACE_ID.
     */
    private static final String EXTRA_PLACE_ID = "placeId";
    // Seconds a user must wait between two comments
    private final int TIME_BETWEEN_COMMENTS = 2 * 60;
    private final int NUMBER_OF_PREVIEW_PHOTOS = 4;
    /**
     * Filled by the Dagger component in onCreate, so it is null before then. It is used for
     * sharing and for handling activity results.
     */
    @Inject
    FacebookController facebookController;
    /**
     * The view fields below are assigned by PlaceDetailsFragment$$ViewBinder from these ids, and
     * unbind sets them back to null.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.description)
    TextView description;
    @Bind(R.id.address)
    TextView address;
    @Bind(R.id.price)
    TextView price;
    @Bind(R.id.staticMapButton)
    StaticMap staticMapButton;
    @Bind(R.id.distance)
    TextView distance;
    @Bind(R.id.openCloseTime)
    TextView openCloseTime;
    @Bind(R.id.avatarView)
    SimpleDraweeView avatarView;
    @Bind(R.id.ownerUserName)
    TextView ownerUserName;
    @Bind(R.id.placeRating)
    RatingBar placeRating;
    @Bind(R.id.userRating)
    RatingBar ratingBar;
    @Bind(R.id.photoBig)
    SimpleDraweeView photoBig;
    @Bind(R.id.photoSmall1)
    SimpleDraweeView photoSmall1;
    @Bind(R.id.photoSmall2)
    SimpleDraweeView photoSmall2;
    @Bind(R.id.photoSmall3)
    SimpleDraweeView photoSmall3;
    @Bind(R.id.photoView)
    ParallaxImageView photoView;
    @Bind(R.id.photoBlur)
    ParallaxImageView photoBlur;
    @Bind(R.id.commentLayout)
    LinearLayout commentLayout;
    @Bind(R.id.comment)
    EditText commentText;
    @Bind(R.id.sendButton)
    ImageButton sendButton;
    @Bind(R.id.addPhotoButton)
    ImageButton addPhotoButton;
    @Bind(R.id.showMoreCommentButton)
    Button showMoreCommentButton;
    @Bind(R.id.commentThumbnail)
    ImageView commentThumbnail;
    /**
     * Bound to the looper of the thread that creates the fragment. The Wi-Fi poll is posted here
     * and shows its toast from that thread.
     */
    private Handler handler = new Handler();
    /**
     * Mirrors whether favorite holds a saved Favorite row; the favorite icon's click handler flips
     * both together.
     */
    private boolean isFavorite;
    private Favorite favorite;
    /**
     * Time in ms of the last accepted send. It starts at zero, so the first comment is never held
     * back by the two-minute rule.
     */
    private long lastTime;
    private Place place;
    private OnAlbumItemClickListener onAlbumItemClick;
    private LayoutInflater inflater;
    /**
     * The current user's Rating for this place, once showCurrentUserRating finds one. submitRating
     * reuses it, so a repeat rating updates that row instead of adding a new one.
     */
    private Rating rating;
    /**
     * A third of the screen height, e.g. 640 px on a 1920 px screen. It is the scroll distance
     * over which the blurred background fades in, and the extra height given to both background
     * images.
     */
    private int blurHeight;
    private WifiManager wifiManager;
    /**
     * Ids this fragment added through addNetwork; only these can be removed in onPause. Networks
     * that were already configured are reused and never listed here. The connecting thread adds
     * while onPause reads, so the list is copied on write.
     */
    private List<Integer> triedNetworkIds = new CopyOnWriteArrayList<>();
    /**
     * Holds the picked photo, and after displayThumbnail its scaled thumbnail. The thumbnail is
     * shown in the input and copied into the row of a comment sent from here.
     */
    private Bitmap commentBitmap;
    /**
     * The Wi-Fi poll, kept so that onPause can remove it from handler.
     */
    private Runnable runnable;
    /**
     * Null while a fresh comment is being written. It holds an existing comment after Edit is
     * picked, so that the send button saves that comment again instead of creating a new one.
     */
    private Comment comment;
    /**
     * The Photo to attach on the next send. Its isModified flag tells addCommentToUI whether it
     * holds new bytes that must be uploaded.
     */
    private Photo commentPhoto;
    /**
     * The row of the comment picked through Edit; its new row takes its place when sent.
     */
    private View editedCommentView;

    /**
     * Skip offset for the next comment page. It grows by 5 for each page requested and by one for
     * each new comment, and drops by one for each successful deletion, so pages follow the
     * descending createdAt order. onCreateView resets it to 0.
     */
    private int loadFrom = 0;
    /**
     * Every place, comment and photo query started here is added to this list, and onPause cancels
     * them all together.
     */
    private List<ParseQuery> queries = new ArrayList<>();

    public PlaceDetailsFragment() {

    }

    /**
     * Builds the fragment from an id only; the place is then fetched in onStart.
     */
    public static PlaceDetailsFragment newInstance(String placeId) {
        PlaceDetailsFragment fragment = new PlaceDetailsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PLACE_ID, placeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the whole Place as a Parcelable, so onStart can show it without a network round trip.
     */
    public static PlaceDetailsFragment newInstance(Place place) {
        PlaceDetailsFragment fragment = new PlaceDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PLACE, place);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach");
        super.onAttach(activity);
        // The cast fails with a ClassCastException if the host activity does not implement
        // OnAlbumItemClickListener. The activity's inflater is kept for building comment rows.
        onAlbumItemClick = (OnAlbumItemClickListener) activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onAlbumItemClick = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Injection must run before anything reads facebookController, such as the toolbar share
        // item or onActivityResult.
        DaggerPlaceDetailsComponent.builder()
                .placeDetailsModule(new PlaceDetailsModule(getActivity()))
                .build()
                .inject(this);
        blurHeight = Utils.getScreenHeight(getActivity()) / 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // A recreated view starts with an empty comment list, so the next page query skips none.
        loadFrom = 0;
        return inflater.inflate(R.layout.fragment_place_details, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        setupEffect(view);
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        // Cancelling every tracked query stops pending place, comment and photo loads from
        // delivering results after the screen is left. The loop runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ParseQuery query : queries) {
                    query.cancel();
                }
            }
        }).start();
        if (handler != null) {
            // Stops the Wi-Fi poll. runnable is only set once a Wi-Fi attempt has started.
            handler.removeCallbacks(runnable);
        }
        // Runs on every pause, so networks that the Wi-Fi attempt added but did not end up
        // connected to are dropped from the device's saved list.
        removeUnexpectedWifi();
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

    // Removes the networks added while trying the password, except the one we are connected to
    private void removeUnexpectedWifi() {

        // wifiManager is only set by smartConnectWiFi, so nothing is removed if the Wi-Fi icon was
        // never tapped.
        if (null != wifiManager) {
            // getNetworkId gives -1 when there is no connection, and then every tried id is
            // removed. For example, with tried ids 12, 13 and 14 while connected to 13, only 12
            // and 14 are removed.
            int expectedNetworkId = wifiManager.getConnectionInfo().getNetworkId();

            for (Integer wifiId : triedNetworkIds) {
                if (wifiId != expectedNetworkId) {
                    wifiManager.removeNetwork(wifiId);
                }
            }
        }
    }

    private void setupToolbar(View view) {
        // The navigation icon returns to the parent activity declared for the host activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(getActivity());
            }
        });
        toolbar.inflateMenu(R.menu.menu_place_details);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The items share the place or open its editor by object id, or open the report
                // dialog with one of three report types. Returning true marks any item as handled,
                // known or not.
                switch (menuItem.getItemId()) {
                    case R.id.actionShare:
                        facebookController.share(place.getObjectId());
                        break;
                    case R.id.actionEdit:
                        CreatePlaceActivity.start(getContext(),place.getObjectId());
                        break;
                    case R.id.actionReportClosed:
                        showReportDialog(Report.TYPE_CLOSED);
                        break;
                    case R.id.actionReportCheat:
                        showReportDialog(Report.TYPE_BAD);
                        break;
                    case R.id.actionReportWrongInfo:
                        showReportDialog(Report.TYPE_WRONG_INFO);
                        break;
                }

                return true;
            }
        });
    }

    private void showReportDialog(int type) {
        // Reporting needs an authenticated user; otherwise only a toast is shown. The dialog gets
        // the place under the same "place" key and the report type under "type". It is shown
        // through the child fragment manager, so it belongs to this fragment.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().isAuthenticated()) {
            Bundle args = new Bundle();
            args.putParcelable(EXTRA_PLACE, place);
            args.putInt("type", type);
            ReportDialogFragment dialogFragment = new ReportDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(getChildFragmentManager(), null);
        } else {
            Toast.makeText(getActivity(), R.string.toast_user_must_login, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the rating bar listener, so the star value is confirmed before anything is
     * saved. No only dismisses the dialog; yes saves through submitRating with whoever is the
     * current user at that moment.
     */
    public void showRatingDialog(final Place place, final float rating) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_rating_title))
                .setMessage(getString(R.string.dialog_rating_message))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitRating(place, ParseUser.getCurrentUser(), rating);
                    }
                });
        builder.show();
    }

    /**
     * Reuses the Rating found by showCurrentUserRating, so a user who has rated before overwrites
     * that row. Otherwise the first save creates a row, and later saves on this screen update it.
     * The outcome is reported only by toast.
     */
    private void submitRating(Place place, ParseUser user, float rateValue) {

        if (rating == null) {
            rating = new Rating();
        }
        rating.setPlace(place);
        rating.setUser(user);
        rating.setValue(rateValue);
        rating.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(getActivity(), R.string.rate_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.rate_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
        // Shown once: coming back from the photo picker or the share starts the fragment again.
        if (place != null) return;
        Bundle args = getArguments();
        // args.get yields null when the fragment was started by id. The Place is then fetched and
        // stored in the field, but only if the fragment is still attached when the answer arrives.
        place = (Place) args.get(EXTRA_PLACE);
        if (place == null) {
            PlaceQuery query = new PlaceQuery();
            // Added to queries so that onPause can cancel the fetch if the user leaves first.
            queries.add(query);
            query.getInBackground(args.getString(EXTRA_PLACE_ID), new GetCallback<Place>() {
                @Override
                public void done(final Place place, ParseException e) {
                    if (e == null) {
                        // isAdded guards against the answer arriving after the fragment was
                        // removed, when it no longer has its activity or views.
                        if (isAdded()) {
                            PlaceDetailsFragment.this.place = place;
                            showPlaceInformation(place);
                        }
                    } else {
                        e.printStackTrace();
                        // Nothing can be shown or done without the place, so the screen closes.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.an_error_occur, Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                }
            });
        } else {
            showPlaceInformation(place);
        }
    }

    private void setupEffect(View view) {
        final LinearLayout headerView = (LinearLayout) view.findViewById(R.id.headerLayout);
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.rootLayout);
        // post defers the work until after layout, when headerView.getHeight is known. The margin
        // places the header at the bottom of the first screen, below the toolbar. For example, a
        // 1920 px screen, a 400 px header and a 168 px toolbar give a top margin of 1352 px.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                int screenHeight = Utils.getScreenHeight(getActivity());
                int toolbarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
                int paddingNormal = (int) getResources().getDimension(R.dimen.spacing_small);
                int marginTop = screenHeight - headerView.getHeight() - toolbarHeight;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                layoutParams.setMargins(0, marginTop, 0, paddingNormal);
                headerView.setLayoutParams(layoutParams);
            }
        });
    }

    private boolean validComment(EditText commentText) {
        boolean valid = false;
        // The checks run in order: at least 5 characters, an authenticated user, then 2 minutes
        // since the last accepted send. The first failing check shows its toast and the result is
        // false. For example, with the last send 90 s ago, 90 000 < 120 000 ms, so the wait toast
        // appears.
        if (commentText.getText().length() < 5) {
            Toast.makeText(getActivity(), R.string.comment_at_least_5_chars, Toast.LENGTH_SHORT).show();
        } else {
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().isAuthenticated()) {
                // The multiplication by 1000L is done in long arithmetic, giving 120 000 ms.
                if (System.currentTimeMillis() - lastTime < TIME_BETWEEN_COMMENTS * 1000L) {
                    Toast.makeText(getActivity(), R.string.please_wait_2_minutes, Toast.LENGTH_SHORT).show();
                } else {
                    valid = true;
                }
            } else {
                Toast.makeText(getActivity(), R.string.login_before_comment, Toast.LENGTH_SHORT).show();
            }

        }
        return valid;
    }

    private void showPlaceInformation(final Place place) {
        // Starts the view counting first; it runs in the background and touches no views.
        countViewTimes(place);

        toolbar.setTitle(place.getName());
        description.setText(place.getDescription());
        // Online shops have no address, so their whole direction row is hidden instead of filled
        // with address, map and distance.
        if(place.getCategoryIndex()!=Place.CATEGORY_ONLINE_SHOPPING){
            address.setText(place.getAddress().getShortAddress());


            // Tapping the static map opens MapActivity for this place.
            staticMapButton.setPosition(place.getLatLng());
            staticMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getDirectionTo(place);
                }
            });
            showDistance(place);
        }else {
            getView().findViewById(R.id.directionLayout).setVisibility(View.GONE);
        }

        // Prices get the đ sign. Hours are whole hours followed by the label from checkOpen, e.g.
        // "8h - 22h (" plus the label and ")".
        price.setText(place.getPriceFrom() + "đ - " + place.getPriceTo() + "đ");

        openCloseTime.setText(place.getTimeFrom() + "h - " + place.getTimeTo() + "h (" + checkOpen(place.getTimeFrom(), place.getTimeTo()) + ")");
        placeRating.setRating(place.getRating());
        // The rating lookup uses the current user at this moment, which is null for a signed-out
        // visitor.
        showCurrentUserRating(place, ParseUser.getCurrentUser());

        // The owner's user row is fetched to fill the name and a 50 dp profile picture. A missing
        // profile or id is caught and leaves uri null, so the avatar shows no image while the name
        // is still set.
        place.getUser().fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null) {
                    Uri uri = null;
                    try {
                        uri = Utils.getProfilePictureUri(user.getJSONObject("profile").getString("id"),
                                UnitUtils.dpOf(CanThoGoApp.getInstance().getApplicationContext(), 50),
                                UnitUtils.dpOf(CanThoGoApp.getInstance().getApplicationContext(), 50));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    ownerUserName.setText(user.getString("name"));
                    avatarView.setImageURI(uri);

                }
            }
        });

        // Fade in the blurred background and move both images as the content scrolls
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int positionY = scrollView.getScrollY();
                // Within blurHeight the alpha grows linearly and both images move with the scroll.
                // With blurHeight 640 and scrollY 320, the blur sits at alpha 0.5 and both images
                // shift by 320. Past blurHeight the values are pinned once at full opacity and
                // blurHeight, and the alpha check skips repeating that on every later scroll
                // event.
                if (positionY <= blurHeight) {
                    photoBlur.setAlpha((float) positionY / blurHeight);
                    photoBlur.setTranslation(positionY);
                    photoView.setTranslation(positionY);
                } else if (photoBlur.getAlpha() != 1) {
                    photoBlur.setAlpha(1);
                    photoBlur.setTranslation(blurHeight);
                    photoView.setTranslation(blurHeight);
                }
            }
        });

        // Each of these starts its own load or wires listeners; showMoreComments here loads the
        // first page from loadFrom.
        displayBackground(place);
        displayGallery(place);
        showMoreComments(place);
        setupViewListener(place);

    }

    /**
     * Counts only for a signed-in user. Two lookups run in sequence: the UserView row for this
     * user and place, then the place's PlaceViewTime counter. ee from the first lookup decides
     * whether this is the user's first visit. saveEventually queues the writes even while offline.
     */
    private void countViewTimes(final Place place) {
        if (ParseUser.getCurrentUser() != null) {
            ParseQuery<UserView> query = ParseQuery.getQuery(UserView.class);
            query.whereEqualTo("place", place);
            query.whereEqualTo("user", ParseUser.getCurrentUser());
            query.getFirstInBackground(new GetCallback<UserView>() {
                @Override
                public void done(UserView object, final ParseException ee) {
                    ParseQuery<PlaceViewTime> parseQuery = ParseQuery.getQuery(PlaceViewTime.class);
                    parseQuery.whereEqualTo("place", place);
                    parseQuery.getFirstInBackground(new GetCallback<PlaceViewTime>() {
                        @Override
                        public void done(PlaceViewTime placeViewTime, ParseException e) {
                            // If the place has no counter row yet, this visit starts a new one.
                            if (e != null) {
                                placeViewTime = new PlaceViewTime();
                                placeViewTime.setPlace(place);
                            }
                            // No UserView yet: first visit of this user
                            if (ee != null) {
                                UserView userView = new UserView();
                                userView.setUser(ParseUser.getCurrentUser());
                                userView.setPlace(place);
                                userView.saveEventually();

                                placeViewTime.setPlace(place);
                                // A first visit bumps userViewCount as well as viewCount, so
                                // viewCount counts every visit and userViewCount counts distinct
                                // users.
                                placeViewTime.increment("userViewCount");
                            }
                            placeViewTime.increment("viewCount");
                            placeViewTime.saveEventually();
                        }
                    });
                }
            });


        }
    }

    private void setupViewListener(Place place) {
        // getView is null once the view has been destroyed, and then no listeners are set.
        View view = getView();
        if (view != null) {
            final String phoneText = place.getPhone();
            // The phone and Wi-Fi icons get a listener only when their value is non-empty, but
            // unlike the Facebook icon they stay visible either way.
            if (phoneText != null && !phoneText.isEmpty()) {
                final ImageView imagePhone = (ImageView) view.findViewById(R.id.imagePhone);
                imagePhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringBuilder sb = new StringBuilder();
                        // Keeps only the digits. For example, "0292 3 456-789" becomes
                        // "02923456789", dropping spaces, dashes and any leading plus sign.
                        for (int i = 0; i < phoneText.length(); i++) {
                            Character c = phoneText.charAt(i);
                            if (Character.isDigit(c)) {
                                sb.append(c);
                            }
                        }
                        Utils.dialPhoneNumber(getActivity(), new String(sb));
                    }
                });
            }

            final String wiFiPasswordText = place.getWiFiPassword();
            if (wiFiPasswordText != null && !wiFiPasswordText.isEmpty()) {
                ImageView imageWifi = (ImageView) view.findViewById(R.id.imageWifi);
                imageWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smartConnectWiFi(wiFiPasswordText);
                    }
                });
            }

            final String facebookText = place.getFacebook();
            final ImageView imageFacebook = (ImageView) view.findViewById(R.id.imageFacebook);
            if (facebookText != null && !facebookText.isEmpty()) {
                imageFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the part after the last slash, so a full page link and a bare page
                        // name both yield the page name. With no slash, lastIndexOf gives -1 and
                        // the whole text is used.
                        String facebookId = facebookText.substring(facebookText.lastIndexOf('/') + 1);

                        // Open the Facebook app if installed, otherwise the browser
                        Intent intent;
                        try{
                            // getPackageInfo throws when that package is not installed, and the
                            // catch then builds the web address instead.
                            getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            intent= new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + facebookId));
                        }catch (Exception e){
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookId));
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            } else {
                imageFacebook.setVisibility(View.GONE);
            }


            final ImageView imageFavorite = (ImageView) view.findViewById(R.id.imageFavorite);

            // Looks up this user's Favorite for the place. With no row, favorite stays null and
            // the icon keeps its unsaved look. The click handler is attached only once this answer
            // arrives.
            ParseQuery<Favorite> query = ParseQuery.getQuery(Favorite.class);
            query.whereEqualTo("place", place);
            query.whereEqualTo("user", ParseUser.getCurrentUser());

            query.getFirstInBackground(new GetCallback<Favorite>() {
                @Override
                public void done(Favorite favorite, ParseException e) {
                    PlaceDetailsFragment.this.favorite = favorite;
                    imageFavorite.setClickable(true);
                    isFavorite = favorite != null;
                    if (isFavorite) {
                        imageFavorite.setImageResource(R.drawable.ic_favorite_saved);
                    }

                    imageFavorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The icon and isFavorite change right away, before the background
                            // save or delete finishes. A new Favorite refers to the place by its
                            // id only.
                            if (ParseUser.getCurrentUser() == null) {
                                Snackbar.make(getView(), R.string.toast_user_must_login, Snackbar.LENGTH_SHORT).show();
                            } else if (isFavorite) {
                                PlaceDetailsFragment.this.favorite.deleteInBackground();
                                imageFavorite.setImageResource(R.drawable.ic_favorite);
                                isFavorite = false;
                            } else {
                                isFavorite = true;
                                imageFavorite.setImageResource(R.drawable.ic_favorite_saved);
                                PlaceDetailsFragment.this.favorite = new Favorite();
                                PlaceDetailsFragment.this.favorite.setUser(ParseUser.getCurrentUser());
                                PlaceDetailsFragment.this.favorite.setPlace(ParseObject.createWithoutData(Place.class, place.getObjectId()));
                                PlaceDetailsFragment.this.favorite.saveInBackground();
                            }
                        }
                    });


                }
            });
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // fromUser filters out the setRating call made by showCurrentUserRating, so
                    // only a touch opens the confirmation dialog.
                    if (fromUser) {
                        if (ParseUser.getCurrentUser() != null) {
                            showRatingDialog(place, rating);
                        } else {
                            Toast.makeText(getActivity(), R.string.remind_login, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            addPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFromGallery();
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validComment(commentText)) {
                        if (comment == null) {
                            comment = new Comment();
                            // One more comment before the older pages moves their offset by one.
                            loadFrom++;
                        }
                        // sendComment adds the row at once and starts the save. The edited row, if
                        // there is one, is then removed so that the new row replaces it; for a
                        // fresh comment editedCommentView is null and removeView does nothing.
                        sendComment(true);
                        commentLayout.removeView(editedCommentView);
                        editedCommentView = null;
                        // The next send starts a new comment with no photo; the running save
                        // keeps the ones it was given.
                        comment = null;
                        commentPhoto = null;
                        lastTime = System.currentTimeMillis();
                        commentText.setText("");
                        commentThumbnail.setImageBitmap(null);
                    }
                }
            });

            showMoreCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreComments(place);
                }
            });
        }
    }

    /**
     * Must run while comment is set, because the send button clears it right after. The place is
     * linked through a pointer that carries only its id and name, and the same pointer is given to
     * the photo. addCommentToUI with fromUser true also starts the upload and the save.
     */
    private void sendComment(boolean fromUser) {
        ParseUser user = ParseUser.getCurrentUser();
        comment.setText(commentText.getText().toString());
        comment.setUser(user);
        Place placeRelated = ParseObject.createWithoutData(Place.class, place.getObjectId());
        placeRelated.setName(place.getName());
        comment.setPlace(placeRelated);
        if(commentPhoto!=null){
            commentPhoto.setPlace(placeRelated);
        }
        addCommentToUI(comment,fromUser);
    }

    public void pickFromGallery() {
        Intent photoPicker = new Intent(Intent.ACTION_GET_CONTENT);
        // Sets the type as image/*. This ensures only components of type image are selected
        photoPicker.setType("image/*");
        // The result comes back to onActivityResult under PICK_PHOTO_REQUEST_CODE.
        startActivityForResult(photoPicker, PICK_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to facebookController first, so share results are handled even
        // though only the photo request is matched below.
        facebookController.handleResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_PHOTO_REQUEST_CODE:
                    // data.getData is the uri of the chosen image.
                    displayThumbnail(data.getData());
                    break;
            }
        }
    }

    private void displayThumbnail(Uri uri) {

        // The photo is decoded within 720 x 1280 and compressed to JPEG at quality 90. Those bytes
        // go into commentPhoto, and commentBitmap is then replaced by a thumbnail.
        int maxW = 720;
        int maxH = 1280;
        commentBitmap = PickPhotoUtil.decodeUriToBitmap(getActivity(), uri, maxW, maxH);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        commentBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

        // A new Photo is flagged as modified so that it is uploaded on send. A Photo already set,
        // such as one taken from an edited comment, gets the new bytes through setBos.
        if(commentPhoto == null){
            commentPhoto = new Photo(bos);
            commentPhoto.setIsModify(true);
        }else {
            commentPhoto.setBos(bos);
        }

        int thumbnailHeight = (int) getResources().getDimension(R.dimen.thumbnails_comment);
        // The width follows the aspect ratio at the fixed thumbnail height. For example, a 720 x
        // 960 photo with a 96 px height gives a 72 px width.
        int thumbnailWidth = (int) (thumbnailHeight * ((float) commentBitmap.getWidth() / commentBitmap.getHeight()));
        commentBitmap = Bitmap.createScaledBitmap(commentBitmap,
                thumbnailWidth, thumbnailHeight, true);
        commentThumbnail.setImageBitmap(commentBitmap);


    }

    // Tries the password on every visible network, then polls until a connection is completed
    private void smartConnectWiFi(final String wiFiPasswordText) {
        Toast.makeText(getActivity(), getString(R.string.toast_trying_to_connect_wifi_pass) + wiFiPasswordText, Toast.LENGTH_LONG).show();
        // Kept in the field so that onPause can remove the networks added here. Wi-Fi is switched
        // on first if it is off.
        wifiManager = (WifiManager) getActivity().getSystemService(getActivity().WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. The saved networks are read once, before the loop. For
                // each visible network, a saved configuration with the same quoted SSID is reused
                // with its own settings; otherwise a configuration carrying the password is added
                // and its id recorded. enableNetwork with true disables the other networks, so the
                // last network enabled in the loop is the one left to connect.
                List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
                wifiManager.startScan();
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    WifiConfiguration wifiConfiguration = new WifiConfiguration();
                    // The SSID and key are wrapped in double quotes, the form WifiConfiguration
                    // uses for a plain name and a text passphrase.
                    wifiConfiguration.SSID = String.format("\"%s\"", scanResult.SSID);
                    wifiConfiguration.preSharedKey = String.format("\"%s\"", wiFiPasswordText);

                    int wifiId = -1;
                    for (WifiConfiguration configuration : configurations) {
                        if (configuration.SSID.equals(wifiConfiguration.SSID)) {
                            wifiId = configuration.networkId;
                            break;
                        }
                    }
                    if (wifiId == -1) {
                        wifiId = wifiManager.addNetwork(wifiConfiguration);
                        triedNetworkIds.add(wifiId);
                    }
                    wifiManager.enableNetwork(wifiId, true);
                }
            }
        });

        thread.start();
        // Polls every 100 ms until the supplicant reports COMPLETED, then shows the name of the
        // connected network. onPause stops the poll.
        runnable = new Runnable() {
            @Override
            public void run() {
                SupplicantState supState = wifiManager.getConnectionInfo().getSupplicantState();
                Log.i(TAG, wifiManager.getConnectionInfo().toString());
                if (supState == SupplicantState.COMPLETED) {
                    Toast.makeText(getActivity(), getString(R.string.connected_to) + wifiManager.getConnectionInfo().getSSID(), Toast.LENGTH_SHORT).show();
                } else {
                    handler.postDelayed(runnable, 100);
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    private void getDirectionTo(final Place place) {
        Intent intent = MapActivity.newIntent(getActivity(), place);
        startActivity(intent);
    }

    private void showDistance(Place place) {
        // Uses the app's last known location. results[0] receives the distance in metres from
        // Location.distanceBetween.
        LatLng lastLatLng = CanThoGoApp.getInstance().getLastLocation();
        float[] results = new float[2];
        Location.distanceBetween(lastLatLng.latitude, lastLatLng.longitude,
                place.getLatLng().latitude, place.getLatLng().longitude,
                results);
        // Distance in km rounded to one decimal
        float distanceValue = Math.round(results[0] / 100) / 10.0F;
        // For example, 1 234 m gives 12.34, which rounds to 12 and shows 1.2 km. Anything under
        // 150 m rounds to 0.1 or 0 and shows the "you are here" text.
        if (distanceValue <= 0.1) {
            distance.setText(getString(R.string.you_are_here));
        } else {
            distance.setText(Math.round(results[0] / 100) / 10.0F + " km");
        }

    }

    /**
     * Compares the current hour of day, 0 to 23, with whole-hour bounds: from <= hour < to counts
     * as open. With 8 and 22, hour 7 gives not open yet, hours 8 to 21 give opening, and hours 22
     * and 23 give closed.
     */
    private String checkOpen(int timeFrom, int timeTo) {

        String open = getString(R.string.opening);
        Calendar calendar = GregorianCalendar.getInstance();
        int Hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (Hour < timeFrom) {
            open = getString(R.string.not_open_yet);
        } else if (Hour >= timeTo) {
            open = getString(R.string.closed);
        }

        return open;
    }

    private void showCurrentUserRating(Place place, ParseUser user) {
        // On a hit, the rating is kept for submitRating and shown on the bar. No rating, or a
        // failed query, only prints the stack trace.
        ParseQuery<Rating> query = ParseQuery.getQuery(Rating.class);
        query.whereEqualTo("user", user);
        query.whereEqualTo("place", place);
        query.getFirstInBackground(new GetCallback<Rating>() {
            @Override
            public void done(Rating rating, ParseException e) {
                if (e == null) {
                    PlaceDetailsFragment.this.rating = rating;
                    ratingBar.setRating(rating.getValue());
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call asks for the next page of up to 5 comments, newest first. user and photo are
     * included so that rows can show names and thumbnails without extra fetches. loadFrom is
     * advanced before the answer arrives, so a second tap while the first is pending asks for the
     * page after. For example, the first call skips 0 and the next skips 5; one comment sent in
     * between makes it skip 6.
     */
    private void showMoreComments(final Place place) {

        ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);
        queries.add(query);
        query.setSkip(loadFrom);
        loadFrom += 5;
        query.include("user");
        query.include("photo");
        query.whereEqualTo("place", place);
        query.addDescendingOrder("createdAt");
        query.setLimit(5);
        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> comments, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                if(isAdded()){
                    for (final Comment comment : comments) {
                        addCommentToUI(comment, false);
                    }
                }


            }
        });

    }

    private void addCommentToUI(final Comment comment, boolean fromUser) {
        // The list stays hidden until its first row is added.
        if (commentLayout.getVisibility() == View.INVISIBLE) {
            commentLayout.setVisibility(View.VISIBLE);
        }
        View view = inflater.inflate(R.layout.view_comment, commentLayout, false);

        SimpleDraweeView profilePicture = (SimpleDraweeView) view.findViewById(R.id.profilePicture);

        // The profile picture is set only for users with a profile object. A profile without a
        // usable id leaves uri null.
        if (comment.getUser().getJSONObject("profile") != null) {
            Uri uri = null;
            try {
                uri = Utils.getProfilePictureUri(comment.getUser().getJSONObject("profile").getString("id"),
                        UnitUtils.dpOf(CanThoGoApp.getInstance().getApplicationContext(), 50),
                        UnitUtils.dpOf(CanThoGoApp.getInstance().getApplicationContext(), 50));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            profilePicture.setImageURI(uri);
        }

        TextView userName = (TextView) view.findViewById(R.id.username);
        userName.setText(comment.getUser().getString("name"));

        TextView commentView = (TextView) view.findViewById(R.id.commentView);
        commentView.setText(comment.getText());

        TextView time = (TextView) view.findViewById(R.id.time);
        time.setText(Utils.computeTime(getActivity(), comment.getCreatedAt()));

        // Only the author of a comment gets the long-press menu for editing and deleting it.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId().equals(comment.getUser().getObjectId())) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopup(v, comment);
                    return true;
                }
            });
        }
        final SimpleDraweeView addedCommentThumbnail = (SimpleDraweeView) view.findViewById(R.id.thumbnailComment);

        // A row sent from here shows the local bitmap and starts the save. A loaded row shows the
        // stored photo's MEDIUM thumbnail, or hides the image when there is no photo.
        if (fromUser) {
            // Copied into a local because the send button sets the field to null right after; the
            // upload callback keeps this photo.
            final Photo commentPhoto = this.commentPhoto;
            if (commentPhoto != null) {
                addedCommentThumbnail.setImageBitmap(commentBitmap);
                // Only new bytes trigger an upload. An already stored file that has a link is
                // removed first, then the upload runs on the io scheduler and the comment is saved
                // on the main thread once it succeeds. If the upload fails, only a toast shows and
                // the comment is not saved. An unchanged photo on an edited comment is saved as it
                // is.
                if (commentPhoto.isModified()) {
                    if (commentPhoto.getLink() != null)
                        commentPhoto.removeInBackground();

                    commentPhoto.upload().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {


                                    // A comment that already points to a Photo keeps that pointer;
                                    // when editing, it is the same object that now holds the new
                                    // upload.
                                    if (comment.getPhoto() == null) {
                                        comment.setPhoto(commentPhoto);
                                    }
                                    saveComment(comment);

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                    Toast.makeText(getContext(), R.string.an_error_occur, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    saveComment(comment);
                }

            } else {
                saveComment(comment);
            }
        } else {
            if (comment.getPhoto() != null) {
                addedCommentThumbnail.setImageURI(Uri.parse(comment.getPhoto().getThumbnailUrl(Photo.MEDIUM)));
            } else {
                addedCommentThumbnail.setVisibility(View.GONE);
            }
        }

        // Each row goes in at index 1, after the layout's first child, so later additions appear
        // above earlier ones.
        commentLayout.addView(view, 1);
    }

    /**
     * Used for both new and edited comments; the result is reported only by toast.
     */
    private void saveComment(Comment comment) {
        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(getActivity(), R.string.your_comment_was_post, Toast.LENGTH_SHORT).show();
                } else {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.an_error_occur, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Edit loads the comment, its photo and its row into the fields that the send button reads.
     * The photo is marked unmodified, so it is uploaded again only if a new one is picked. Delete
     * removes the row at once, then deletes the photo and the comment in the background.
     */
    private void showPopup(View view, final Comment comment) {

        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_comment, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.editComment:
                        PlaceDetailsFragment.this.comment = comment;
                        PlaceDetailsFragment.this.commentPhoto = comment.getPhoto();
                        editedCommentView = view;
                        if (PlaceDetailsFragment.this.commentPhoto != null) {
                            PlaceDetailsFragment.this.commentPhoto.setIsModify(false);
                        }
                        commentText.setText(comment.getText());
                        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnailComment);
                        if (thumbnail.getDrawable() instanceof BitmapDrawable) {
                            // A row sent from here shows a bitmap; it is copied into the input
                            // thumbnail for the edit. Loaded rows show their photo through Fresco.
                            commentBitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                            commentThumbnail.setImageBitmap(commentBitmap);
                        }

                        break;
                    case R.id.deleteComment:
                        commentLayout.removeView(view);
                        Photo photo = comment.getPhoto();
                        if (photo != null) {
                            // The photo removal is started alongside the comment deletion, not
                            // after it.
                            photo.removeInBackground();
                        }
                        comment.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Toast.makeText(getActivity(), R.string.toast_delete_comment_success, Toast.LENGTH_SHORT).show();
                                    // The older pages move up by the deleted comment.
                                    loadFrom--;
                                } else {
                                    Toast.makeText(getActivity(), R.string.toast_delete_comment_failed, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void displayBackground(Place place) {

        // Both images are a full screen wide and blurHeight taller than the screen, which leaves
        // room for the parallax shift of up to blurHeight.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.getScreenWidth(getActivity()), Utils.getScreenHeight(getActivity()) + blurHeight);
        photoBlur.setLayoutParams(layoutParams);
        photoView.setLayoutParams(layoutParams);

        Photo photo = place.getPreviewPhoto();
        // Without a preview photo, neither image is given a source here.
        if (photo != null) {
            // Same image loaded twice: sharp in photoView, blurred in photoBlur
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(photo.getThumbnailUrl(Photo.HUDGE)))
                    .setPostprocessor(new BasePostprocessor() {
                        @Override
                        public void process(Bitmap bitmap) {

                            Bitmap blurred = Utils.blurBitmap(getContext(), bitmap);
                            Bitmaps.copyBitmap(bitmap, blurred);
                        }
                    })
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(photoBlur.getController())
                    .build();

            photoView.setImageURI(Uri.parse(photo.getThumbnailUrl(Photo.HUDGE)));
            photoBlur.setController(controller);
        }
    }

    private void displayGallery(final Place place) {
        ParseQuery<Photo> query = ParseQuery.getQuery(Photo.class);
        queries.add(query);
        query.whereEqualTo(Photo.KEY_PLACE, place);
        query.addAscendingOrder("createdAt");
        // CACHE_THEN_NETWORK can call done twice, first with cached photos and then with fresh
        // ones, and each call refills the tiles.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        query.findInBackground(new FindCallback<Photo>() {
            @Override
            public void done(final List<Photo> photos, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }

                // Photos come oldest first. The first fills the large tile and the next three fill
                // the small ones; tiles beyond the number of photos get no image and no listener.
                if (photos.isEmpty())
                    return;

                photoBig.setImageURI(Uri.parse(photos.get(0).getThumbnailUrl(Photo.LARGE)));

                // The list passed on is the whole query result, not just the four photos shown.
                View.OnClickListener onPhotoClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tile opens the album at its own photo.
                        onAlbumItemClick.onAlbumItemClick(place, photos, Arrays.asList(photoBig, photoSmall1, photoSmall2, photoSmall3).indexOf(view));
                    }
                };
                photoBig.setOnClickListener(onPhotoClickListener);

                if (photos.size() > 1) {
                    photoSmall1.setImageURI(Uri.parse(photos.get(1).getThumbnailUrl(Photo.BIG_SQUARE)));
                    photoSmall1.setOnClickListener(onPhotoClickListener);
                }

                if (photos.size() > 2) {
                    photoSmall2.setImageURI(Uri.parse(photos.get(2).getThumbnailUrl(Photo.BIG_SQUARE)));
                    photoSmall2.setOnClickListener(onPhotoClickListener);
                }

                if (photos.size() > 3) {
                    photoSmall3.setImageURI(Uri.parse(photos.get(3).getThumbnailUrl(Photo.BIG_SQUARE)));
                    photoSmall3.setOnClickListener(onPhotoClickListener);
                }
            }
        });
    }

    /**
     * Reached through the debounced listener set by the view binder; shares the place by its
     * object id.
     */
    @OnClick(R.id.messenger_send_button)
    public void onClickSendButton() {
        facebookController.share(place.getObjectId());
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type. position is the index
     * in photos of the tapped tile, from 0 to 3.
     */
    public static interface OnAlbumItemClickListener {
        void onAlbumItemClick(Place place, List<Photo> photos, int position);
    }
}
