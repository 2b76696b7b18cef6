/*
 * Drives the signed-in settings screen from the view side. onCreateView makes sure a presenter
 * exists and lets it rebuild its rows after recreation. It then sets the toolbar up as the action
 * bar with a back arrow, finds the two lists and asks the presenter for the rows, which come back
 * through setViews. Row taps are matched by position to presenter methods. The presenter answers
 * by calling the navigation methods here: the language dialog, the change password screen, a web
 * page, the share chooser, the about screen, or a restart at the launch or login screen.
 */
package com.dalterel.babydating.app.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.LaunchActivity;
import com.dalterel.babydating.app.adapters.SettingInformationRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.SettingProfileRecyclerViewAdapter;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.webview.WebviewActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.views.DividerItemDecoration;

/**
 * Settings screen of a signed-in user: a list of account rows (notifications, language, change
 * password) and a list of information rows (about, share, Facebook page, sign out).
 */
public class SettingFragment extends BaseFragment<SettingContract.Presenter> implements SettingContract.View {
    /**
     * Each adapter stays null until the first setViews call; that null test is what separates
     * building a list from redrawing it.
     */
    private RecyclerView mRecyclerViewProfile;
    private SettingProfileRecyclerViewAdapter mAdapterProfile;
    private RecyclerView mRecyclerViewInformation;
    private SettingInformationRecyclerViewAdapter mAdapterInformation;

    /**
     * Carries no arguments; its presenter comes from a SettingPresenter built for it, or from
     * onCreateView when none is set.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the activity builds no presenter, so the fragment makes its own.
        if (mPresenter == null) {
            mPresenter = new SettingPresenter(this, getActivity());
        }
        // Runs before setViews below because after recreation it rebuilds the row texts from
        // resources; on a first creation the bundle is null and the presenter is left as it is.
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.setting_title));
        // After setTitle the title shows as a TextView child of the toolbar, so this loop finds it
        // and gives it the demibold font from assets; other children are left alone.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View childView = mToolbar.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        // Both lists are found before setViews runs, since that callback configures them through
        // these fields.
        mRecyclerViewProfile = view.findViewById(R.id.recycler_view_profile);
        mRecyclerViewInformation = view.findViewById(R.id.recycler_view_information);

        mPresenter.setViews();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the back arrow set in onCreateView, so it behaves like the device back key.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(String[] profileTexts, String[] informationTexts) {
        // Built once; later calls redraw the rows, e.g. the notification switch.
        if (mAdapterProfile == null) {
            mRecyclerViewProfile.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // Divider decorations are added only in this first-build branch; adding them on every
            // call would stack one more divider per redraw.
            mRecyclerViewProfile.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, true, true));
            // The adapter gets these arrays only here; the else branch below just notifies it to
            // redraw.
            mAdapterProfile = new SettingProfileRecyclerViewAdapter(getContext(), profileTexts, position -> {
                // The order of setting_profile_texts: notifications, language, change password.
                switch (position) {
                    // Position 2 exists only for password accounts: SettingPresenter drops change
                    // password for a Facebook sign-in, leaving two rows, so case 2 is then never
                    // reached.
                    case 0:
                        mPresenter.clickNotifications();
                        break;
                    case 1:
                        mPresenter.clickLanguage();
                        break;
                    case 2:
                        mPresenter.clickChangePassword();
                        break;
                    default:
                        break;
                }
            });
            mRecyclerViewProfile.setAdapter(mAdapterProfile);
        } else {
            mAdapterProfile.notifyDataSetChanged();
        }
        if (mAdapterInformation == null) {
            mRecyclerViewInformation.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerViewInformation.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, true, true));
            mAdapterInformation = new SettingInformationRecyclerViewAdapter(getContext(), informationTexts, position -> {
                // The order of setting_information_texts, then sign out.
                switch (position) {
                    case 0:
                        mPresenter.clickAbout();
                        break;
                    case 1:
                        mPresenter.clickShare();
                        break;
                    case 2:
                        mPresenter.clickFacebook();
                        break;
                    case 3:
                        // Sign out clears the stored token and the Facebook session in the
                        // presenter before it calls gotoLoginPage.
                        mPresenter.logout();
                        break;
                    default:
                        break;
                }
            });
            mRecyclerViewInformation.setAdapter(mAdapterInformation);
        } else {
            mAdapterInformation.notifyDataSetChanged();
        }
    }

    @Override
    public void popUpChangeLanguageDialog() {
        // 0 is "tc" and 1 is "en", as on the guest tab.
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{getString(R.string.chinese), getString(R.string.english)}, (dialog, which) -> {
                    // which is the tapped item's index; cancel just closes the dialog and nothing
                    // changes. The presenter stores the choice and then calls changeLanguage()
                    // here.
                    mPresenter.changeLanguage(which == 0 ? "tc" : "en");
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .create().show();
    }

    @Override
    public void gotoChangePasswordPage() {
        // Paired with a new ChangePasswordPresenter before the transaction; the back stack entry
        // means back or the up arrow removes it and shows this screen again.
        ChangePasswordFragment fragment = ChangePasswordFragment.newInstance();
        new ChangePasswordPresenter(fragment, getContext());
        // This screen is hidden, not replaced, so showing it again gives the action bar back to
        // its toolbar (BaseFragment.onHiddenChanged).
        getActivity().getSupportFragmentManager().beginTransaction()
                .hide(this)
                .add(R.id.fragment_container, fragment, "change_password_fragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void gotoFacebookPage(String facebookPageName, String facebookPageURL) {
        // WebviewActivity reads exactly these two keys and hands them to its presenter.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", facebookPageName);
        intent.putExtra("url", facebookPageURL);
        startActivity(intent);
    }

    @Override
    public void share(String message) {
        // A plain-text send with the app name as subject; the chooser, with no title, lets the
        // user pick the target app each time rather than a remembered default.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sendIntent, null));
    }

    @Override
    public void changeLanguage() {
        // A fresh task from LaunchActivity, so every screen is made again in the new language.
        Intent intent = new Intent(getActivity(), LaunchActivity.class);
        // Clearing the task drops the settings and every screen under it, so none keeps resources
        // of the old language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void gotoAboutPage() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    @Override
    public void gotoLoginPage() {
        // The main screen under this one goes too.
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        // Clearing the task means back from the login screen cannot reach a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }
}
