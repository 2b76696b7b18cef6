/*
 * Robolectric tests of the place picker. Typing into its search field fills a suggestion list
 * limited to Hong Kong places. Tapping a suggestion finishes the screen with RESULT_OK and an
 * AutoCompletePlace under "auto_complete_place". A query with no match shows an empty state, which
 * clearing the field hides.
 */
package com.dalterel.babydating.app.map;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.place.PlaceActivity;
import com.dalterel.babydating.models.AutoCompletePlace;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PlaceTest extends AppTestCase {

    /** The place picker as its callers start it: no extras, for a result. */
    private static Activity openPicker() {
        return start(new Intent(RuntimeEnvironment.getApplication(), PlaceActivity.class));
    }


    @Test
    public void typingSuggestsPlacesAndPickingOneReturnsItWithItsCoordinates() {
        Activity picker = openPicker();
        EditText field = picker.findViewById(R.id.search_src_text);
        field.setText("victoria p");
        // Suggestions come back asynchronously, so the test waits for the secondary text of the
        // expected place before looking for anything else.
        waitFor("the suggestions", () -> viewWithText(picker, "Causeway Bay, Hong Kong Island, Hong Kong") != null);
        // Only places in Hong Kong are suggested.
        assertNull(viewWithText(picker, "Hackney, London, United Kingdom"));

        tap(picker, "Victoria Park");
        waitFor("the picker to close", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        AutoCompletePlace place = shadowOf(picker).getResultIntent().getParcelableExtra("auto_complete_place");
        assertEquals("Victoria Park", place.primaryText);
        assertEquals("Causeway Bay, Hong Kong Island, Hong Kong", place.secondaryText);
        // fullText is the primary and secondary texts joined with ", ".
        assertEquals("Victoria Park, Causeway Bay, Hong Kong Island, Hong Kong", place.fullText);
        assertEquals(22.2820, place.latitude, 1e-9);
        assertEquals(114.1887, place.longitude, 1e-9);
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyStateAndClearingHidesIt() {
        Activity picker = openPicker();
        EditText field = picker.findViewById(R.id.search_src_text);
        String empty = picker.getString(R.string.empty_place_title);

        field.setText("sha tin");
        waitFor("the suggestion", () -> viewWithText(picker, "Sha Tin Park") != null);
        // Adding "zzz" to a query that matched leaves no match, so the list empties and the empty
        // state shows.
        field.setText("sha tin zzz");
        waitFor("the empty state", () -> viewWithText(picker, empty) != null);
        assertNull(viewWithText(picker, "Sha Tin Park"));

        field.setText("");
        waitFor("the empty state to go", () -> viewWithText(picker, empty) == null);
        // An empty query hides the empty state and leaves the adapter with no items; the picker
        // stays open.
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertFalse(picker.isFinishing());
    }
}
