/*
 * Shows a searchable list of the user's followings from which parents are picked, with the picked
 * ones shown as removable chips wrapped into rows above the list. The fragment only draws and
 * forwards events: search text, scrolling, taps, chip removal and confirm all go to the presenter,
 * which calls back into setViews, updateViews, notifyRecyclerViewAdapter or gotoPreviousPage. The
 * presenter owns the selection and result lists and changes those same list objects in place, so
 * the fragment mostly just refreshes. The first fetch waits until the enter animation has ended,
 * or runs at once when there is no animation.
 */
package com.dalterel.babydating.app.search;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.SelectParentRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchFollowingParentsFragment extends BaseFragment<SearchFollowingParentsContract.Presenter> implements SearchFollowingParentsContract.View {

    /**
     * Holds the chip rows; each child is a horizontal LinearLayout built by updateLayout or
     * addTextView.
     */
    private LinearLayout mLayoutParents;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    private Button mButtonConfirm;

    /**
     * Set only when the adapter is first created; the scroll listener reads item positions from
     * it.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private SelectParentRecyclerViewAdapter mAdapter;

    /**
     * The arguments bundle stays empty; the data comes from the presenter, through initData or a
     * restored instance state.
     */
    public static SearchFollowingParentsFragment newInstance() {
        SearchFollowingParentsFragment fragment = new SearchFollowingParentsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created only once per fragment instance. With a null bundle
        // restoreInstanceState changes nothing, so the presenter's lists must already be set up,
        // or setViews is handed null lists.
        if (mPresenter == null) mPresenter = new SearchFollowingParentsPresenter(this, getActivity());
        mPresenter.restoreInstanceState(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_search_following_parents, container, false);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.filter_district));

        // Runs after setTitle so the toolbar's title TextView exists and can be found among its
        // children to receive the demibold font.
        int count = mToolbar.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold));
                textView.setTypeface(myTypeface);
            }
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mLayoutParents = (LinearLayout) rootView.findViewById(R.id.layout_parents);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mButtonConfirm = (Button) rootView.findViewById(R.id.btn_confirm);

        // Must come after the findViewById calls, because the presenter calls straight back into
        // setViews, which uses these fields.
        mPresenter.setViews();

        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A nextAnim of 0 means there is no animation resource, so the fetch starts at once and
        // null leaves the animation to the default handling.
        if (nextAnim != 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fragment may have been detached by the time the animation ends, so the
                    // fetch is skipped then.
                    if (getActivity() != null && isAdded()) mPresenter.getParents();
                }
            });

            return animation;
        } else {
            if (getActivity() != null && isAdded()) mPresenter.getParents();
            return null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // The search field, close button and edit frame are reached through the SearchView's own
        // child ids, so their look can be restyled.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        EditText editText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        editText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.searchview_background));
        editText.setHint(getString(R.string.action_search));
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPlaceholder));
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPrimary));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_regular));
        editText.setTypeface(font);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deleting the last remaining character clears the filter
                if (start == 0 && before == 1 && count == 0 && s.length() == 0) mPresenter.filter("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // Without this the SearchView is capped at its default width and does not fill the
        // toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Trimming keeps outer spaces out of the keyword; returning true marks the submit
                // as handled, so SearchView does not run its default search action.
                mPresenter.filter(query.trim());
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never filters; a new search runs only on submit, or when the field
                // is emptied as handled above.
                return false;
            }
        });

        ImageView searchClose = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        searchClose.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_close));
        // Posted so the reset runs after the click is done; setQuery with false clears the text
        // without submitting, and filter("") reloads the unfiltered list.
        searchClose.setOnClickListener(view -> mSearchView.post(() -> {
            mSearchView.setQuery("", false);
            mPresenter.filter("");
        }));

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Opened straight away so the field is ready on entry. Returning false from the collapse
        // callback blocks the collapse, and leaving the screen takes its place.
        searchMenuItem.expandActionView();
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                getActivity().onBackPressed();
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }
        });

        LinearLayout searchEditFrame = (LinearLayout) mSearchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
        // Edits the existing params object, so the change shows on the next layout pass without a
        // setLayoutParams call.
        params.leftMargin = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) getActivity().onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(List<User> selectedParents, List<User> parents) {
        // The chip rows are rebuilt from scratch on each call.
        updateLayout(mLayoutParents, selectedParents, parents, R.layout.item_remove_parent);

        // The adapter is built once. Later calls only notify it, because the presenter keeps
        // changing the list objects it was given.
        if (mAdapter == null) {
            mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            // A tap passes the row position to clickParent, which toggles that parent in the
            // selection.
            mAdapter = new SelectParentRecyclerViewAdapter(getContext(), parents, selectedParents, position -> mPresenter.clickParent(position));
            mRecyclerView.setAdapter(mAdapter);
        } else mAdapter.notifyDataSetChanged();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = mLinearLayoutManager.getItemCount();

                // Loads the next page when the last visible row is within three of the end. With
                // 20 items: last visible 16 gives 20 > 20, no load; last visible 17 gives 21 > 20,
                // so a load starts. The presenter ignores calls while a page is loading.
                if (mLinearLayoutManager.findLastVisibleItemPosition() + 4 > totalItemCount) mPresenter.loadMoreParents();
            }
        });

        mButtonConfirm.setOnClickListener(view -> mPresenter.clickConfirm());
    }

    @Override
    public void updateViews(List<User> selectedParents, List<User> parents) {
        // Same refresh as setViews but without adding listeners; the presenter calls it after each
        // change to the selection.
        updateLayout(mLayoutParents, selectedParents, parents, R.layout.item_remove_parent);

        if (mAdapter == null) {
            mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            mAdapter = new SelectParentRecyclerViewAdapter(getContext(), parents, selectedParents, position -> mPresenter.clickParent(position));
            mRecyclerView.setAdapter(mAdapter);
        } else mAdapter.notifyDataSetChanged();
    }

    /**
     * Lays out one chip per selected user. The first row is made only when there is a chip to
     * place, so an empty selection leaves the container empty. Further rows are opened by
     * addTextView when a chip does not fit.
     */
    private void updateLayout(LinearLayout layoutChildren, List<User> selectedChildren, List<User> children, int layoutId) {
        layoutChildren.removeAllViews();

        for (User child : selectedChildren) {
            if (layoutChildren.getChildCount() == 0) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.smaller_margin));
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutChildren.addView(linearLayout);
            }

            // Each chip goes into the last row, where addTextView either appends it or starts a
            // new row.
            addTextView(layoutChildren, (LinearLayout) layoutChildren.getChildAt(layoutChildren.getChildCount() - 1), children, child, layoutId);
        }
    }

    /**
     * Inflates one chip with avatar, name and remove button, then places it in layoutRow or in a
     * new row, depending on measured width.
     */
    private void addTextView(LinearLayout layoutChildren, LinearLayout layoutRow, List<User> children, User child, int layoutId) {
        View layout = LayoutInflater.from(getContext()).inflate(layoutId, null);
        CircleImageView imageViewAvatar = (CircleImageView) layout.findViewById(R.id.image_view_avatar);
        ImageButton buttonRemove = (ImageButton) layout.findViewById(R.id.btn_remove);
        TextView textViewName = (TextView) layout.findViewById(R.id.text_view_name);

        // A null or empty picture URL shows the placeholder without a Picasso request.
        if (child.pic != null && !child.pic.isEmpty()) {
            Picasso.with(getContext())
                    .load(child.pic)
                    .placeholder(R.drawable.placeholder_profile_pic)
                    .transform(MyTransformation.getInstance())
                    .into(imageViewAvatar);
        } else imageViewAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic));

        // Removal goes through the presenter, which calls updateViews and so rebuilds every row.
        buttonRemove.setOnClickListener(view -> mPresenter.removeParent(child));
        textViewName.setText(child.name);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // Usable row width is the screen width less a normal margin on each side. For example 1080
        // px with a 48 px margin gives 984 px.
        int linearLayoutWidth = screenWidth - (getResources().getDimensionPixelSize(R.dimen.normal_margin) * 2);

        // UNSPECIFIED specs give natural widths; the row is measured with the chips it already
        // holds.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layoutRow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int childWidth = layout.getMeasuredWidth();
        int totalWidth = layoutRow.getMeasuredWidth() + childWidth;

        // For example a 700 px row plus a 300 px chip is 1000 px, more than 984, so the chip opens
        // a new row; a 250 px chip (950 px) joins the current row.
        if (totalWidth > linearLayoutWidth) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.smaller_margin));
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(layout);
            layoutChildren.addView(linearLayout);
        } else layoutRow.addView(layout);
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        // Goes through runOnUiThread, so a call from any thread updates the list on the UI thread,
        // and it is skipped once the fragment is detached.
        if (getActivity() != null && isAdded()) getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
    }

    @Override
    public void gotoPreviousPage() {
        // Skipped when the fragment is detached; otherwise leaves through the activity's back
        // handling on the UI thread.
        if (getActivity() != null && isAdded()) getActivity().runOnUiThread(() -> getActivity().onBackPressed());
    }
}
