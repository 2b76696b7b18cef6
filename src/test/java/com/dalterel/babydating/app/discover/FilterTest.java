/*
 * Drives FilterActivity under Robolectric for the event, parent and request filters. Each test
 * opens the screen through open, which launches the app and then starts the activity with the
 * filter as its "filter" extra. It then works each page through the fragment found by its tag, and
 * reads the filter back from the result intent through result. names turns an option list into one
 * comma-joined string of its selected names, so a whole pick compares as one value. The last test
 * reaches the filter from the map, starts the requested intent itself and passes its result back
 * to the main activity.
 */
package com.dalterel.babydating.app.discover;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.filter.FilterActivity;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.models.Option;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FilterActivity as the lists and the map start it: extra "filter", a result with the filter.
 */
public class FilterTest extends DiscoverTestCase {

    @Test
    public void eventFilterTogglesPicksDistrictsAndInterestsAndApplies() {
        Activity activity = open(new FilterEvent());
        View page = fragment(activity, "filter_events_fragment").getView();
        // Day 0, time 1, age 0 and price 0 are picked here. The apply step at the end expects them
        // back as Mon, Afternoon, 0–6 months and Free.
        clickItem(page, R.id.recycler_view_day, 0);
        clickItem(page, R.id.recycler_view_time, 1);
        clickItem(page, R.id.recycler_view_age, 0);
        clickItem(page, R.id.recycler_view_price, 0);
        // A tap marks only the item it hits, so day 1 stays unselected next to the picked day 0.
        assertTrue(item(page, R.id.recycler_view_day, 0).isSelected());
        assertFalse(item(page, R.id.recycler_view_day, 1).isSelected());

        // Districts: a tab a region; a search narrows every region; save writes them back.
        page.findViewById(R.id.btn_district).performClick();
        idle();
        View districts = fragment(activity, "filter_district_fragment").getView();
        TabLayout tabs = districts.findViewById(R.id.tabs);
        // There are three region tabs, and the first one lists four districts, of which the second
        // is Wan Chai.
        assertEquals(3, tabs.getTabCount());
        assertEquals(4, list(districts, R.id.recycler_view).getAdapter().getItemCount());
        clickItem(districts, R.id.recycler_view, 1);
        assertEquals("Wan Chai", text(item(districts, R.id.recycler_view, 1), R.id.text_view));
        // The query is submitted (second argument true) before the tab changes, so the single
        // match on tab 1 shows the search also narrows the other regions.
        searchView(districts).setQuery("kwun", true);
        idle();
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, list(districts, R.id.recycler_view).getAdapter().getItemCount());
        // This second pick comes from another tab. Save must keep both picks, remove the district
        // fragment (so the lookup returns null) and write the names in pick order.
        clickItem(districts, R.id.recycler_view, 0);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertNull(fragment(activity, "filter_district_fragment"));
        assertEquals("Wan Chai, Kwun Tong", text(page, R.id.text_view_district_detail));

        page.findViewById(R.id.btn_interest).performClick();
        idle();
        clickItem(fragment(activity, "filter_interests_fragment").getView(), R.id.recycler_view, 2);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("Music & dance", text(page, R.id.text_view_interest_detail));

