/*
 * Runs a form that creates a new Place or edits an existing one: name, category, description,
 * address with a map preview, photos, price and opening-hour ranges, and contact fields.
 * onViewCreated picks the mode from the arguments. No arguments start a new place seeded from the
 * last known location; arguments carry either a parcelled place or an id that is fetched together
 * with its address. Place and photo pickers report back through onActivityResult, and two maps
 * keyed by thumbnail view record which photos to upload or delete. Saving goes validInput, then a
 * confirm dialog, then performSave, which copies the form into place, saves any address first and
 * hands everything to placeUploader on an io thread. The presenter callbacks drive a progress
 * notification after the screen has closed.
 */
package com.lorrator.canthogo.crud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.activity.PlacePickerActivity;
import com.lorrator.canthogo.adapter.CategoryAdapter;
import com.lorrator.canthogo.controller.ParseObjectSaverImpl;
import com.lorrator.canthogo.controller.PlaceUploader;
import com.lorrator.canthogo.controller.PlaceUploaderImpl;
import com.lorrator.canthogo.controller.PlaceUploaderPresenter;
import com.lorrator.canthogo.controller.PreviewSetterImpl;
import com.lorrator.canthogo.fragment.BaseFragment;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.SimpleAddress;
import com.lorrator.canthogo.utils.ActionLog;
import com.lorrator.canthogo.utils.PickPhotoUtil;
import com.lorrator.canthogo.utils.Utils;
import com.lorrator.canthogo.view.StaticMap;
import com.appyvet.rangebar.RangeBar;
import com.facebook.CallbackManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.kite.photopicker.PhotoPicker;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class CreatePlaceFragment extends BaseFragment implements PlaceUploaderPresenter {

    /**
     * This key serves both as the argument key for the id and as the extra that the completion
     * notification puts in the intent for the details screen.
     */
    private static final String KEY_PLACE_ID = "placeId";
    /**
     * Request codes tell the results apart in onActivityResult; code 3 is used only as the request
     * code of the completion notification's pending intent.
     */
    private static final int PICK_PHOTO_REQUEST_CODE = 1;
    private static final int PICK_LOCATION_REQUEST_CODE = 2;
    private static final int SHOW_PLACE_REQUEST_CODE = 3;
    public static final int FACEBOOK_PICK_PLACE_REQUEST_CODE = 4;
    private final String TAG = "AddPlaceFragment";
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.name) EditText placeName;
    @Bind(R.id.category) Spinner category;
    @Bind(R.id.description) EditText description;
    @Bind(R.id.address) EditText address;
    @Bind(R.id.staticMapButton) StaticMap staticMapButton;
    @Bind(R.id.phone) EditText phone;
    @Bind(R.id.wifiPassword) EditText wifiPassword;
    @Bind(R.id.facebookAddress) EditText facebookAddress;
    @Bind(R.id.price) RangeBar price;
    @Bind(R.id.shareFacebook) CheckBox shareOnFacebook;
    @Bind(R.id.priceFrom) EditText priceFrom;
    @Bind(R.id.priceTo) EditText priceTo;
    private Activity activity;
    @Bind(R.id.openCloseTime) RangeBar time;
    @Bind(R.id.openTime) EditText openTime;
    @Bind(R.id.closeTime) EditText closeTime;

    /**
     * In edit mode this stays null until the fetch has finished, and the menu handler checks for
     * that before deleting or saving.
     */
    private Place place;
    public static CallbackManager callbackManager;
    private Switch activeDeactive;
    private LinearLayout layoutPicture;
    private HorizontalScrollView photoPreviewScroll;

    /**
     * Becomes false whenever arguments are present, which turns off the photo requirement and the
     * address seeding and keeps the original owner on save.
     */
    private boolean isNewPlace = true;
    /**
     * Becomes true when the online category is picked or when a shown place has no address. While
     * true, address-related views are hidden and address validation is skipped.
     */
    private boolean isOnline = false;
    /**
     * Keyed by thumbnail view so that a thumbnail's remove button can find its own photo. New
     * photos go into the upload map, and removed existing photos go into the delete map.
     */
    private Map<View, Photo> photosToUpload = new HashMap<>();
    private Map<View, Photo> photosToDelete = new HashMap<>();
    /**
     * Set by performSave when the category needs an address; if it is non-null, it is saved before
     * the place.
     */
    private SimpleAddress simpleAddress;
    private int savingPhoto = 1;

    /**
     * Static, so it is shared by every instance and survives this fragment. Each picker result and
     * each shown place overwrite it.
     */
    public static LatLng lastLocation;
    private static final int GOOGLE_PICK_PLACE_REQUEST_CODE = 5;
    /**
     * The extras may be null, and onViewCreated then treats the form as a new place.
     */
    public static CreatePlaceFragment newInstance(Bundle extras) {
        CreatePlaceFragment createPlaceFragment = new CreatePlaceFragment();
                createPlaceFragment.setArguments(extras);
        return createPlaceFragment;
    }

    /**
     * Carries only the id, so onViewCreated finds no parcelled place and fetches it by this id
     * instead.
     */
    public static Bundle createArgs(String placeId) {
        Bundle args = new Bundle();
        args.putString(KEY_PLACE_ID, placeId);
        return args;
    }

    PlaceUploader placeUploader;

    private NotificationCompat.Builder builder;
    private NotificationManager manager;
    private final int NOTIFICATION_ID = 1;

    /**
     * The first presenter callback, and it must come first: it creates builder and manager, which
     * the other three callbacks use directly. It shows an indeterminate bar with a maximum of 100
     * and a progress of 0.
     */
    @Override
    public void showUploading() {
        Toast.makeText(getContext(), R.string.your_place_is_creating, Toast.LENGTH_SHORT).show();
        builder = new NotificationCompat.Builder(getContext())
                .setContentTitle(getContext().getString(R.string.save_place))
                .setProgress(100, 0, true)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentText(getContext().getString(R.string.saving_place));
        manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // The no-clear flag is set on this one Notification object only. Later builds from builder
        // make new objects that do not carry it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // This text change comes after the build, so it only appears in notifications built later.
        builder.setContentText(getContext().getString(R.string.your_place_is_creating));
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Uses the application context because savePlace finishes the activity right after the upload
     * starts, so the fragment no longer has a context of its own.
     */
    @Override
    public void updatePhoto(int uploadingPhoto, int totalPhotos) {
        Context context = CanThoGoApp.getInstance().getApplicationContext();
        // For example, photo 2 of 5 reads as the upload string followed by "2/5".
        builder.setContentText(context.getString(R.string.upload_your_photos) + " " + uploadingPhoto + "/" + totalPhotos);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Switches the notification into a finished state that can be tapped to open the place.
     * setProgress(0, 0, false) removes the bar, and auto-cancel dismisses the notification on tap.
     */
    @Override
    public void showCompleted() {
        Context context = CanThoGoApp.getInstance().getApplicationContext();
        builder.setContentTitle(context.getString(R.string.your_place_was_created))
                .setContentText(context.getString(R.string.click_to_view))
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_upload_done);

        // Creates an Intent for the Activity
        Intent resultIntent = new Intent(context, PlaceDetailsActivity.class);
        // The place must already have been saved by this point, because its object id is the only
        // thing the details screen receives.
        resultIntent.putExtra(KEY_PLACE_ID, place.getObjectId());
        Log.v(TAG, place.getObjectId());

        // Pending intent instance
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, SHOW_PLACE_REQUEST_CODE, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        builder.setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Shows a long toast and removes the progress notification; the error itself is not shown.
     */
    @Override
    public void showError(Throwable e) {
        Toast.makeText(CanThoGoApp.getInstance().getApplicationContext(), R.string.create_place_failed, Toast.LENGTH_LONG).show();
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Assumes arguments are present. It returns null if they hold no id.
     */
    private String getPlaceId() {
        return getArguments().getString(KEY_PLACE_ID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is passed in as the presenter, so the upload's progress callbacks arrive
        // at the show and update methods above.
        placeUploader = new PlaceUploaderImpl(new PreviewSetterImpl(), new ParseObjectSaverImpl(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_place, container, false);
    }

    /**
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)
     * }
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters here: the toolbar and validators come first, then the range bars, and
        // only then a place is shown or the location is seeded, so that those values reach views
        // that are already set up.
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(toolbar);
        setValidation(placeName);
        setupCategory(view);
        setValidation(description);
        setValidation(address);
        layoutPicture = (LinearLayout) view.findViewById(R.id.layoutPicture);
        photoPreviewScroll = (HorizontalScrollView) view.findViewById(R.id.photoPreviewScroll);
        // This replaces the navigation listener set in setupToolbar, so the arrow calls
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Before any place is shown, so that its times move the bar and fill the time fields.
        setupRangeBar(view);
        // No arguments means a new, empty place with the create menu. Any bundle means edit mode,
        // even one that holds only an id.
        Bundle args = getArguments();
        if (args == null) {
            place = new Place();
            toolbar.inflateMenu(R.menu.menu_new_place);
            Log.v(TAG, "Create new Place");
        } else {
            isNewPlace = false;
            // A parcelled place needs no fetch and is shown straight away.
            place = args.getParcelable("place");
            toolbar.inflateMenu(R.menu.menu_edit_place);
            toolbar.setTitle(R.string.title_fragment_edit_place);
            if (place != null) {
                showPlaceInformation(place);
            } else {
                // The fetch is by id. The address is a separate object and is fetched as well
                // before anything is shown, so its text is available. If either fetch fails,
                // nothing is shown.
                final Place placeHolder = Place.createWithoutData(Place.class, this.getPlaceId());
                placeHolder.fetchInBackground(new GetCallback<Place>() {
                    @Override
                    public void done(final Place place, ParseException e) {
                        if (e == null) {
                            SimpleAddress address = place.getAddress();
                            // Online places have no address to fetch
                            if (address == null) {
                                CreatePlaceFragment.this.place = place;
                                showPlaceInformation(place);
                                return;
                            }
                            address.fetchInBackground(new GetCallback<SimpleAddress>() {
                                @Override
                                public void done(SimpleAddress address, ParseException e) {
                                    // If the address fetch fails, place stays null, so the menu's
                                    // save and delete do nothing.
                                    if (e == null) {
                                        CreatePlaceFragment.this.place = place;
                                        showPlaceInformation(place);
                                    }
                                }
                            });
                        }
                    }
                });
            }
            Log.v(TAG, "Edit existing Place");
        }
        // Only a new place is seeded from the last known location; an edited place keeps its
        // stored address and point.
        if (isNewPlace) {
            displayAddressFromLatLng(CanThoGoApp.getInstance().getLastLocation());
        }

        // Applies the isOnline value known so far. Later changes arrive through the category
        // listener when a selection is made.
        transformLayout();
    }

    /**
     * The chosen place comes back under FACEBOOK_PICK_PLACE_REQUEST_CODE, starting near the app's
     * last location.
     */
    @OnClick(R.id.facebookPlacePickerButton) public void pickPlaceFromFb() {
        PlacePickerActivity.start(this, FACEBOOK_PICK_PLACE_REQUEST_CODE, CanThoGoApp.getInstance().getLastLocation());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showPlaceInformation(final Place place) {
        // Fetch callbacks can arrive after the fragment has been removed, and views must not be
        // touched then.
        if (!isAdded()) {
            return;
        }
        // Admins get a toggle inserted at toolbar child index 2. Flipping it calls performSave at
        // once, so it also saves every other form value and closes the screen.
        if (Utils.isAdmin()) {
            Log.d(TAG, "Place active " + place.isActive());
            activeDeactive = new Switch(getActivity());
            toolbar.addView(activeDeactive, 2);
            activeDeactive.setChecked(place.isActive());
            activeDeactive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    place.setActive(isChecked);
                    performSave();
                }
            });

        }
        placeName.setText(place.getName());
        // Setting the spinner position fires the category listener, which updates isOnline and the
        // layout for online places.
        category.setSelection(place.getCategoryIndex());
        description.setText(place.getDescription());
        // A place without an address is treated as online; the map keeps its point either way.
        lastLocation = place.getLatLng();
        staticMapButton.setPosition(lastLocation);
        if (place.getAddress() != null) {
            address.setText(place.getAddress().toString());
        } else {
            isOnline = true;
        }

        // Thumbnails
        showPhotos(place);

        try {
            // The bar counts in thousands and integer division drops the remainder, so 25500 puts
            // the pin at 25. If the bar rejects a value, the exception is caught, the time bar is
            // left alone if the price failed, and the text fields below are still filled.
            price.setRangePinsByValue(place.getPriceFrom() / 1000, place.getPriceTo() / 1000);
            time.setRangePinsByValue(place.getTimeFrom(), place.getTimeTo());
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // The text fields get the exact stored amounts, so a save that reads them back keeps 25500
        // rather than 25000.
        priceFrom.setText(String.valueOf(place.getPriceFrom()));
        priceTo.setText(String.valueOf(place.getPriceTo()));
        wifiPassword.setText(place.getWiFiPassword());
        phone.setText(place.getPhone());
        facebookAddress.setText(place.getFacebook());
    }

    List<ParseQuery<Photo>> queries = new ArrayList<>();

    /**
     * Loads the place's stored photos in the background. Each one is inserted just before the last
     * child of the picture row, so that child stays at the end. Thumbnails only appear if the
     * fragment is still attached.
     */
    private void showPhotos(Place place) {
        ParseQuery<Photo> query = ParseQuery.getQuery(Photo.class);
        queries.add(query);
        query.whereEqualTo("place", place);
        query.findInBackground(new FindCallback<Photo>() {
            @Override
            public void done(List<Photo> photos, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                } else if (isAdded()) {
                    for (Photo photo : photos) {
                        View view = createThumbnailView(photo);
                        layoutPicture.addView(view, (layoutPicture.getChildCount() - 1));
                    }
                }
            }
        });
    }

    /**
     * Sets the new-place title, which onViewCreated replaces in edit mode, and handles the menu
     * actions. Every item is reported as handled.
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle(getString(R.string.title_activity_new_place));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(getActivity());
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case android.R.id.home:
                        getFragmentManager().popBackStack();
                        break;
                    // A place still being fetched can be neither deleted nor saved.
                    case R.id.deleteButton:
                        if (place != null) showDeleteDialog();
                        break;
                    case R.id.saveButton:
                        if (place != null) confirmCreatePlace();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Validation runs before the dialog, so an invalid form never shows it. Only the positive
     * button saves.
     */
    private void confirmCreatePlace() {
        if (!validInput()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.comfirm_create_place)
                .setMessage(R.string.dialog_message_create_place)
                .setNegativeButton(R.string.no_let_review, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes_create_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        performSave();

                    }
                });
        builder.show();
    }

    /**
     * Uses the activity stored in onAttach. Confirming calls deletePlace.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete_place)
                .setMessage(R.string.delete_place_message)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int idx) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int idx) {
                        deletePlace();
                    }
                });
        builder.show();
    }

    /**
     * The price bar works in thousands and writes both ends to the text fields with ",000" added,
     * so a left pin of 25 shows "25,000". The time bar writes whole hours, so a pin of 6 shows
     * "6:00". These text fields are what performSave reads.
     */
    private void setupRangeBar(View rootView) {
        priceFrom = (EditText) rootView.findViewById(R.id.priceFrom);
        priceTo = (EditText) rootView.findViewById(R.id.priceTo);
        price = (RangeBar) rootView.findViewById(R.id.price);
        price.setBarColor(getResources().getColor(R.color.teal));
        price.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                priceFrom.setText(leftPinValue + ",000");
                priceTo.setText(rightPinValue + ",000");
            }
        });

        time.setBarColor(getResources().getColor(R.color.teal));
        time.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                openTime.setText(leftPinValue + ":00");
                closeTime.setText(rightPinValue + ":00");
            }
        });
        // The default opening hours are set before any place is shown, and showPlaceInformation
        // overwrites them for existing places.
        time.setRangePinsByIndices(6, 22);
    }

    /**
     * Marks the field with an error only when it loses focus while empty. validInput reads that
     * error state back, so a field that is never focused has no error and is caught only by its
     * own empty check.
     */
    public void setValidation(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    if (editText.getText().toString().isEmpty()) {
                        editText.setError(getString(R.string.this_field_must_not_empty));
                    } else {
                        editText.setError(null);
                    }
                }
            }
        });
    }

    /**
     * If Play services are missing or need repair, the exception is logged and no picker opens.
     */
    @OnClick(R.id.staticMapButton) public void pickPlaceFromGoogle() {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(getActivity()), GOOGLE_PICK_PLACE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the form keeps its current values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_PHOTO_REQUEST_CODE:
                    // Each selected photo becomes both a pending upload and a thumbnail.
                    ly.kite.photopicker.Photo[] photos = PhotoPicker.getResultPhotos(data);
                    for (ly.kite.photopicker.Photo photo : photos) {
                        displayThumbnail(photo.getUri());
                    }
                    break;

                case PICK_LOCATION_REQUEST_CODE:
                    LatLng latLng = data.getParcelableExtra("lastLocation");
                    lastLocation = latLng;
                    displayAddressFromLatLng(latLng);
                    break;

                case FACEBOOK_PICK_PLACE_REQUEST_CODE:
                    // A result without a place extra throws here and is caught. The name may
                    // already be filled by then, while the address and link are left unchanged.
                    try {
                        Place pickedPlace = data.getParcelableExtra("place");
                        placeName.setText(pickedPlace.getName());
                        lastLocation = pickedPlace.getLatLng();
                        displayAddressFromLatLng(lastLocation);
                        facebookAddress.setText("http://www.facebook.com/" + data.getStringExtra("facebookId"));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;

                case GOOGLE_PICK_PLACE_REQUEST_CODE:
                    // Name, address, phone and point all come from the picked place directly, so
                    // no reverse lookup is done here.
                    com.google.android.gms.location.places.Place place = PlacePicker.getPlace(data, getActivity());
                    placeName.setText(place.getName());
                    address.setText(place.getAddress());
                    lastLocation = place.getLatLng();
                    staticMapButton.setPosition(lastLocation);
                    staticMapButton.loadInBackground();
                    phone.setText(place.getPhoneNumber());
                    break;
            }
        }
    }

    /**
     * The address text is looked up in the background, while the map moves to the point right
     * away. On a lookup error, the address field keeps its old text.
     */
    private void displayAddressFromLatLng(LatLng latLng) {
        Utils.loadAddressFromLatLng(getActivity(), latLng, new Utils.LoadAddressCallback() {
            @Override
            public void onLoadComplete(String addressText, IOException ex) {
                if (ex == null) {
                    address.setText(addressText);
                } else {
                    ex.printStackTrace();
                }
            }
        });
        staticMapButton.setPosition(latLng);
        staticMapButton.loadInBackground();
    }

    /**
     * Full-size data is compressed as JPEG at quality 95 for upload, while a separate scaled copy
     * keeps the aspect ratio at the thumbnail height. For example, with a 100 px height, a
     * 1600x1200 bitmap gets a width of 133.
     */
    private void displayThumbnail(Uri uri) {
        int MIN_DESIRED_DIMENSION = 1600;
        int MAX_DESIRED_DIMENSION = 1600;
        Bitmap bitmap = PickPhotoUtil.decodeUriToBitmap(getActivity(), uri, MIN_DESIRED_DIMENSION, MAX_DESIRED_DIMENSION);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
        Photo photo = new Photo(bos);
        int height = (int) getResources().getDimension(R.dimen.thumbnails);
        int width = (int) (height * ((float) bitmap.getWidth() / bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        final View view = createThumbnailView(bitmap);
        photosToUpload.put(view, photo);
        layoutPicture.addView(view, (layoutPicture.getChildCount() - 1));
        // Posting waits until the new thumbnail is laid out, so the scroll reaches the real right
        // edge.
        photoPreviewScroll.post(new Runnable() {
            @Override
            public void run() {
                photoPreviewScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    private View createThumbnailView(Bitmap bitmap) {
        final View view = View.inflate(activity, R.layout.view_thumbnail, null);
        ImageView imageThumbnail = (ImageView) view.findViewById(R.id.imageThumbnail);
        imageThumbnail.setImageBitmap(bitmap);

        Button removeButton = (Button) view.findViewById(R.id.removeButton);
        // A photo that has not been uploaded yet just leaves the upload map; nothing needs to be
        // deleted on the server.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosToUpload.remove(view);
                layoutPicture.removeView(view);
            }
        });
        return view;
    }

    private View createThumbnailView(final Photo photo) {
        final View view = View.inflate(activity, R.layout.view_thumbnail, null);
        SimpleDraweeView imageThumbnail = (SimpleDraweeView) view.findViewById(R.id.imageThumbnail);
        imageThumbnail.setImageURI(Uri.parse(photo.getThumbnailUrl(Photo.BIG_SQUARE)));

        Button removeButton = (Button) view.findViewById(R.id.removeButton);
        // A stored photo is queued for deletion on the next save rather than deleted now.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosToDelete.put(view, photo);
                layoutPicture.removeView(view);
            }
        });
        return view;
    }

    /**
     * The name and description must be non-empty with no error. The address is required only when
     * the place is not online. A new place also needs at least one photo, while edits may keep
     * zero new photos. Each failure shows its own toast.
     */
    private boolean validInput() {
        boolean isValid = false;
        Boolean basicValidation = placeName.getError() == null && !placeName.getText().toString().isEmpty()
                && description.getError() == null && !description.getText().toString().isEmpty()
                && (address.getError() == null || isOnline)
                && (!address.getText().toString().isEmpty() || isOnline);
        if (!basicValidation) {
            Toast.makeText(getActivity(), R.string.you_should_fill_all_require_fields, Toast.LENGTH_SHORT).show();
        }
        else if (isNewPlace && photosToUpload.isEmpty()) {
            Toast.makeText(getActivity(), R.string.you_should_add_at_least_one_photo, Toast.LENGTH_SHORT).show();
        }
        else {
            isValid = true;
        }

        return isValid;
    }

    @OnClick(R.id.pickPhotoButton) public void pickFromGallery() {
        PhotoPicker.startPhotoPickerForResult(getActivity(), PICK_PHOTO_REQUEST_CODE);
    }

    /**
     * Icons are paired by position with the category strings, and the selected position is what
     * performSave stores as the category index.
     */
    public void setupCategory(View rootView) {
        category = (Spinner) rootView.findViewById(R.id.category);
        int[] iconIds = new int[]{R.drawable.ic_marker_coffee,
                R.drawable.ic_marker_snack,
                R.drawable.ic_marker_food,
                R.drawable.ic_marker_beer,
                R.drawable.ic_marker_biliard,
                R.drawable.ic_marker_karaoke,
                R.drawable.ic_marker_steet_food,
                R.drawable.ic_marker_online
        };
        String[] strings = getResources().getStringArray(R.array.categories);
        CategoryAdapter spinnerArrayAdapter = new CategoryAdapter(activity, R.layout.view_row_category, iconIds, strings);
        category.setAdapter(spinnerArrayAdapter);
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // isOnline and the layout change only on a real switch into or out of the online
                // category, so choosing one offline category after another does not relayout.
                if (position == Place.CATEGORY_ONLINE_SHOPPING) {
                    isOnline = true;
                    transformLayout();
                }
                if ((isOnline) && (position != Place.CATEGORY_ONLINE_SHOPPING)) {
                    isOnline = false;
                    transformLayout();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Returns early before the view exists. The offline branch restores the views only when they
     * are hidden, so the description hint is reset only after leaving online mode.
     */
    private void transformLayout() {
        View view = getView();
        if (view == null) {
            return;
        }
        if (isOnline) {
            view.findViewById(R.id.address).setVisibility(View.GONE);
            view.findViewById(R.id.staticMapButton).setVisibility(View.GONE);
            view.findViewById(R.id.facebookPlacePickerButton).setVisibility(View.GONE);
            view.findViewById(R.id.wifiPassword).setVisibility(View.GONE);
            description.setHint(R.string.hint_create_online_product);
        } else {
            if (view.findViewById(R.id.address).getVisibility() == View.GONE) {
                view.findViewById(R.id.address).setVisibility(View.VISIBLE);
                view.findViewById(R.id.staticMapButton).setVisibility(View.VISIBLE);
                view.findViewById(R.id.facebookPlacePickerButton).setVisibility(View.VISIBLE);
                view.findViewById(R.id.wifiPassword).setVisibility(View.VISIBLE);
                description.setHint(R.string.description);
            }
        }
    }

    /**
     * Copies the form into place. Category 7 skips the address. A place without one gets a new
     * SimpleAddress, and an edited place updates its existing address in place. Empty optional
     * fields keep their previous values, so clearing one does not erase it.
     */
    public void performSave() {
        // Reads the form without checking it; validInput only runs on the menu save, so the admin
        // toggle saves whatever is present.
        place.setName(placeName.getText().toString());
        place.setCategoryIndex(category.getSelectedItemPosition());
        place.setDescription(description.getText().toString());
        if (place.getCategoryIndex() != Place.CATEGORY_ONLINE_SHOPPING) {
            // An online place moved to another category gets its first address.
            if (isNewPlace || place.getAddress() == null) {
                // simpleAddress stays null for the online category unless it was set by an earlier
                // call, in which case the overload below saves it again.
                simpleAddress = new SimpleAddress(address.getText().toString());
                place.setAddress(simpleAddress);
            } else {
                simpleAddress = place.getAddress();
                simpleAddress.parse(new SimpleAddress(address.getText().toString()));
            }
        }
        String phoneString = phone.getText().toString();
        if (!phoneString.isEmpty()) {
            place.setPhone(phoneString);
        }
        String wifiPasswordString = wifiPassword.getText().toString();
        if (!wifiPasswordString.isEmpty()) {
            place.setWiFiPassword(wifiPassword.getText().toString());
        }
        String facebookAddressString = facebookAddress.getText().toString();
        if (!facebookAddressString.isEmpty()) {
            place.setFacebook(facebookAddressString);
        }
        // Both prices and both times are parsed from their text fields, such as "25,000" and
        // "6:00", and not from the bar pins.
        place.setPrice(Utils.superParseInt(priceFrom.getText().toString()),
                Utils.superParseInt(priceTo.getText().toString()));
        place.setTime(Utils.superParseInt(openTime.getText().toString()),
                Utils.superParseInt(closeTime.getText().toString()));
        ParseUser user = ParseUser.getCurrentUser();
        // The owner is set only when creating, so editing keeps the original owner.
        if (user != null && user.isAuthenticated() && isNewPlace) {
            place.setUser(user);
        }
        // The stored point is whatever the map shows, which every picker and lookup above keeps in
        // sync.
        place.setLatLng(staticMapButton.getPosition());

        // Copies the map values into lists; the thumbnail-view keys are not needed from here on.
        ArrayList<Photo> willBeUpload = new ArrayList<>();
        willBeUpload.addAll(photosToUpload.values());
        ArrayList<Photo> willBeDelete = new ArrayList<>();
        willBeDelete.addAll(photosToDelete.values());
        performSave(place, willBeUpload, willBeDelete);
    }

    public void deletePlace() {
        // Photo deletion starts in parallel with the place deletion and does not wait for it. A
        // photo failure is only logged.
        deleteImgurPhotos(place);
        place.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(getActivity(), R.string.delete_completed, Toast.LENGTH_SHORT).show();
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finds every photo that points to the place and asks each one to remove itself in the
     * background. A failed query is logged and removes nothing.
     */
    private void deleteImgurPhotos(final Place place) {
        ParseQuery<Photo> photoQuery = ParseQuery.getQuery(Photo.class);
        queries.add(photoQuery);
        photoQuery.whereEqualTo("place", place);
        photoQuery.findInBackground(new FindCallback<Photo>() {
            @Override
            public void done(List<Photo> photos, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                for (Photo photo : photos) {
                    photo.removeInBackground();
                }
            }
        });
    }

    public void performSave(final Place place, final ArrayList<Photo> willBeUpload, final ArrayList<Photo> willBeDelete) {
        // The address is saved before the place so the place can refer to it. If the address save
        // fails, the error is logged and the place is not saved, and the screen stays open.
        if (simpleAddress != null) {
            simpleAddress.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        place.setAddress(simpleAddress);
                        savePlace(willBeUpload, willBeDelete);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            savePlace(willBeUpload, willBeDelete);
        }
    }

    private void savePlace(ArrayList<Photo> willBeUpload, ArrayList<Photo> willBeDelete) {
        // Upload work runs on an io thread with its callbacks on the main thread. Progress and
        // errors reach the user through the presenter notification, while any exception that
        // reaches the subscriber is only logged.
        placeUploader.upload(place, willBeUpload, willBeDelete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), ActionLog.logException());
        // The screen closes as soon as the upload has been subscribed, without waiting for it to
        // finish.
        MainActivity.start(getContext());
        getActivity().finish();
    }
}
