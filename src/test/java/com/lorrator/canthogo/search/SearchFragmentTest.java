/*
 * Exercises the search screen opened from MainActivity's toolbar against places saved around a
 * random point, with the device location set to that point. Each test saves its places, opens
 * search through openSearch, acts through the small helpers and then polls with waitFor until rows
 * and the count text match, because results arrive asynchronously. The helpers share the activity
 * field a, which openSearch must have set first, and the random point and words.
 */
package com.lorrator.canthogo.search;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.activity.SearchActivity;
import com.lorrator.canthogo.adapter.PlaceAdapter;
import com.lorrator.canthogo.model.Place;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from MainActivity's toolbar: text, categories, radius, hints, voice; places at a random spot.
 */
public class SearchFragmentTest extends AppTestCase {
    /**
     * JUnit builds a new instance for each test, so each test gets its own point and words, making
     * leftovers from other tests or runs unlikely to show up in its results.
     */
    private final double lat = 9 + Math.random(), lng = 100 + 5 * Math.random();
    /**
     * Eight random characters from the UUID make the query words unique to this instance; the two
     * words differ in their first letter, so they are never equal.
     */
    private final String word = "w" + UUID.randomUUID().toString().substring(0, 8), word2 = "v" + UUID.randomUUID().toString().substring(0, 8);
    private Activity a;

    @Before
    public void nearest() throws Exception {
        // Corner sits 0.0001° (about 11 m) north, closer than any place a test saves later, so the
        // nearby hint and the All category list it first.
        savePlace("Corner", 0, lat + 0.0001, lng);
        setLocation(lat, lng);
    }

    /** 11 places with the word in the name, one with word2 in the description, one far away. */
    private void saveMatches() throws Exception {
        // Places 0 to 10 lie 0.001° (about 111 m) apart northward, so distance order is name
        // order; the uppercase word lets the tests check that a lowercase query still matches.
        for (int i = 0; i < 11; i++) savePlace("Cafe " + word.toUpperCase() + " " + i, 0, lat + 0.001 * (i + 1), lng);
        // Category 3 and 0.02° (about 2.2 km) off, farther than the eleven name matches (the last
        // at about 1.2 km), so this description match comes twelfth in distance order.
        Place described = savePlace("Plain", 3, lat + 0.02, lng);
        described.setDescription("Serves " + word2.toUpperCase());
        described.save();
        // Twenty degrees north is far outside the search area, so this name match is not counted:
        // the expected total is 11 + 1 = 12.
        savePlace("Cafe " + word, 0, lat + 20, lng);
    }

    /**
     * Robolectric records the started activity without launching it, so SearchActivity is built by
     * hand from the intent MainActivity started.
     */
    public static SearchActivity openSearch() {
        MainActivity main = startMain();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionSearch, 0);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void search(String text) {
        EditText edit = (EditText) a.findViewById(android.R.id.edit);
        // The edit box starts hidden behind the title; the title is clicked only while the box is
        // hidden.
        if (edit.getVisibility() != View.VISIBLE) a.findViewById(android.R.id.title).performClick();
        edit.setText(text);
        // IME_ACTION_SEARCH submits the text as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private RecyclerView results() {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    private PlaceAdapter rows() {
        return (PlaceAdapter) results().getAdapter();
    }

    private String count() {
        return ((TextView) a.findViewById(R.id.searchCountView)).getText().toString();
    }

    /** Waits until the list's first row is the named place and the count is shown. */
    private void waitFirst(String name) throws Exception {
        // Also requiring count text keeps the wait from ending on rows alone before the count view
        // has been filled.
        waitFor(() -> rows().getItemCount() > 0 && rows().getItemAt(0).getName().equals(name) && !count().isEmpty());
    }

    private void clear() {
        ((EditText) a.findViewById(android.R.id.edit)).setText("");
    }

    private void tapHint(int position) throws Exception {
        ListView hints = (ListView) a.findViewById(R.id.listView);
        // getChildAt returns null until the rows are laid out, so the wait for all three hint rows
        // must come before the click.
        waitFor(() -> hints.getChildCount() == 3);
        hints.performItemClick(hints.getChildAt(position), position, 0);
    }

    private void scrollToEnd() {
        // Showing the last row makes the list load the next page; callers then wait for the row
        // count to grow.
        results().scrollToPosition(rows().getItemCount() - 1);
    }

    private void assertHints() {
        assertEquals(View.VISIBLE, a.findViewById(R.id.listView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.topPlaceFragment).getVisibility());
        assertEquals(View.INVISIBLE, results().getVisibility());
    }

    @Test
    public void textSearchMatchesAnyWordInNameOrDescriptionWithCountAndPages() throws Exception {
        saveMatches();
        a = openSearch();
        // Either word matches: 11 names and 1 description. The first page holds 10 rows while the
        // count already shows the total, 12.
        search(word + " " + word2);
        waitFirst("Cafe " + word.toUpperCase() + " 0");
        assertEquals(10, rows().getItemCount());
        assertEquals("12 places", count());
        scrollToEnd();
        // The next page adds the remaining two rows, and the farthest, Plain, comes last at index
        // 11.
        waitFor(() -> rows().getItemCount() == 12);
        assertEquals("Plain", rows().getItemAt(11).getName());
    }

