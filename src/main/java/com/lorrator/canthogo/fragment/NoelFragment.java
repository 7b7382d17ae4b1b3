/*
 * Runs a gift feature backed by Parse. When the view is created it fills a ranking list of
 * RankItem records ordered by money and loads a background image whose URL comes from the remote
 * config. Tapping the gift button looks up the current user's NoelGift, deletes it on the server
 * and only then shows it. Confirming the dialog credits the user's ranking entry and opens the
 * dialer with the gift's card number. Every request runs in the background and updates the views
 * from its callback.
 */
package com.lorrator.canthogo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.adapter.RankListAdapter;
import com.lorrator.canthogo.crud.ReportDialogFragment;
import com.lorrator.canthogo.model.NoelGift;
import com.lorrator.canthogo.model.RankItem;
import com.lorrator.canthogo.utils.NetworkProviderUtils;
import com.lorrator.canthogo.viewmodel.RankItemViewModel;
import com.dd.CircularProgressButton;
import com.parse.ConfigCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class NoelFragment extends BaseFragment {

    @Bind(R.id.checkGiftButton)
    CircularProgressButton checkGiftButton;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.backgroundView)
    ImageView backgroundView;


    public static NoelFragment newInstance() {
        return new NoelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_noel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RankListAdapter adapter = new RankListAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // include("user") fetches each item's linked user in the same request. With
        // CACHE_THEN_NETWORK the callback can run twice, and each run replaces the adapter's
        // items, so the network list overwrites the cached one.
        ParseQuery<RankItem> query = ParseQuery.getQuery(RankItem.class);
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        query.addDescendingOrder("money");
        query.include("user");
        query.findInBackground(new FindCallback<RankItem>() {
            @Override
            public void done(List<RankItem> list, ParseException e) {
                // Errors, such as a cache miss on the first delivery, are ignored and leave the
                // list as it was.
                if (e == null) {
                    ArrayList<RankItemViewModel> viewModels = new ArrayList<>();
                    for (RankItem rankItem : list) {
                        viewModels.add(new RankItemViewModel(rankItem));
                    }
                    adapter.updateItems(viewModels);
                }
            }
        });
        try {
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig parseConfig, ParseException e) {
                    if (e == null) {
                        showBackground(parseConfig);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBackground(ParseConfig parseConfig) {
        // Nothing is shown when the config has no backgroundUrl value.
        String backgroundUrl = parseConfig.getString("backgroundUrl");
        if (backgroundUrl != null) {
            backgroundView.setImageURI(Uri.parse(backgroundUrl));
        }
    }

    @OnClick(R.id.checkGiftButton)
    public void checkGift() {
        // The button spins until setProgress(100) marks success or setProgress(-1) marks an error.
        checkGiftButton.setIndeterminateProgressMode(true);
        final ParseQuery<NoelGift> query = ParseQuery.getQuery(NoelGift.class);
        // The gift must belong to the current user. The provider filter is added only when a
        // provider name is found, so with no name any of the user's gifts can match.
        query.whereEqualTo("user", ParseUser.getCurrentUser());

        String netWorkProviderName = NetworkProviderUtils.getNetWorkProviderName(getContext());
        if (!TextUtils.isEmpty(netWorkProviderName)) {
            query.whereEqualTo("networkProvider", netWorkProviderName);
        }
        // getFirstInBackground reports an error when no gift matches, and that ends in the failure
        // branch.
        query.getFirstInBackground(new GetCallback<NoelGift>() {
            @Override
            public void done(final NoelGift noelGift, ParseException e) {
                if (e == null) {
                    noelGift.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            // A gift that could not be taken off the server stays unclaimed.
                            if (e == null) {
                                checkGiftButton.setProgress(100);
                                showGift(noelGift);
                            } else {
                                checkGiftButton.setProgress(-1);
                            }
                        }
                    });
                } else {
                    checkGiftButton.setProgress(-1);
                }
            }
        });
    }

    @OnClick(R.id.reportButton)
    public void report() {
        // Shown as a child fragment, so it is tied to this fragment's lifecycle.
        ReportDialogFragment fragment = new ReportDialogFragment();
        fragment.show(getChildFragmentManager(), null);
    }

    private void showGift(final NoelGift noelGift) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.your_gift)
                .setMessage(noelGift.getMessage())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user is credited before the dialer opens, and only when the dialog's
                        // positive button is pressed.
                        increaseUserMoney();
                        // For card 1234 this gives tel:*100*1234%23. The # is percent-encoded
                        // because a raw # would start the URI fragment and be dropped from the
                        // number. ACTION_DIAL only fills in the dialer and does not place the
                        // call.
                        String uri = "tel:*100*" + noelGift.getCardNumber() + Uri.encode("#");
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                        startActivity(intent);
                    }
                });
        builder.show();

    }


    private void increaseUserMoney() {
        ParseQuery<RankItem> query = ParseQuery.getQuery(RankItem.class);
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.getFirstInBackground(new GetCallback<RankItem>() {
            @Override
            public void done(RankItem rankItem, ParseException e) {
                if (e == null) {
                    // Adds 10000 to an existing entry, so 30000 becomes 40000. When the user has
                    // no entry yet, a new one starts at 10000. Any other error leaves the money
                    // unchanged.
                    rankItem.setMoney(rankItem.getMoney() + 10000);
                    rankItem.saveInBackground();
                } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    rankItem = new RankItem();
                    rankItem.setMoney(10000);
                    rankItem.setUser(ParseUser.getCurrentUser());
                    rankItem.saveInBackground();
                }
            }
        });
    }
}
