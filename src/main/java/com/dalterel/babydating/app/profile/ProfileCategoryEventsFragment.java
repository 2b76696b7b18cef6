/*
 * Shows the signed-in user's events as a vertical list grouped under month-and-year headers, with
 * an empty-state layout when there is nothing to show. onCreateView creates the presenter once,
 * restores its state, wires the recycler view, and then asks the presenter to push its event and
 * section lists into setViews. Each onResume starts a new fetch, and the presenter later delivers
 * fresh headers through updateSectionedRecyclerViewAdapter. A tap on a row goes to the presenter
 * as a position, and the presenter calls back gotoEventPage with the event's id.
 */
package com.dalterel.babydating.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.ProfileEventRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.SimpleSectionedRecyclerViewAdapter;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

public class ProfileCategoryEventsFragment extends BaseFragment<ProfileCategoryEventsContract.Presenter> implements ProfileCategoryEventsContract.View {

    private LinearLayout mLayoutEmpty;

    private SupportEmptyRecyclerView mRecyclerView;

    private LinearLayoutManager mLinearLayoutManager;

    private ProfileEventRecyclerViewAdapter mAdapter;

    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;

    private TextView mTextViewEmptyTitle;

    private TextView mTextViewEmptyDetail;

    public ProfileCategoryEventsFragment() {
    }

    public static ProfileCategoryEventsFragment newInstance() {
        ProfileCategoryEventsFragment fragment = new ProfileCategoryEventsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresenter == null) {
            // The presenter's constructor calls setPresenter on this view, and the null check
            // keeps one presenter across view re-creations of the same fragment instance.
            mPresenter = new ProfileCategoryEventsPresenter(this, getActivity());
        }
        // This runs before setViews so that whatever state the presenter restores is in place when
        // it hands its lists to the view.
        mPresenter.restoreInstanceState(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_profile_category_events, container, false);

        mRecyclerView = (SupportEmptyRecyclerView) rootView.findViewById(R.id.recycler_view);
        mLayoutEmpty = (LinearLayout) rootView.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = (TextView) rootView.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = (TextView) rootView.findViewById(R.id.text_view_empty_detail);

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The empty layout is registered with the recycler view rather than shown or hidden here.
        mRecyclerView.setEmptyView(mLayoutEmpty);
        mPresenter.setViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fetch runs on every resume, so returning from the event page reloads the list.
        mPresenter.getEvents();
    }

    @Override
    public void setViews(List<Event> events, List<SimpleSectionedRecyclerViewAdapter.Section> sections) {
        // The empty-state texts are set on every call because the same layout serves as the empty
        // view for this list.
        mTextViewEmptyTitle.setText(getString(R.string.empty_profile_event_title));
        mTextViewEmptyDetail.setText(getString(R.string.empty_profile_event_detail));

        // The two adapters are built only on the first call and receive the presenter's own lists;
        // later calls only notify the existing wrapper, so the adapters are not rebuilt.
        if (mSectionedAdapter == null) {
            if (mAdapter == null) {
                // The listener forwards the adapter position, which the presenter uses as an index
                // into its event list.
                mAdapter = new ProfileEventRecyclerViewAdapter(getContext(), events, position -> {
                    mPresenter.clickEvent(position);
                });
            }
            // The sectioned adapter wraps the event adapter and inflates section_month_year rows,
            // writing each header label into R.id.text_view.
            mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(), R.layout.section_month_year, R.id.text_view, mAdapter);
            mSectionedAdapter.setSections(sections);
            mRecyclerView.setAdapter(mSectionedAdapter);
        } else {
            mSectionedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSectionedRecyclerViewAdapter(List<SimpleSectionedRecyclerViewAdapter.Section> sections) {
        // The presenter can call this from a network callback after the fragment has left its
        // activity; the guard skips the update then, and runOnUiThread moves the adapter change
        // onto the UI thread.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // This is null if the update arrives before setViews has built the adapters, and
                // in that case the headers are dropped.
                if (mSectionedAdapter != null) {
                    mSectionedAdapter.setSections(sections);
                }
            });
        }
    }

    @Override
    public void gotoEventPage(int eventId) {
        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent.putExtra("eventId", eventId);
        // Only the id travels in the intent under the key "eventId", and the page is started with
        // request code 10.
        startActivityForResult(intent, 10);
    }
}
