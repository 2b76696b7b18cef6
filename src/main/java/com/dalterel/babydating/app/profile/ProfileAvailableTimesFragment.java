/*
 * Shows the editable list of available times in a RecyclerView with an empty-state panel, plus a
 * toolbar with an add action and a back arrow. Row events from the adapter go to the presenter
 * (day toggles, time taps, and deletes after a confirmation dialog), and the presenter answers
 * through the notify methods, which refresh the adapter on the UI thread. The adapter is built
 * once over the list object the presenter passes to setViews, so the presenter must change that
 * same list for the screen to follow. Times are edited with two chained TimePickerDialogs, start
 * then end.
 */
package com.dalterel.babydating.app.profile;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.ProfileAvailableTimeRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.Calendar;
import java.util.List;

public class ProfileAvailableTimesFragment extends BaseFragment<ProfileAvailableTimesContract.Presenter> implements ProfileAvailableTimesContract.View {

    private SupportEmptyRecyclerView mRecyclerView;

    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle, mTextViewEmptyDetail;

    private ProfileAvailableTimeRecyclerViewAdapter mAdapter;

    /**
     * The framework needs a no-argument constructor to recreate the fragment.
     */
    public ProfileAvailableTimesFragment() {
    }

    public static ProfileAvailableTimesFragment newInstance() {
        ProfileAvailableTimesFragment instance = new ProfileAvailableTimesFragment();
        instance.setArguments(new Bundle());
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When no presenter has been set, as after recreation where the activity skips making one,
        // a new one is built here; restoreInstanceState then puts back the saved list, while a
        // null bundle leaves the seeded list in place.
        if (mPresenter == null) {
            mPresenter = new ProfileAvailableTimesPresenter(this, getActivity());
        }

        mPresenter.restoreInstanceState(savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_profile_available_times, container, false);

        mToolbar = (Toolbar) root.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.profile_available_title));
        // Toolbar creates its title TextView when setTitle runs, so this loop must follow setTitle
        // to find it and apply the demibold font.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View childView = mToolbar.getChildAt(i);
            if (childView instanceof TextView) {
                TextView tv = (TextView) childView;
                tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mRecyclerView = (SupportEmptyRecyclerView) root.findViewById(R.id.recycler_view);
        mLayoutEmpty  = (LinearLayout) root.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle  = (TextView) root.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail  = (TextView) root.findViewById(R.id.text_view_empty_detail);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
        // The empty panel is shown by the recycler view when the adapter has no rows.
        mRecyclerView.setEmptyView(mLayoutEmpty);

        // The presenter answers with setViews, so the recycler view must be configured before this
        // call.
        mPresenter.setViews();

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_available_time, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add: {
                mPresenter.add();
                break;
            }
            case android.R.id.home: {
                // Routing the home arrow through the activity's onBackPressed returns the edited
                // list the same way the hardware back key does.
                getActivity().onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(List<AvailableTime> availableTimes) {
        mTextViewEmptyTitle.setText(getString(R.string.empty_available_times_title));
        mTextViewEmptyDetail.setText(getString(R.string.empty_available_times_detail));
        // The adapter is bound once to the list object given on the first call; later calls only
        // refresh rows of that object.
        if (mAdapter == null) {
            mAdapter = new ProfileAvailableTimeRecyclerViewAdapter(getContext(), availableTimes, new ProfileAvailableTimeRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int recyclerViewPosition, int dayPosition) {
                    mPresenter.clickDay(recyclerViewPosition, dayPosition);
                }

                @Override
                public void onClickDelete(int position) {
                    // Deleting needs a confirmation first, so the presenter is not called yet.
                    popUpDeleteDialog(position);
                }

                @Override
                public void onClickTime(int position) {
                    mPresenter.clickTime(position);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        // Presenter callbacks may arrive after the fragment is detached, and are dropped then;
        // runOnUiThread lets them come from any thread.
        if (getActivity() == null || !isAdded())
            return;

        getActivity().runOnUiThread(() -> {
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void notifyItemRemovedRecyclerViewAdapter(int position) {
        if (getActivity() == null || !isAdded())
            return;

        getActivity().runOnUiThread(() -> {
            mAdapter.notifyItemRemoved(position);
        });
    }

    @Override
    public void notifyItemInsertedRecyclerViewAdapter(int position) {
        if (getActivity() == null || !isAdded())
            return;

        getActivity().runOnUiThread(() -> {
            // Rows before the new one are rebound because the presenter's add resets isShow on
            // every existing item; with 3 rows, position 3 refreshes rows 0 to 2 and inserts row
            // 3, and the scroll is posted so it runs after layout includes the new row.
            mAdapter.notifyItemRangeChanged(0, position);
            mAdapter.notifyItemInserted(position);
            mRecyclerView.post(() -> {
                mRecyclerView.smoothScrollToPosition(position);
            });
        });
    }

    @Override
    public void popUpSelectTimeDialog(int position, long startTime, long endTime) {
        Calendar startTimeCalendar = Calendar.getInstance();
        // Stored times are seconds, hence the factor of 1000; only hour and minute are changed by
        // the pickers, so each result keeps the date of its stored timestamp, and dividing by 1000
        // truncates back to whole seconds.
        startTimeCalendar.setTimeInMillis(startTime * 1000);

        Calendar endTimeCalendar = Calendar.getInstance();
        endTimeCalendar.setTimeInMillis(endTime * 1000);

        TimePickerDialog mTimePickerDialog = new TimePickerDialog(getActivity(), R.style.MyPickerDialogTheme, (view, hourOfDay, minute) -> {
            startTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startTimeCalendar.set(Calendar.MINUTE, minute);

            // The end picker opens only after a start time is set, and the presenter is updated
            // only from this listener, so leaving the end picker without confirming keeps the old
            // times.
            TimePickerDialog mTimePickerDialog2 = new TimePickerDialog(getActivity(), R.style.MyPickerDialogTheme, (view2, hourOfDay2, minute2) -> {
                endTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay2);
                endTimeCalendar.set(Calendar.MINUTE, minute2);
                mPresenter.updateTime(position, startTimeCalendar.getTimeInMillis() / 1000, endTimeCalendar.getTimeInMillis() / 1000);
            }, endTimeCalendar.get(Calendar.HOUR_OF_DAY), endTimeCalendar.get(Calendar.MINUTE), true);
            mTimePickerDialog2.setTitle(getString(R.string.profile_available_select_end_time_title));
            // The dialog itself is the button listener; on a positive click TimePickerDialog
            // reports the picked time to its OnTimeSetListener.
            mTimePickerDialog2.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), mTimePickerDialog2);
            mTimePickerDialog2.setCanceledOnTouchOutside(false);
            mTimePickerDialog2.show();
        }, startTimeCalendar.get(Calendar.HOUR_OF_DAY), startTimeCalendar.get(Calendar.MINUTE), true);
        mTimePickerDialog.setTitle(getString(R.string.profile_available_select_start_time_title));
        mTimePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), mTimePickerDialog);
        mTimePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), mTimePickerDialog);
        mTimePickerDialog.show();
    }

    /**
     * Cancel only dismisses; Yes dismisses and then deletes the row at the position captured when
     * the dialog opened.
     */
    private void popUpDeleteDialog(int position) {
        Dialog mDialog = new Dialog(getContext(), R.style.MyDialogTheme);

        Utilities.popUpAlertDialog(
                mDialog,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning),
                getString(R.string.profile_available_delete_dialog_title),
                "",
                getString(R.string.cancel),
                getString(R.string.yes),
                v -> mDialog.dismiss(),
                v -> {
                    mDialog.dismiss();
                    mPresenter.clickDelete(position);
                }
        );
    }
}
