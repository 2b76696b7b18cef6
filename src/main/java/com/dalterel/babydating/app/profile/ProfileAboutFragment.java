/*
 * Shows a user's profile as the View half of a presenter pair. onCreateView inflates the layout,
 * styles the toolbar, looks up each section's widgets and then asks the presenter to call back
 * setViews with its stored user. Each onResume asks the presenter to fetch the user from the
 * server, and that reply arrives through updateViews, which posts its work to the UI thread. Both
 * of those methods set up the two horizontal recycler views on first use and only notify them
 * afterwards. Interest and language ids are drawn as text tags that wrap onto new rows by measured
 * width, and the edit menu item goes through the presenter back to gotoProfileEditPage.
 */
package com.dalterel.babydating.app.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.dalterel.babydating.app.adapters.UserAvailableTimeRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.UserChildRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.LinearSpacingItemDecoration;

import java.util.List;

/**
 * Fragment of displaying user's information
 */
public class ProfileAboutFragment extends BaseFragment<ProfileAboutContract.Presenter>
        implements ProfileAboutContract.View {

    /**
     * Children section container. Its title and list are looked up inside it rather than from the
     * root view, because the sections reuse the same child ids such as text_view_title and
     * recycler_view.
     */
    private LinearLayout mLinearLayoutChildren;
    private TextView mTextViewChildrenTitle;
    private RecyclerView mRecyclerViewChildren;
    /**
     * Stays null until the first setViews or updateViews call sets up the children list. A
     * non-null value tells later calls to skip adding the layout manager and spacing decoration
     * again.
     */
    private UserChildRecyclerViewAdapter mAdapterChildren;
    private LinearLayout mLinearLayoutInterests;
    private LinearLayout mLinearLayoutLanguages;
    /**
     * Available-time section container. Its title holds a three-part styled sentence built in
     * setViews and updateViews.
     */
    private LinearLayout mLinearLayoutAvailableTime;
    private TextView mTextViewAvailableTimeTitle;
    private RecyclerView mRecyclerViewAvailableTime;
    /**
     * Follows the same lazy rule as mAdapterChildren, for the available-time list whose item
     * clicks go to the presenter.
     */
    private UserAvailableTimeRecyclerViewAdapter mAdapterAvailableTime;
    /**
     * About section container. Its title and detail views are looked up inside it, for the same
     * reason as the other sections.
     */
    private LinearLayout mLinearLayoutAbout;
    private TextView mTextViewAboutTitle;
    private TextView mTextViewAboutDetail;

    /**
     * Create a new instance of the ProfileAboutFragment
     *
     * @return a new instance of the ProfileAboutFragment
     */
    public static ProfileAboutFragment newInstance() {
        // No arguments are needed, so the bundle is empty and all data comes from the presenter.
        ProfileAboutFragment fragment = new ProfileAboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the activity creates this fragment it also builds a ProfileAboutPresenter, whose
        // constructor sets mPresenter through setPresenter. When the activity finds the fragment
        // already present by tag it builds no presenter, so one is made here with the activity as
        // context.
        if (mPresenter == null) {
            mPresenter = new ProfileAboutPresenter(this, getActivity());
        }
        // With saved state, the presenter reloads its user from the application object. This
        // matters for a presenter made just above, which has not had initData called.
        mPresenter.restoreInstanceState(savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_profile_about, container, false);

        // Set up the toolbar
        mToolbar = v.findViewById(R.id.toolbar);
        // The title is set before the loop below so that the toolbar has created its title
        // TextView among its children. Only TextView children get the demibold font, loaded from
        // the assets fonts folder.
        mToolbar.setTitle(getString(R.string.profile_about_title));

        // Set the typeface of the title
        int childCount = mToolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().
                setHomeAsUpIndicator(R.drawable.ic_back);

        // The children title is filled in later as a formatted count of user.children.
        mLinearLayoutChildren = v.findViewById(R.id.layout_children);
        mTextViewChildrenTitle = mLinearLayoutChildren.findViewById(R.id.text_view_title);
        mRecyclerViewChildren = mLinearLayoutChildren.findViewById(R.id.recycler_view);

        mLinearLayoutInterests = v.findViewById(R.id.layout_interests);

        mLinearLayoutLanguages = v.findViewById(R.id.layout_languages);

        mLinearLayoutAvailableTime = v.findViewById(R.id.layout_available_time);
        mTextViewAvailableTimeTitle = mLinearLayoutAvailableTime.findViewById(R.id.text_view_title);
        mRecyclerViewAvailableTime = mLinearLayoutAvailableTime.findViewById(R.id.recycler_view);

        mLinearLayoutAbout = v.findViewById(R.id.layout_about);
        mTextViewAboutTitle = mLinearLayoutAbout.findViewById(R.id.text_view_title);
        mTextViewAboutDetail = mLinearLayoutAbout.findViewById(R.id.text_view_detail);

        // Runs last because the presenter calls back setViews(User), which writes into every field
        // looked up above; calling it earlier would meet null views.
        mPresenter.setViews();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the user on every resume, including the return from the edit screen opened by
        // gotoProfileEditPage, so edits made there are shown here.
        mPresenter.getMe();
    }

    /**
     * Informs that the system it needs to populate the screen's menu items
     *
     * @param menu     - used to place items in the screen's menu
     * @param inflater - utility object used to turn XML menu resources
     *                 into interactive {@link MenuItem} objects
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // mIsHidden comes from the base class. While the fragment is hidden, the menu is left as
        // it is. Otherwise it is cleared first, so only the profile_about items remain after the
        // inflate.
        if (!mIsHidden) {
            menu.clear();

            // Create the items of the menu in the toolbar
            inflater.inflate(R.menu.profile_about, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A menu item in the toolbar selected
     *
     * @param item - the selected menu item
     * @return true if event can stop now; false, otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow set up in onCreateView acts as the back button of the hosting
            // activity.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            // Edit goes through the presenter, which calls gotoProfileEditPage back on this view.
            case R.id.action_edit:
                mPresenter.clickEdit();
                return true;
        }

        // Items not handled above are passed to super.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set the views of the layout according to the user information
     *
     * @param user - user object
     */
    @Override
    public void setViews(User user) {
        // The children title string takes the number of children as its format argument, so a user
        // with 2 children gets that string with 2 filled in.
        mTextViewChildrenTitle.setText(String.format(getString(R.string.user_children_title),
                user.children.size()));
        // Only the first call configures the list. Adding the item decoration again on later calls
        // would stack another set of spacing, so those calls only run notifyDataSetChanged on the
        // existing adapter.
        if (mAdapterChildren == null) {
            // Both the item size and the space width come from normal_padding.
            int size = getResources().
                    getDimensionPixelSize(R.dimen.normal_padding);
            int spaceWidth = getResources().
                    getDimensionPixelSize(R.dimen.normal_padding);

            mRecyclerViewChildren.setLayoutManager(
                    new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                            false));
            mRecyclerViewChildren.addItemDecoration(
                    new LinearSpacingItemDecoration(spaceWidth, 0,
                            spaceWidth, 0, size,
                            size, true, true));
            // Child items get an empty click handler, so tapping a child does nothing.
            mAdapterChildren =
                    new UserChildRecyclerViewAdapter(getContext(), user.children,
                            position -> {
                            });
            mRecyclerViewChildren.setAdapter(mAdapterChildren);
        } else {
            mAdapterChildren.notifyDataSetChanged();
        }

        // The title is three pieces appended in order: the first fixed string, the user's work
        // name colored with colorTextPink, and the second fixed string.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Part 1
        SpannableString firstSpannableString =
                new SpannableString(getString(R.string.user_available_time_title_first));
        spannableStringBuilder.append(firstSpannableString);

        // Part 2
        SpannableString secondSpannableString = new SpannableString(
                ((Option) Utilities.getObjectById(user.work,
                        MyApplication.getInstance().getWorks())).name);
        // The color span runs from 0 to the length of the middle piece only, so once appended,
        // just the work name is pink.
        secondSpannableString.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(getContext(), R.color.colorTextPink)),
                0, secondSpannableString.length(), 0);
        spannableStringBuilder.append(secondSpannableString);

        // Part 3
        SpannableString thirdSpannableString =
                new SpannableString(getString(R.string.user_available_time_title_second));
        spannableStringBuilder.append(thirdSpannableString);

        // BufferType.SPANNABLE keeps the color span in the text view.
        mTextViewAvailableTimeTitle.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

        if (mAdapterAvailableTime == null) {
            int size = getResources().
                    getDimensionPixelSize(R.dimen.normal_padding);
            int spaceWidth = getResources().
                    getDimensionPixelSize(R.dimen.normal_padding);

            mRecyclerViewAvailableTime.setLayoutManager(
                    new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                            false));
            mRecyclerViewAvailableTime.addItemDecoration(
                    new LinearSpacingItemDecoration(spaceWidth, 0,
                            spaceWidth, 0, size,
                            size, true, true));
            // A click passes the item position to clickAvailableTimes, where it indexes the sorted
            // list of distinct days.
            mAdapterAvailableTime =
                    new UserAvailableTimeRecyclerViewAdapter(getContext(),
                            user.availableTimes,
                            position -> mPresenter.clickAvailableTimes(position));
            mRecyclerViewAvailableTime.setAdapter(mAdapterAvailableTime);
        } else {
            // On later calls the existing adapter is refreshed through notifyDays instead of being
            // rebuilt.
            mAdapterAvailableTime.notifyDays();
        }

        // user.interests holds option ids. updateLayout turns each id into a tag named from the
        // application's interest options, in list order.
        updateLayout(mLinearLayoutInterests,
                MyApplication.getInstance().getUserInterests(),
                user.interests, R.layout.item_user_interest);

        // Spoken languages are drawn the same way, using the language option list and the language
        // tag layout.
        updateLayout(mLinearLayoutLanguages,
                MyApplication.getInstance().getLanguageOfSpeakings(),
                user.languages, R.layout.item_user_language);

        mTextViewAboutTitle.
                setText(getText(R.string.user_about_title));

        // The about text is shown exactly as stored on the user.
        mTextViewAboutDetail.setText(user.about);
    }

    @Override
    public void updateViews(User user) {
        // Called from the network callback, so the work is posted to the UI thread. isAdded is
        // checked again inside the runnable because the fragment may be detached by the time it
        // runs, and getString or getResources would then throw.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (!isAdded()) {
                    return;
                }
                // Repeats the setViews steps for the fresh user. The about title is not set again,
                // since setViews already did that.
                mTextViewChildrenTitle.setText(String.format(
                        getString(R.string.user_children_title),
                        user.children.size()));
                // Uses the same lazy setup as setViews: the list is configured only if setViews
                // has not already done it, and is otherwise just notified.
                if (mAdapterChildren == null) {
                    int size = getResources().
                            getDimensionPixelSize(R.dimen.normal_padding);
                    int spaceWidth = getResources().
                            getDimensionPixelSize(R.dimen.normal_padding);

                    mRecyclerViewChildren.setLayoutManager(
                            new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                                    false));
                    mRecyclerViewChildren.addItemDecoration(
                            new LinearSpacingItemDecoration(spaceWidth, 0,
                                    spaceWidth, 0, size,
                                    size, true, true));
                    mAdapterChildren =
                            new UserChildRecyclerViewAdapter(getContext(), user.children,
                                    position -> {
                                    });
                    mRecyclerViewChildren.setAdapter(mAdapterChildren);
                } else {
                    mAdapterChildren.notifyDataSetChanged();
                }

                updateLayout(mLinearLayoutInterests,
                        MyApplication.getInstance().getUserInterests(),
                        user.interests, R.layout.item_user_interest);

                updateLayout(mLinearLayoutLanguages,
                        MyApplication.getInstance().getLanguageOfSpeakings(),
                        user.languages, R.layout.item_user_language);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                // Part 1
                SpannableString firstSpannableString =
                        new SpannableString(getString(R.string.user_available_time_title_first));
                spannableStringBuilder.append(firstSpannableString);

                // Part 2
                SpannableString secondSpannableString = new SpannableString(
                        ((Option) Utilities.getObjectById(user.work,
                               MyApplication.getInstance().getWorks())).name);
                secondSpannableString.setSpan(new ForegroundColorSpan(
                                ContextCompat.getColor(getContext(), R.color.colorTextPink)),
                        0, secondSpannableString.length(), 0);
                spannableStringBuilder.append(secondSpannableString);

                // Part 3
                SpannableString thirdSpannableString =
                        new SpannableString(getString(R.string.user_available_time_title_second));
                spannableStringBuilder.append(thirdSpannableString);

                mTextViewAvailableTimeTitle.setText(spannableStringBuilder,
                        TextView.BufferType.SPANNABLE);

                if (mAdapterAvailableTime == null) {
                    int size = getResources().
                            getDimensionPixelSize(R.dimen.normal_padding);
                    int spaceWidth = getResources().
                            getDimensionPixelSize(R.dimen.normal_padding);

                    mRecyclerViewAvailableTime.setLayoutManager(
                            new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                                    false));
                    mRecyclerViewAvailableTime.addItemDecoration(
                            new LinearSpacingItemDecoration(spaceWidth, 0,
                                    spaceWidth, 0, size,
                                    size, true, true));
                    mAdapterAvailableTime =
                            new UserAvailableTimeRecyclerViewAdapter(getContext(),
                                    user.availableTimes,
                                    position -> mPresenter.clickAvailableTimes(position));
                    mRecyclerViewAvailableTime.setAdapter(mAdapterAvailableTime);
                } else {
                    mAdapterAvailableTime.notifyDays();
                }

                mTextViewAboutDetail.setText(user.about);
            });
        }
    }

    /**
     * Goto the profile edit page
     */
    @Override
    public void gotoProfileEditPage() {
        // Opens the edit screen with request code 21. Edits show up here after returning because
        // onResume fetches the user again.
        Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
        startActivityForResult(intent, 21);
    }

    /**
     * Pop up a dialog of the selected available times' text
     *
     * @param message - message of the available time
     */
    @Override
    public void popUpAvailableTimesDialog(String message) {
        // May be called off the main thread, so the dialog is built inside runOnUiThread, and only
        // while an activity is attached.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // Prepare the alert dialog for shown
                final Dialog progressDialog = new Dialog(getContext(), R.style.MyDialogTheme);

                // Pop up the dialog
                Utilities.popUpAlertDialog(progressDialog,
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                        "", message, getString(R.string.ok),
                        view -> progressDialog.dismiss());
            });
        }
    }

    /**
     * Update the linear layout to list the interests or languages tags
     *
     * @param linearLayout - linear layout to display the tags
     * @param options      - list of all possible options
     * @param values       - selected options
     * @param layoutId     - layout id of each tag
     */
    private void updateLayout(LinearLayout linearLayout, List<Option> options, List<Integer> values,
                              int layoutId) {
        // Clearing first lets setViews and updateViews call this repeatedly without duplicating
        // tags.
        linearLayout.removeAllViews();
        for (int value : values) {
            // The first row is created only when there is a first value, so an empty values list
            // leaves the container empty. Every row is horizontal, wraps its content and has a
            // smaller_margin bottom margin.
            if (linearLayout.getChildCount() == 0) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams params;
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, getResources().
                        getDimensionPixelSize(R.dimen.smaller_margin));
                rowLayout.setLayoutParams(params);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(rowLayout);
            }
            // Each tag is offered to the last row; addTextView decides whether it fits there or
            // starts a new row below.
            LinearLayout lastRowLayout = (LinearLayout) linearLayout.getChildAt
                    (linearLayout.getChildCount() - 1);
            addTextView(linearLayout, lastRowLayout,
                    ((Option) Utilities.getObjectById(value, options)).name, layoutId);
        }
    }

    /**
     * Add a text tag with the specified text
     *
     * @param linearLayout - linear layout containing the tags' rows
     * @param rowLayout    - row of tags
     * @param text         - text of the tag
     * @param layoutId     - layout id of the text tag
     */
    private void addTextView(LinearLayout linearLayout, LinearLayout rowLayout, String text,
                             int layoutId) {
        // The tag is inflated without a parent and only attached once its row is chosen below.
        View textView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        TextView textViewHobby = textView.findViewById(R.id.text_view);
        textViewHobby.setText(text);
        // Check whether to added a new row or not
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxTagsViewWidth = size.x - 2 *
                getResources().getDimensionPixelSize(R.dimen.normal_margin);
        // Both views are measured with UNSPECIFIED specs to get their natural widths, so the row
        // reports the width of the tags it already holds.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rowLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int newWidth = textView.getMeasuredWidth();
        int currentWidth = rowLayout.getMeasuredWidth();
        // If the tag would push the row past the limit, it goes alone into a new row added at the
        // end. For example, a 900 px row and a 120 px tag give 1020, which is over 984, so a new
        // row starts; a 60 px tag gives 960 and joins the current row.
        if (newWidth + currentWidth > maxTagsViewWidth) {
            rowLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, getResources().
                    getDimensionPixelSize(R.dimen.smaller_margin));
            rowLayout.setLayoutParams(params);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.addView(textView);
            linearLayout.addView(rowLayout);
        } else {
            rowLayout.addView(textView);
        }
    }
}
