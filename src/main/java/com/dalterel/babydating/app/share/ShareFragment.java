/*
 * Hosts the share screen: a toolbar with an always-expanded search field, a tab pager and a send
 * button. onCreateView makes or reuses the SharePresenter, restores its state, inflates and styles
 * the layout, then asks the presenter to call back setViews, which builds the pager. Submitting a
 * search, deleting the last character or tapping the close button go through the presenter's
 * filter, which calls filter here to pass the keyword to the visible tab's presenter. Tab 0 holds
 * ShareFollowingFragment and tab 1 holds ShareChatsFragment. The send button defers to the
 * presenter, which answers with a warning dialog or, from a network callback, a success dialog.
 */
package com.dalterel.babydating.app.share;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.SharePagerAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.utils.Utilities;

public class ShareFragment extends BaseFragment<ShareContract.Presenter> implements ShareContract.View {

    private Button mButtonSend;

    /**
     * Built on the first setViews call and only refreshed on later calls.
     */
    private SharePagerAdapter mPagerAdapter;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private SearchView mSearchView;

    public static ShareFragment newInstance() {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter already assigned is kept. A new one registers itself through setPresenter in
        // its constructor.
        if (mPresenter == null) {
            mPresenter = new SharePresenter(this, getActivity());
        }
        // A null bundle, on first creation, leaves the presenter's state as it was.
        mPresenter.restoreInstanceState(savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_share, container, false);
        mToolbar = root.findViewById(R.id.toolbar);
        mToolbar.setTitle(null);
        // Gives the demibold font to every TextView that is a direct child of the toolbar; nested
        // views are not reached.
        for (int i = 0, n = mToolbar.getChildCount(); i < n; i++) {
            View v = mToolbar.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface
                        .createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setHomeAsUpIndicator(R.drawable.ic_back);

        mTabLayout = root.findViewById(R.id.tabs);
        mViewPager = root.findViewById(R.id.view_pager);
        mButtonSend = root.findViewById(R.id.btn_send);

        // Must come after the pager, tabs and button are found, because the presenter calls back
        // setViews, which uses them.
        mPresenter.setViews();
        return root;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);

        mSearchView = ((SearchView) menu.findItem(R.id.action_search).getActionView());
        // The SearchView's inner text field, restyled to match the screen.
        EditText editText = mSearchView.findViewById(R.id.search_src_text);
        editText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.searchview_background));
        editText.setHint(getString(R.string.action_search));
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPlaceholder));
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPrimary));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
        editText.setTypeface(
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_regular)));
        editText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matches the deletion of the last remaining character, such as backspacing a
                // one-letter query to empty, and resets the filter. Ordinary typing never filters;
                // only submit does.
                if (start == 0 && before == 1 && count == 0 && s.length() == 0) {
                    mPresenter.filter("");
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Lifts the default width cap so the field can fill the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Trims the query before filtering; filter trims it again before passing it to the
                // tab.
                mPresenter.filter(query.trim());
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false keeps the default handling, so nothing here reacts to typing.
                return false;
            }
        });

        ImageView closeBtn = (ImageView) mSearchView
                .findViewById(R.id.search_close_btn);
        closeBtn.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_close));
        // Replaces the default close action so that clearing the field also clears the filter. The
        // work is posted to run after the current click is handled.
        closeBtn.setOnClickListener((view) -> {
            mSearchView.post(() -> {
                // false means setQuery does not submit, so onQueryTextSubmit does not fire and
                // filter runs only once, on the next line.
                mSearchView.setQuery("", false);
                mPresenter.filter("");
            });
        });

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Expands the field at once. It runs before the listener below is set, so that listener's
        // false from expand cannot block this first expansion.
        searchMenuItem.expandActionView();
        searchMenuItem.setOnActionExpandListener(
                new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the field leaves the screen. Returning false tells the menu
                        // not to collapse the view itself.
                        getActivity().onBackPressed();
                        return false;
                    }
                });

        LinearLayout container = mSearchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        // Sets the left margin of the search frame to 0 so the field starts at the toolbar's
        // content edge.
        params.leftMargin = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews() {
        // The first call builds the adapter and links the tabs to the pager; later calls only
        // refresh the existing adapter.
        if (mPagerAdapter == null) {
            mPagerAdapter = new SharePagerAdapter(getChildFragmentManager(), getContext());
            mViewPager.setAdapter(mPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }

        // The listener is set again on each call, replacing the earlier one.
        mButtonSend.setOnClickListener((view) -> {
            mPresenter.send();
        });
    }

    @Override
    public void filter(String keyword) {
        // Only the tab on screen receives the keyword. instantiateItem returns the tab's fragment
        // that the pager already holds (getItem would make a new one); other positions are ignored.
        switch (mViewPager.getCurrentItem()) {
            case 0:
                (((ShareFollowingFragment) (mPagerAdapter.instantiateItem(mViewPager, 0)))).mPresenter.filter(keyword.trim());
                break;
            case 1:
                (((ShareChatsFragment) (mPagerAdapter.instantiateItem(mViewPager, 1)))).mPresenter.filter(keyword.trim());
                break;
            default:
                break;
        }
    }

    @Override
    public void popUpWarningDialog() {
        // Shown when send finds nothing selected. OK only dismisses it, so the screen stays open.
        final Dialog alertDialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(alertDialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning),
                getString(R.string.share_warning_dialog_title), "", getString(R.string.ok), (view) -> {
                    alertDialog.dismiss();
                });
    }

    @Override
    public void popUpShareSuccessDialog(int type) {
        // Called from a network callback. The check skips the dialog once the fragment is
        // detached, and runOnUiThread builds it on the main thread.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                final Dialog alertDialog = new Dialog(getContext(), R.style.MyDialogTheme);
                // type is the presenter's mType: 1, 2 and 3 pick the event, request and group
                // messages, and any other value shows nothing. Every OK dismisses the dialog and
                // closes the activity.
                switch (type) {
                    case 1:
                        Utilities.popUpAlertDialog(alertDialog,
                                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                                getString(R.string.share_event_success_dialog_title),
                                getString(R.string.share_event_success_dialog_message),
                                getString(R.string.ok),
                                (view) -> {
                                    alertDialog.dismiss();
                                    getActivity().finish();
                                });
                        break;
                    case 2:
                        Utilities.popUpAlertDialog(alertDialog,
                                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                                getString(R.string.share_request_success_dialog_title),
                                getString(R.string.share_request_success_dialog_message),
                                getString(R.string.ok),
                                (view) -> {
                                    alertDialog.dismiss();
                                    getActivity().finish();
                                });
                        break;
                    case 3:
                        Utilities.popUpAlertDialog(alertDialog,
                                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                                getString(R.string.share_group_success_dialog_title),
                                getString(R.string.share_group_success_dialog_message),
                                getString(R.string.ok),
                                (view) -> {
                                    alertDialog.dismiss();
                                    getActivity().finish();
                                });
                        break;
                }
            });
        }
    }
}
