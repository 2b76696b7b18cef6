package com.dalterel.babydating.app.discover;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What the discover part's tests share: reading and driving its lists as a user sees them.
 */
public abstract class DiscoverTestCase extends AppTestCase {

    static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    static View item(View root, int listId, int position) {
        return item(list(root, listId), position);
    }

    /** The row at the position, scrolled to and bound. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("No row " + position, holder);
        return holder.itemView;
    }

    static void clickItem(View root, int listId, int position) {
        item(root, listId, position).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The search field that the page's menu put on its toolbar. */
    static SearchView searchView(View page) {
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private static RecyclerView section(View page, int sectionId) {
        return list(page.findViewById(sectionId), R.id.recycler_view);
    }

    /** The names that the rows of a section (events, requests, parents, groups) show. */
    static List<String> rows(View page, int sectionId) {
        RecyclerView list = section(page, sectionId);
        int name = sectionId == R.id.layout_requests ? R.id.text_view_title : R.id.text_view_name;
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            names.add(text(item(list, i), name));
        }
        return names;
    }

    static View row(View page, int sectionId, String name) {
        int position = rows(page, sectionId).indexOf(name);
        assertTrue(name + " is not shown", position >= 0);
        return item(section(page, sectionId), position);
    }

    static void clickRow(View page, int sectionId, String name) {
        row(page, sectionId, name).performClick();
        idle();
    }

    /** Pulls to refresh: the layout calls its listener as a swipe would. */
    static void refresh(View page) {
        pullToRefresh(page.findViewById(R.id.swipe_refresh_layout));
    }
}
