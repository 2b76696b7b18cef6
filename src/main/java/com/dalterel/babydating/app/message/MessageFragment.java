/*
 * Hosts the message tab: a toolbar set as the activity's action bar, and a tab strip over a
 * ViewPager whose pages come from MessagePagerAdapter. The presenter is created once and restored
 * before the layout is inflated. Its setViews call builds the pager only after both the tab layout
 * and the pager have been looked up.
 */
package com.dalterel.babydating.app.message;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.MessagePagerAdapter;
import com.dalterel.babydating.bases.BaseFragment;

public class MessageFragment extends BaseFragment<MessageContract.Presenter> implements MessageContract.View {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MessagePagerAdapter mPagerAdapter;

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = new MessagePresenter(this, getActivity());
        }

        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_message, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.tab_message));
        // Toolbar draws its title in a child TextView, so the loop finds each TextView child and
        // gives it the demibold font from assets.
        for (int i = 0, size = mToolbar.getChildCount(); i < size; i++) {
            View viewChild = mToolbar.getChildAt(i);
            if (viewChild instanceof TextView) {
                TextView textView = ((TextView) viewChild);
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold));
                textView.setTypeface(typeface);
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // mIsHidden comes from BaseFragment. While this fragment is shown, the menu is emptied
        // before the base class adds anything.
        if (!mIsHidden) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Implementing methods from {@link MessageContract.View}
     *
     */
    @Override
    public void setViews() {
        if (mPagerAdapter == null) {
            // The child fragment manager ties the page fragments to this fragment's lifecycle. The
            // adapter is built only on the first call, and later calls just refresh it.
            mPagerAdapter = new MessagePagerAdapter(getChildFragmentManager(), getContext());
            mViewPager.setAdapter(mPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

}