        // Apply finishes the activity with RESULT_OK, and result checks both before it reads the
        // filter.
        page.findViewById(R.id.btn_apply).performClick();
        FilterEvent filter = result(activity);
        assertEquals(names(filter.days), "Mon");
        assertEquals(names(filter.times), "Afternoon");
        assertEquals(names(filter.ages), "0–6 months");
        assertEquals(names(filter.prices), "Free");
        assertEquals(names(filter.interests), "Music & dance");
        assertEquals(names(filter.districts), "Wan Chai, Kwun Tong");
    }

    @Test
    public void parentFilterClearsAndRequestFilterApplies() {
        Activity activity = open(new FilterParent());
        View page = fragment(activity, "filter_parents_fragment").getView();
        CheckBox friends = page.findViewById(R.id.checkbox_friends);
        // Three choices are set so that Clear has something to undo: the friends checkbox, parent
        // profile 0 and day 6.
        friends.performClick();
        clickItem(page, R.id.recycler_view_parent, 0);
        clickItem(page, R.id.recycler_view_day, 6);
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        idle();
        assertFalse(friends.isChecked());
        assertFalse(item(page, R.id.recycler_view_parent, 0).isSelected());
        // After Clear, only profile 1 and the checkbox are set again. The result therefore has one
        // profile, no days (names gives "") and isShow true.
        clickItem(page, R.id.recycler_view_parent, 1);
        friends.performClick();
        page.findViewById(R.id.btn_apply).performClick();
        FilterParent parents = result(activity);
        assertEquals("Working parent", names(parents.profiles));
        assertEquals("", names(parents.days));
        assertTrue(parents.isShow);

        // A second FilterActivity is opened for requests, going through open and so through
        // launchApp again.
        activity = open(new FilterRequest());
        page = fragment(activity, "filter_requests_fragment").getView();
        clickItem(page, R.id.recycler_view_type, 2);
        page.findViewById(R.id.btn_apply).performClick();
        FilterRequest requests = result(activity);
        assertEquals("Second-hand items", names(requests.types));
    }

    @Test
    public void anAppliedFilterReopensAsItWasAndLeavingDropsChanges() {
        Activity activity = open(new FilterEvent());
        View page = fragment(activity, "filter_events_fragment").getView();
        // The filter returned here is reused as the next extra, so the reopened page must show
        // price 1 as selected.
        clickItem(page, R.id.recycler_view_price, 1);
        page.findViewById(R.id.btn_apply).performClick();
        FilterEvent applied = result(activity);

        // The filter the list keeps comes back with its choices; districts picked but not saved
        // are dropped by going back, and the close button leaves without a result.
        activity = open(applied);
        page = fragment(activity, "filter_events_fragment").getView();
        assertTrue(item(page, R.id.recycler_view_price, 1).isSelected());
        page.findViewById(R.id.btn_district).performClick();
        idle();
        clickItem(fragment(activity, "filter_district_fragment").getView(), R.id.recycler_view, 0);
        // Back without Save drops the district just picked, so the detail text stays empty.
        activity.onBackPressed();
        idle();
        assertEquals("", text(page, R.id.text_view_district_detail));
        // The home button finishes the activity with RESULT_CANCELED instead of handing back a
        // filter.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFilterFromTheMapLeavesOutTheParentsItDoesNotMatch() {
        // Two other parents are seeded. One keeps Rows' default profile list; the other gets a
        // list holding only 3, set on the row returned by insert, and is also given a located
        // request.
        signedIn("Ann Filter");
        Rows.user(server.store, "Pia Working", "");
        JsonArray atHome = new JsonArray();
        atHome.add(3);
        JsonObject quinn = Rows.user(server.store, "Quinn Home", "");
        quinn.add("parent_profile_ids", atHome);
        JsonObject request = Rows.request(server.store, quinn.get("id").getAsInt(), "Swap toys");
        request.addProperty("lat", 22.298785);
        request.addProperty("long", 114.1721535);
        Activity main = launchApp();
        tap(main, main.getString(R.string.tab_map));
        // The map's first load (its requests) lands before the parents tab asks for its own.
        waitFor("the map's first load", () -> viewWithText(main, "Swap toys") != null);
        View map = fragment(main, "map_fragment").getView();
        ((TabLayout) map.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor("the parents", () -> viewWithText(main, "Quinn Home") != null && viewWithText(main, "Pia Working") != null);

        map.findViewById(R.id.button_filter).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The mask keeps the low 16 bits. When a fragment starts an activity for result, the
        // support library puts its own marker in the upper bits, so the mask leaves the fragment's
        // own code, 6.
        assertEquals(6, asked.requestCode & 0xffff);
        // Robolectric only records activities that are started, so the filter screen is built from
        // the recorded intent.
        Activity activity = start(asked.intent);
        clickItem(fragment(activity, "filter_parents_fragment").getView(), R.id.recycler_view_parent, 1);
        activity.findViewById(R.id.btn_apply).performClick();
        // The filter activity's result intent is delivered to the main activity as if the filter
        // screen had returned with RESULT_OK.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // Picking the second profile is expected to drop the parent whose profile list was
        // replaced, while the parent with the default list stays.
        waitFor("the parent left out", () -> viewWithText(main, "Quinn Home") == null);
        assertNotNull(viewWithText(main, "Pia Working"));
    }

    /**
     * The app is launched before the filter screen starts, and the filter is passed as the
     * parcelable "filter" extra.
     */
    private Activity open(Filter filter) {
        launchApp();
        return start(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("filter", filter));
    }

    /**
     * Asserts that the activity finished with RESULT_OK and returns its "filter" result extra. The
     * generic return type lets the caller pick the Filter subtype; a mismatch fails as a
     * ClassCastException at the assignment.
     */
    private static <T extends Filter> T result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("filter");
    }

    /**
     * Keeps list order and skips unselected options. For example, Wan Chai then Kwun Tong selected
     * gives "Wan Chai, Kwun Tong", and an empty list or no selection gives "".
     */
    private static String names(List<Option> options) {
        List<String> names = new ArrayList<>();
        for (Option option : options) {
            if (option.isSelected) {
                names.add(option.name);
            }
        }
        return String.join(", ", names);
    }

    /**
     * Returns null once the fragment is removed, which the district test checks after Save.
     */
    private static Fragment fragment(Activity activity, String tag) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
