/*
 * Shows the user's interest options as chips that wrap onto new rows, and returns the chosen ids
 * to the calling activity. onCreateView makes sure a presenter exists, restores its state and sets
 * up the toolbar. It then asks the presenter for data, which comes back through setViews. A tap on
 * a chip goes to the presenter's clickInterest(Option), which answers with updateViews, and both
 * of these rebuild every row. The save menu item ends in gotoPreviousPage, which sets RESULT_OK
 * with the ids and finishes the activity.
 */
package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Option;

import java.util.ArrayList;
import java.util.List;

public class ProfileInterestsFragment extends BaseFragment<ProfileInterestsContract.Presenter> implements ProfileInterestsContract.View {

    private LinearLayout mLinearLayoutInterests;

    public static ProfileInterestsFragment newInstance() {
        ProfileInterestsFragment fragment = new ProfileInterestsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter is created here only when mPresenter is still null, and it gets the host
        // activity as its context.
        if (null == mPresenter) {
            mPresenter = new ProfileInterestsPresenter(this, getActivity());
        }
        // This runs before setViews below, so a recreated fragment gets its saved title and ids
        // back. With a null bundle the presenter keeps whatever it already holds.
        mPresenter.restoreInstanceState(savedInstanceState);


        View view = inflater.inflate(R.layout.fragment_profile_interests, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        // Applies the demibold asset font to each TextView directly inside the toolbar, such as
        // the title; views nested deeper are not visited.
        for (int i = 0, length = mToolbar.getChildCount(); i < length; i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView)child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mLinearLayoutInterests = view.findViewById(R.id.layout_interests);

        // This must come after the interests layout is looked up, because the presenter calls
        // straight back into setViews, which fills that layout.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After either action the return value still comes from the superclass call below
                // the switch.
                getActivity().onBackPressed();
                break;
            case R.id.action_save:
                mPresenter.save();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(List<Integer> interests, List<Option> recommended, List<Integer> section) {

        // Lays out the application's user interest options. The recommended and section lists are
        // ignored here, and interests only decides which items look selected.
        updateLayout(mLinearLayoutInterests, MyApplication.getInstance().getUserInterests(), interests, R.layout.item_user_interest_selected, R.layout.item_user_interest_unselected);
    }

    @Override
    public void updateViews(List<Integer> interests, List<Option> recommended, List<Integer> section) {
        updateLayout(mLinearLayoutInterests, MyApplication.getInstance().getUserInterests(), interests, R.layout.item_user_interest_selected, R.layout.item_user_interest_unselected);
    }

    @Override
    public void gotoPreviousPage(List<Integer> interests) {
        Intent intent = new Intent();
        // The cast requires the presenter's list to be an ArrayList, the type the extra takes.
        intent.putIntegerArrayListExtra("interests", (ArrayList<Integer>) interests);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void updateLayout(LinearLayout layout, List<Option> options, List<Integer> interests, int textViewSelected, int textViewUnselected) {
        // Every call discards all rows and builds them again, so a single tap re-inflates each
        // item.
        layout.removeAllViews();

        for (Option option: options) {
            // The first option needs a row to go into. Later options use whichever row was added
            // last, including a row opened by addTextView.
            if (layout.getChildCount() == 0) {
                LinearLayout layoutLine = new LinearLayout(getContext());
                LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsLine.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.normal_margin));
                layoutLine.setLayoutParams(layoutParamsLine);
                layoutLine.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(layoutLine);
            }
            LinearLayout layoutLine = (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
            addTextView(layout, layoutLine, option, interests, textViewSelected, textViewUnselected);
        }
    }

    private void addTextView(LinearLayout layout, LinearLayout layoutLine, Option option, List<Integer> interests, int textViewSelected, int textViewUnselected) {
        // Picks the selected or unselected item layout by whether the option's id is in interests.
        // Inflating with no parent leaves the layout params to the row the item joins.
        View view = LayoutInflater.from(getContext()).inflate(interests.contains(option.id) ? textViewSelected : textViewUnselected, null);
        TextView textView = view.findViewById(R.id.text_view);
        textView.setText(option.name);
        // A tap hands this option to the presenter, which toggles it and triggers a full rebuild
        // through updateViews.
        textView.setOnClickListener(v -> ((ProfileInterestsContract.Presenter)mPresenter).clickInterest(option));

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The usable row width is the screen width less one margin on each side; for example, 1080
        // px with a 32 px margin gives 1016.
        int width = size.x - 2 * getResources().getDimensionPixelSize(R.dimen.normal_margin);

        int widthText = 0;
        int widthLine = 0;

        // Both views are measured with no size limit to get their natural widths, and the row's
        // width covers the items already in it. For example, a row of 900 plus an item of 150
        // gives 1050, which is more than 1016, so the item opens a new row.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layoutLine.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        widthText = view.getMeasuredWidth();
        widthLine = layoutLine.getMeasuredWidth();

        // Start a new line when the text no longer fits in the current one
        if (widthLine + widthText > width) {
            // The new row gets the same bottom margin and horizontal orientation as the row made
            // in updateLayout. It is added to the outer layout, so it becomes the last row that
            // the next option looks at.
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsLine.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.normal_margin));
            linearLayout.setLayoutParams(layoutParamsLine);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(view);
            layout.addView(linearLayout);
        } else {
            layoutLine.addView(view);
        }
    }
}
