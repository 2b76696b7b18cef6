/*
 * Shows the settings screen for users who are not signed in. Two buttons lead to plain or Facebook
 * login, and two lists offer a language switch and the About, share and Facebook pages. It is the
 * view half of GuestPresenter: onCreateView builds or reuses the presenter, restores it, binds the
 * widgets and then calls the presenter's setViews, which calls back into this class with the text
 * arrays. Each click is forwarded to the presenter, which then calls one of the navigation methods
 * here. The widget fields must therefore be bound before setViews runs.
 */
package com.dalterel.babydating.app.guest;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.LaunchActivity;
import com.dalterel.babydating.app.adapters.SettingInformationRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.SettingProfileRecyclerViewAdapter;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.setting.AboutActivity;
import com.dalterel.babydating.app.webview.WebviewActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.views.DividerItemDecoration;

public class GuestFragment extends BaseFragment<GuestContract.Presenter> implements GuestContract.View {
    private Button mButtonSignUp;
    private Button mButtonFacebook;

    private RecyclerView mRecyclerViewProfile;
    private SettingProfileRecyclerViewAdapter mAdapterProfile;
    private RecyclerView mRecyclerViewInformation;
    private SettingInformationRecyclerViewAdapter mAdapterInformation;

    public static GuestFragment newInstance() {
        GuestFragment fragment = new GuestFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is built only when none is held yet. GuestPresenter's constructor calls
        // setPresenter on this fragment and takes the host activity as the Context it loads string
        // arrays from.
        if (mPresenter == null) {
            mPresenter = new GuestPresenter(this, getActivity());
        }
        // Restore
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_guest, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        // The title is set before the loop below so the toolbar's title TextView already exists as
        // a child and gets the demibold asset font, which is loaded from "fonts/" plus the
        // font_family_demibold string.
        mToolbar.setTitle(getString(R.string.setting_title));
        for (int i=0; i<mToolbar.getChildCount(); i++) {
            View childView = mToolbar.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        mButtonSignUp = view.findViewById(R.id.btn_sign_up);
        mButtonFacebook = view.findViewById(R.id.btn_facebook);
        mRecyclerViewProfile = view.findViewById(R.id.recycler_view_profile);
        mRecyclerViewInformation = view.findViewById(R.id.recycler_view_information);

        // This call must come after the findViewById calls, because the presenter answers by
        // calling setViews, which uses the buttons and recycler views bound above.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the inherited mIsHidden flag is false, items already placed in the shared options
        // menu are cleared before the base class handles the menu.
        if (!mIsHidden) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setViews(String[] settingProfileText, String[] settingInformationText) {
        // Listeners are set on every call. The presenter turns these two clicks into
        // gotoLoginRegisterPage(false) and gotoLoginRegisterPage(true).
        mButtonSignUp.setOnClickListener(view -> mPresenter.loginRegister());
        mButtonFacebook.setOnClickListener(view -> mPresenter.continueWithFacebook());

        // Adapters, layout managers and divider decorations are made only on the first call, so
        // the divider is never added twice. A later call only notifies the existing adapters and
        // does not hand them the arrays passed in then.
        if (mAdapterProfile == null) {
            mRecyclerViewProfile.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerViewProfile.addItemDecoration(new DividerItemDecoration(getContext(),
                    R.drawable.divider, true, true));
            mAdapterProfile = new SettingProfileRecyclerViewAdapter(getContext(), settingProfileText,
                    position -> {
                        // Only position 1 of the profile list reacts, opening the language dialog;
                        // taps on any other position do nothing.
                        switch (position) {
                            case 1:
                                mPresenter.clickLanguage();
                                break;
                            default:
                                break;
                        }
                    });
            mRecyclerViewProfile.setAdapter(mAdapterProfile);
        }
        else {
            mAdapterProfile.notifyDataSetChanged();
        }
        if (mAdapterInformation == null) {
            mRecyclerViewInformation.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerViewInformation.addItemDecoration(new DividerItemDecoration(getContext(),
                    R.drawable.divider, true, true));
            mAdapterInformation = new SettingInformationRecyclerViewAdapter(getContext(), settingInformationText,
                    position -> {
                        // Positions map to the information rows in order: 0 opens About, 1 shares
                        // the app link and 2 opens the Facebook page. Any further position is
                        // ignored.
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
                            default:
                                break;
                        }
                    });
            mRecyclerViewInformation.setAdapter(mAdapterInformation);
        }
        else {
            mAdapterInformation.notifyDataSetChanged();
        }
    }

    @Override
    public void gotoLoginRegisterPage(boolean isFacebookLogin) {
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        intent.putExtra("is_facebook_login", isFacebookLogin);
        // The activity is started through the host activity with request code 1, so the result
        // goes to that activity's onActivityResult, not to this fragment. LoginRegisterActivity
        // reads the is_facebook_login extra.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void popUpChangeLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The item order fixes the codes: index 0 (Chinese) sends tc and index 1 (English) sends
        // en. For these codes the presenter stores the language and then calls changeLanguage on
        // this view.
        builder.setItems(new String[] {
                getString(R.string.chinese),
                getString(R.string.english)
        }, (dialog, which) -> {
            switch (which) {
                case 0:
                    mPresenter.changeLanguage("tc");
                    break;
                case 1:
                    mPresenter.changeLanguage("en");
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Do nothing
                }).create().show();
    }

    @Override
    public void changeLanguage() {
        Intent intent = new Intent(getActivity(), LaunchActivity.class);
        // The new-task and clear-task flags remove every activity of the task, so no screen built
        // before the language change remains and LaunchActivity starts alone in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void gotoAboutPage() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    @Override
    public void share(String shareUrl) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        // A null chooser title leaves the system's default heading. The subject is the app name
        // and the text is the share link from the presenter.
        startActivity(Intent.createChooser(sendIntent, null));
    }

    @Override
    public void gotoFacebookPage(String title, String facebookUrl) {
        // WebviewActivity receives the page through the title and url extras; the presenter passes
        // an empty title.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", facebookUrl);
        startActivity(intent);
    }
}