    @Test
    public void repeatedSearchShowsEachPlaceOnce() throws Exception {
        saveMatches();
        a = openSearch();
        search(word);
        waitFor(() -> rows().getItemCount() == 10);
        // A new match about 55 m off, closer than Cafe 0, is saved between two identical searches.
        // The second search must put it first and replace the list rather than append: 10 rows,
        // all with different ids.
        savePlace("New " + word, 0, lat + 0.0005, lng);
        search(word);
        waitFirst("New " + word);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows().getItemCount(); i++) ids.add(rows().getItemAt(i).getObjectId());
        assertEquals(10, ids.size());
        assertEquals(10, rows().getItemCount());
    }

    @Test
    public void categoryButtonsSearchTheirOwnCategoryAndHighlightOnlyThemselves() throws Exception {
        savePlace("Snack", 1, lat + 0.0002, lng);
        savePlace("Food", 2, lat + 0.0003, lng);
        a = openSearch();
        String[] names = {"Snack", "Food", "Corner"};
        int[] buttons = {R.id.snackButton, R.id.foodButton, R.id.imageAll};
        // Each pass clicks one button and waits for its nearest place. For the two category
        // buttons (b < 2) every row must have category index b + 1; All is not checked that way.
        // Only the pressed button may have a background.
        for (int b = 0; b < 3; b++) {
            a.findViewById(buttons[b]).performClick();
            waitFirst(names[b]);
            for (int i = 0; b < 2 && i < rows().getItemCount(); i++)
                assertEquals(b + 1, rows().getItemAt(i).getCategoryIndex());
            for (int id : buttons) {
                if (id == buttons[b]) assertNotNull(a.findViewById(id).getBackground());
                else assertNull(a.findViewById(id).getBackground());
            }
        }
    }

    @Test
    public void releasingTheRadiusBarRerunsTheSearchWithinIt() throws Exception {
        savePlace("Mid " + word, 0, lat + 0.027, lng); // 3 km away
        savePlace("Far " + word, 0, lat + 0.036, lng); // 4 km away
        a = openSearch();
        search(word);
        // Corner does not contain the word, so the first search lists just Mid and Far.
        waitFirst("Mid " + word);
        assertEquals("2 places", count());
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar);
        waitFor(() -> bar.getWidth() > 0);
        // x is the thumb position for progress 5 on the track between the paddings: paddingLeft +
        // trackWidth × 5 / max. For example, with max 20 and a 400 px track that is paddingLeft +
        // 100. The label expected below shows that progress 5 stands for 2.5km.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 5f / bar.getMax();
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same x make a tap; the test expects the search to rerun on
        // release.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(a.getString(R.string.search_nearby) + "2.5km", ((TextView) a.findViewById(R.id.nearbyView)).getText().toString());
        // After the rerun only Corner, the one saved place within 2.5 km, is expected, with the
        // count text exactly "1 places".
        waitFor(() -> count().equals("1 places") && rows().getItemCount() == 1);
        assertEquals("Corner", rows().getItemAt(0).getName());
    }

    @Test
    public void hintsShowOnceConnectedAndATappedHintRunsItsQuery() throws Exception {
        a = openSearch();
        a.findViewById(android.R.id.title).performClick();
        ListView hints = (ListView) a.findViewById(R.id.listView);
        waitFor(() -> hints.getChildCount() == 3);
        String[] texts = {a.getString(R.string.nearby), a.getString(R.string.high_rating), a.getString(R.string.online_shop)};
        for (int i = 0; i < 3; i++)
            assertEquals(texts[i], ((TextView) hints.getChildAt(i).findViewById(R.id.searchHintView)).getText());
        // Hint 0 (nearby) must list Corner, the nearest place, and bring the results list back
        // into view.
        tapHint(0);
        waitFirst("Corner");
        assertEquals(View.VISIBLE, results().getVisibility());
    }

    @Test
    public void highRatingHintListsTheBestRatedFirst() throws Exception {
        Place best = savePlace("Best " + word, 0, lat + 0.0002, lng);
        // Rating 5 is set and saved after savePlace so this place is expected to head the
        // high-rating list. The loop then checks that ratings never rise further down.
        best.setRating(5);
        best.save();
        a = openSearch();
        tapHint(1);
        waitFirst("Best " + word);
        for (int i = 1; i < rows().getItemCount(); i++)
            assertTrue(rows().getItemAt(i - 1).getRating() >= rows().getItemAt(i).getRating());
    }

    @Test
    public void aHintAfterPagingStartsAFreshList() throws Exception {
        saveMatches();
        a = openSearch();
        search(word);
        waitFor(() -> rows().getItemCount() == 10);
        scrollToEnd();
        waitFor(() -> rows().getItemCount() == 11);
        // After paging to 11 rows, emptying the box and tapping the nearby hint must start a fresh
        // first page of 10, not add to the 11 rows.
        clear();
        tapHint(0);
        waitFirst("Corner");
        assertEquals(10, rows().getItemCount());
    }

    @Test
    public void voiceResultFillsTheBoxAndBoxEventsShowTheHints() throws Exception {
        savePlace("Voice " + word, 0, lat + 0.0002, lng);
        a = openSearch();
        // button1 starts speech recognition. The recorded intent is checked, and receiveResult
        // feeds back two phrases, of which the first must land in the box and be searched.
        a.findViewById(android.R.id.button1).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(word, "other"))));
        assertEquals(word, ((EditText) a.findViewById(android.R.id.edit)).getText().toString());
        waitFirst("Voice " + word);
        // Emptying the box must bring the hints back.
        clear();
        assertHints();
        search(word);
        waitFor(() -> results().getVisibility() == View.VISIBLE);
        // Home must bring back the hints both after a typed search and after a tapped hint.
        a.findViewById(android.R.id.home).performClick(); // closed
        assertHints();
        tapHint(0);
        waitFor(() -> results().getVisibility() == View.VISIBLE);
        a.findViewById(android.R.id.home).performClick(); // menu
        assertHints();
    }
}
