// Stand-in for quinny898's persistent SearchBox: a logo text that opens into an EditText, with a
// menu button and a mic button. Opening, closing, typing, clearing the text and the keyboard's
// search action call SearchListener / MenuListener as the library does.
package com.quinny898.library.persistentsearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SearchBox extends RelativeLayout {
    public static final int VOICE_RECOGNITION_CODE = 1234;

    private final TextView logo;
    private final EditText search;
    private final ImageView mic;
    private boolean searchOpen;
    private Fragment voiceFragment;
    private SearchListener searchListener;
    private MenuListener menuListener;

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        /**
         * This stub shows no suggestion list, so onResultClick is never called, unlike the
         * library, which calls it when a listed result is tapped.
         */
        void onResultClick(SearchResult result);
    }

    public interface MenuListener {
        void onMenuClick();
    }

    /**
     * Children carry framework ids: android.R.id.home (menu, or back while open), title (logo),
     * edit (the EditText), button1 (mic).
     */
    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The menu icon stays the same while the search is open, whereas the library's menu button
        // turns into a back arrow; only the click handling below switches to closing the search.
        ImageView menu = addIcon(row, android.R.id.home, android.R.drawable.ic_menu_more);
        logo = new TextView(context);
        logo.setId(android.R.id.title);
        row.addView(logo, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        search = new EditText(context);
        search.setId(android.R.id.edit);
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setVisibility(GONE);
        row.addView(search, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mic = addIcon(row, android.R.id.button1, android.R.drawable.ic_btn_speak_now);
        mic.setVisibility(INVISIBLE);

        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchOpen) {
                    toggleSearch();
                } else if (menuListener != null) {
                    menuListener.onMenuClick();
                }
            }
        });
        logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });
        mic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                voiceFragment.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener == null) return;
                searchListener.onSearchTermChanged(s.toString());
                if (s.length() == 0) searchListener.onSearchCleared();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) return false;
                if (searchListener != null) searchListener.onSearch(search.getText().toString());
                return true;
            }
        });
    }

    private ImageView addIcon(LinearLayout row, int id, int drawable) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(getContext());
        icon.setId(id);
        icon.setImageResource(drawable);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        return icon;
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    public void setLogoText(String text) {
        logo.setText(text);
    }

    /**
     * Shows the mic; the recognised phrases come back to the fragment's onActivityResult.
     */
    public void enableVoiceRecognition(Fragment fragment) {
        voiceFragment = fragment;
        mic.setVisibility(VISIBLE);
    }

    /**
     * Puts a recognised phrase in the box and searches for it.
     */
    public void populateEditText(String text) {
        if (!searchOpen) toggleSearch();
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    public void toggleSearch() {
        searchOpen = !searchOpen;
        logo.setVisibility(searchOpen ? GONE : VISIBLE);
        search.setVisibility(searchOpen ? VISIBLE : GONE);
        if (searchOpen) search.requestFocus();
        if (searchListener == null) return;
        if (searchOpen) {
            searchListener.onSearchOpened();
        } else {
            searchListener.onSearchClosed();
        }
    }
}
