package com.lorrator.canthogo.viewmodel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorrator.canthogo.model.RankItem;
import com.parse.ParseUser;

import org.json.JSONObject;

import java.util.Locale;

/**
 * One row of the event ranking. The rank item must be fetched with its user included.
 */
public class RankItemViewModel {
    private final RankItem rankItem;

    public RankItemViewModel(RankItem rankItem) {
        this.rankItem = rankItem;
    }

    public String getName() {
        ParseUser user = rankItem.getUser();
        return user.getString("name") != null ? user.getString("name") : user.getUsername();
    }

    /**
     * The amount with thousands separators, e.g. "20,000".
     */
    public String getMoney() {
        return String.format(Locale.US, "%,d", rankItem.getMoney());
    }

    /**
     * Opens the person's Facebook profile; people without a linked profile have none to open.
     */
    public void onItemClick(View view) {
        JSONObject profile = rankItem.getUser().getJSONObject("profile");
        if (profile != null && profile.has("id")) {
            Uri uri = Uri.parse("https://www.facebook.com/" + profile.optString("id"));
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
