/*
 * Shows the about screen: a toolbar with a custom title font and an up arrow, a list of labels and
 * a version line. Row taps are turned by position into presenter click methods, and the presenter
 * answers by calling one of the goto methods, which open WebviewActivity with "title" and "url"
 * extras or start a mailto intent. The presenter is either set by the activity's AboutPresenter
 * through setPresenter or made in onCreateView when none is set.
 */
package com.dalterel.babydating.app.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.SettingInformationRecyclerViewAdapter;
import com.dalterel.babydating.app.webview.WebviewActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.views.DividerItemDecoration;

public class AboutFragment extends BaseFragment<AboutContract.Presenter> implements AboutContract.View
{
    private RecyclerView mRecyclerView;
    private SettingInformationRecyclerViewAdapter mAdapter;
    private TextView mTextViewVersion;

    /**
     * Builds the fragment with an empty arguments bundle; the screen takes no parameters.
     */
    public static AboutFragment newInstance()
    {
        AboutFragment aboutFragment = new AboutFragment();
        Bundle bundle = new Bundle();
        aboutFragment.setArguments(bundle);
        return aboutFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When the activity is recreated it builds no presenter, so one is made here with the
        // activity as context. The saved bundle is then non-null, so restoreInstanceState reloads
        // the labels before setViews needs them.
        if (mPresenter == null)
        {
            mPresenter = new AboutPresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.about_title));

        // Goes through the toolbar's children to find the title TextView and give it the demibold
        // font from assets; the font file is loaded once for each TextView found.
        int count = mToolbar.getChildCount();
        for (int index = 0; index < count; index++)
        {
            View child = mToolbar.getChildAt(index);
            if (child instanceof TextView)
            {
                TextView textView = (TextView) child;
                Typeface titleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold));
                textView.setTypeface(titleFont);
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        mTextViewVersion = view.findViewById(R.id.text_view_version);

        // Must come after the list and version views are looked up, since the view's setViews uses
        // both.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow acts like the back button; other items go to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(String[] texts)
    {
        // Only the first call builds the layout manager, divider and adapter. Later calls just ask
        // the existing adapter to redraw the array it was first given; texts passed later are not
        // handed to it.
        if (mAdapter == null)
        {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, false, true));
            mAdapter = new SettingInformationRecyclerViewAdapter(
                    getContext(),
                    texts,
                    position -> {
                        // Positions follow the order of the label array: tapping the third row,
                        // position 2, calls clickCommunityRules. Positions above 6 do nothing.
                        switch (position)
                        {
                            case 0:
                                mPresenter.clickWhat();
                                break;

                            case 1:
                                mPresenter.clickFAQ();
                                break;

                            case 2:
                                mPresenter.clickCommunityRules();
                                break;

                            case 3:
                                mPresenter.clickSafety();
                                break;

                            case 4:
                                mPresenter.clickTermsConditions();
                                break;

                            case 5:
                                mPresenter.clickPrivacyPolicy();
                                break;

                            case 6:
                                mPresenter.clickContactUs();
                                break;

                            default:
                                break;
                        }
                    }
            );
            mRecyclerView.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }

        // Fills the version placeholder of the about_version string resource.
        mTextViewVersion.setText(String.format(getString(R.string.about_version), "1.6.7"));
    }

    @Override
    public void gotoWhatPage(String title, String url)
    {
        // Each of the six web pages uses this same intent, so WebviewActivity must read the
        // "title" and "url" extras.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void gotoFAQPage(String title, String url)
    {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void gotoCommunityRulesPage(String title, String url)
    {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void gotoSafetyPage(String title, String url)
    {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void gotoTermsConditionsPage(String title, String url)
    {
       Intent intent = new Intent(getActivity(), WebviewActivity.class);
       intent.putExtra("title", title);
       intent.putExtra("url", url);
       startActivity(intent);
    }

    @Override
    public void gotoPrivacyPolicyPage(String title, String url)
    {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void gotoContactUsPage(String email)
    {
        try
        {
            // ACTION_SENDTO with a mailto URI asks for a mail app addressed to the given e-mail.
            // setData clears the type set just before it, so the intent carries only the URI. If
            // no app can handle it, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.setData(Uri.parse("mailto:" + email));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
            // No mail app is available, so show the address for the user to contact directly.
            Toast.makeText(getContext(), email, Toast.LENGTH_LONG).show();
        }
    }
}
