/*
 * Shows one request in detail and routes the user's actions to the presenter. onCreateView binds
 * the views and calls getRequest. The presenter answers through updateViews, which fills the
 * title, dates, district, host, photos and menu state on the UI thread. Menu items, the avatar,
 * the contact button and the share dialog check guest and verification status before calling the
 * presenter, and a RequestEvent with action 3 is passed to update. The photo pager, its row of
 * dots and the full-screen viewer stay in step through the pager listener and the result for
 * request code 2.
 */
package com.dalterel.babydating.app.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.ImagePagerAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.edit.EditActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.profile.ProfileActivity;
import com.dalterel.babydating.app.report.ReportActivity;
import com.dalterel.babydating.app.share.ShareActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RequestFragment extends BaseFragment<RequestContract.Presenter> implements RequestContract.View {

    /**
     * Rebuilt on every setViewPager call, so it always holds the photo list from the latest
     * update.
     */
    private ImagePagerAdapter mImagePagerAdapter;

    private ViewPager mViewPager;
    private LinearLayout mLayoutDots;
    private LinearLayout mLayoutDistrict;
    private ConstraintLayout mLayoutPhotos;

    private TextView mTextViewTitle;
    private TextView mTextViewEndDatetime;
    private TextView mTextViewDistrict;
    private TextView mTextViewUserName;
    private TextView mTextViewTypeDatetime;
    private TextView mTextViewAbout;

    private CircleImageView mCircleImageViewUserAvatar;

    private Button mButtonContact;

    /**
     * The arguments bundle stays empty; the request id and share flag reach the presenter through
     * RequestActivity instead.
     */
    public static RequestFragment newInstance(){
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts from onCreate to onDestroy, so it covers the whole fragment instance
        // and not only its view.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // RequestActivity builds a presenter only for a freshly created fragment. A fragment
        // restored by tag may therefore reach this point without one, and it then builds its own
        // with the activity as context.
        if(mPresenter == null){
            mPresenter = new RequestPresenter(this, getActivity());
        }

        mPresenter.restoreInstanceState(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_request, container, false);

        // Set up toolbar
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(null);

        // Set custom font for toolbar
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            final View v = mToolbar.getChildAt(i);
            // Only direct TextView children of the toolbar get the demibold font, and a Typeface
            // is loaded from assets separately for each of them.
            if (v instanceof TextView) {
                ((TextView)v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        // Initialize views
        mLayoutPhotos = (ConstraintLayout) rootView.findViewById(R.id.layout_photos);

        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mLayoutDots = (LinearLayout) rootView.findViewById(R.id.layout_dots);

        mTextViewTitle = (TextView) rootView.findViewById(R.id.text_view_title);
        mTextViewEndDatetime = (TextView) rootView.findViewById(R.id.text_view_end_datetime);
        mLayoutDistrict = (LinearLayout) rootView.findViewById(R.id.layout_district);
        mTextViewDistrict = (TextView) rootView.findViewById(R.id.text_view_district);
        mCircleImageViewUserAvatar = (CircleImageView) rootView.findViewById(R.id.image_view_user_avatar);
        mTextViewUserName = (TextView) rootView.findViewById(R.id.text_view_user_name);
        mTextViewTypeDatetime = (TextView) rootView.findViewById(R.id.text_view_type_datetime);
        mTextViewAbout = (TextView) rootView.findViewById(R.id.text_view_about);
        mButtonContact = (Button) rootView.findViewById(R.id.btn_contact);

        // getRequest comes after every field is bound, because the presenter's answer arrives
        // through updateViews, which writes to these fields.
        mPresenter.setViews();

        mPresenter.getRequest();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestEvent(RequestEvent requestEvent){
        Request request = requestEvent.request;
        // The request from the event is used only when the action is 3; every other action is
        // ignored by this screen.
        int action = requestEvent.action;

        // Action 3: the request was updated
        if(action == 3){
            mPresenter.update(request);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Right after inflation, the visibility of report, edit and delete is set from isMine;
        // updateViews sets it again on each update.
        inflater.inflate(R.menu.request, menu);

        // Set up menu for user
        setUpMenuForUser(menu, mPresenter.isMine());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Actions that need an account follow one order: a guest gets the register dialog, a user
        // whose isVerified is 0 gets the verify dialog, and only then is the presenter called.
        // Report checks only guest status, share checks nothing here, and delete first asks for
        // confirmation. Each branch still returns the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.action_share:
                mPresenter.share();
                break;

            case R.id.action_bookmark:
                if (MyApplication.getInstance().getIsGuest()) {
                    popUpRegisterDialog();
                } else {
                    if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                        popUpVerifyDialog();
                    } else {
                        mPresenter.bookmark();
                    }
                }
                break;

            case R.id.action_edit:
                mPresenter.edit();
                break;

            case R.id.action_delete:
                popUpDeleteDialog();
                break;

            case R.id.action_report:
                if (MyApplication.getInstance().getIsGuest()) {
                    popUpRegisterDialog();
                } else {
                    mPresenter.report();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 comes from showPhotoDetail. The returned position (0 when the extra is
        // missing) moves the pager, and the pager listener then updates the dots.
        if(resultCode == Activity.RESULT_OK && requestCode == 2){
            if(data != null){
                int position = data.getIntExtra("position", 0);
                mViewPager.setCurrentItem(position);
            }
        }
    }

    /*
     * View Methods
     */
    @Override
    public void setViews(Request request) {

    }

    @Override
    public void updateViews(final Request request) {
        // Skips the work once the fragment is no longer attached, and posts it to the UI thread so
        // the presenter may call this from any thread.
        if(getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // The menu may not be inflated yet when the first update arrives. Visibility is
                // then set later by onCreateOptionsMenu, but the bookmark icon keeps its default
                // until the next update. Item 0 is treated as the bookmark, so it must stay first
                // in R.menu.request.
                if (mToolbar.getMenu().size() > 0) {
                    Menu menu = mToolbar.getMenu();

                    if (request.isBookmark == 1) {
                        menu.getItem(0).setIcon(R.drawable.ic_bookmark_filled);
                    } else {
                        menu.getItem(0).setIcon(R.drawable.ic_bookmark);
                    }

                    // Set up menu for user
                    setUpMenuForUser(menu, mPresenter.isMine());
                }

                // Set photos to view pager
                setViewPager(request.photos);

                mTextViewTitle.setText(request.name);

                // Set end datetime or datetime text view
                if (request.type == 3) {
                    // Type 3 uses the plain datetime label and every other type uses the
                    // end-datetime label; both fill in endDatetime through formatDate.
                    mTextViewEndDatetime.setText(String.format(getString(R.string.request_detail_datetime), formatDate(request.endDatetime)));
                } else {
                    mTextViewEndDatetime.setText(String.format(getString(R.string.request_detail_end_datetime), formatDate(request.endDatetime)));
                }

                // The district name is looked up by id in the application's district options. The
                // row is hidden when the id is 0, though its text is still set.
                String district = ((Option)Utilities.getObjectById(request.district, MyApplication.getInstance().getDistricts())).name;
                mTextViewDistrict.setText(district);
                mLayoutDistrict.setVisibility(request.district == 0 ? View.GONE : View.VISIBLE);

                // The avatar is loaded only when a non-empty URL exists; otherwise the view keeps
                // the image it already has.
                if (request.user.pic != null && !request.user.pic.isEmpty()) {
                    Picasso.with(getContext()).load(request.user.pic).placeholder(R.drawable.placeholder_profile_pic).transform(MyTransformation.getInstance()).into(mCircleImageViewUserAvatar);
                }
                // Each update assigns a new listener that replaces the previous one. It applies
                // the same guest-then-verification check as the menu before calling clickHost.
                mCircleImageViewUserAvatar.setOnClickListener(view -> {
                    // Guest can not view parent
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else {
                        if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                            popUpVerifyDialog();
                        } else {
                            mPresenter.clickHost();
                        }
                    }
                });

                mTextViewUserName.setText(request.user.name);

                // The type name is looked up by id in the application's type options and joined to
                // the creation date by " · ".
                String type = ((Option)Utilities.getObjectById(request.type, MyApplication.getInstance().getTypes())).name;
                mTextViewTypeDatetime.setText(type + " · " + getRelativeDate(request.createdAt));

                mTextViewAbout.setText(request.about);

                // Hidden on the user's own request. The click applies the guest and verification
                // checks before clickContact.
                mButtonContact.setVisibility(mPresenter.isMine() ? View.GONE : View.VISIBLE);
                mButtonContact.setOnClickListener(view -> {
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else {
                        if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                            popUpVerifyDialog();
                        } else {
                            mPresenter.clickContact();
                        }
                    }
                });
            });
        }
    }

    @Override
    public void gotoReportPage(int requestId) {
        // Sends type 2 with the request id under "id", the same pair gotoSharePage sends;
        // EditActivity also receives type 2.
        Intent intent = new Intent(getContext(), ReportActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("id", requestId);
        startActivity(intent);
    }

    @Override
    public void popUpShareDialog() {
        // Choosing share closes the dialog and calls the presenter's share(), the same entry point
        // as the share menu item.
        Dialog alertDialog = new Dialog(getContext(), R.style.MyDialogTheme);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success);
        String title = getString(R.string.create_request_share_dialog_title);
        String message = getString(R.string.create_request_share_dialog_message);
        String negativeButtonText = getString(R.string.later);
        String positiveButtonText = getString(R.string.action_share);
        View.OnClickListener negativeButtonOnClickListener = view -> alertDialog.dismiss();
        View.OnClickListener positiveButtonOnClickListener = view -> {
            alertDialog.dismiss();
            mPresenter.share();
        };

        Utilities.popUpAlertDialog(alertDialog, drawable, title, message, negativeButtonText, positiveButtonText, negativeButtonOnClickListener, positiveButtonOnClickListener);
    }

    @Override
    public void popUpSelectShareDialog() {
        new AlertDialog.Builder(getActivity())
                .setItems(new CharSequence[] {
                                getString(R.string.share_within_app),
                                getString(R.string.share_outside_app)},
                        (dialogInterface, i) -> {
                            // Index 0 is the in-app entry and needs a signed-in, verified user;
                            // index 1 shares outside the app with no checks. The dialog is
                            // dismissed after either choice.
                            switch(i) {
                                case 0: // Share within app
                                    if (MyApplication.getInstance().getIsGuest()) {
                                        popUpRegisterDialog();
                                    } else {
                                        if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                                            popUpVerifyDialog();
                                        } else {
                                            mPresenter.shareInApp();
                                        }
                                    }
                                    break;

                                case 1: // Share outside app
                                    mPresenter.shareOutApp();
                                    break;
                            }
                            dialogInterface.dismiss();
                        })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .create()
                .show();
    }

    @Override
    public void share(String message) {
        // Offers the text to any app that accepts plain text through the system chooser, with the
        // app name as subject and no chooser title.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(shareIntent, null));
    }

    @Override
    public void gotoSharePage(int requestId) {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("id", requestId);
        // onActivityResult here reacts only to code 2, so a result from the share page under code
        // 22 leaves this screen unchanged.
        startActivityForResult(intent, 22);
    }

    @Override
    public void gotoEditRequestPage(Request request) {
        Intent intent = new Intent(getActivity(), EditActivity.class);
        intent.putExtra("type", 2);
        // The whole Request goes into the intent as an extra, so Request must be a type that an
        // intent extra can carry.
        intent.putExtra("request", request);
        startActivity(intent);
    }

    @Override
    public void gotoParentPage(User user) {
        // On the user's own request the profile screen opens without extras; otherwise
        // ParentActivity gets the other user's id as parent_id.
        if (mPresenter.isMine()) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ParentActivity.class);
            intent.putExtra("parent_id", user.id);
            startActivity(intent);
        }
    }

    @Override
    public void gotoChatPage(String channel, User other) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // The channel argument travels under the "content" key.
        intent.putExtra("content", channel);
        intent.putExtra("other", other);
        startActivity(intent);
    }

    @Override
    public void destroy() {
        if(getActivity() != null && isAdded()) {
            // The screen closes through onBackPressed on the UI thread; nothing happens if the
            // fragment is already detached.
            getActivity().runOnUiThread(() -> getActivity().onBackPressed());
        }
    }

    @Override
    public void gotoLoginRegisterPage() {
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        // Started from the activity rather than the fragment, so the result for code 1 goes to the
        // activity's onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void popUpCheckEmailDialog(final String email) {
        if(getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                Dialog alertDialog = new Dialog(getContext(), R.style.MyDialogTheme);

                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success);
                String title = getString(R.string.register_dialog_title);
                // The email is filled into the register message. This variant has a single OK
                // button, and it only dismisses.
                String message = String.format(getString(R.string.register_dialog_message), email);
                String positiveButtonText = getString(R.string.ok);
                View.OnClickListener positiveButtonOnClickListener = view -> alertDialog.dismiss();

                Utilities.popUpAlertDialog(alertDialog, drawable, title, message, positiveButtonText, positiveButtonOnClickListener);
            });
        }
    }

    /*
     * Other Methods
     */
    private void setViewPager(final List<Photo> photos) {

        // The dots are cleared first so that repeated updates do not add more dots.
        mLayoutDots.removeAllViews();

        // An empty list hides the whole photo block; a single photo shows the pager with no dots.
        if (photos.isEmpty()) {
            mLayoutPhotos.setVisibility(View.GONE);
        } else {
            mLayoutPhotos.setVisibility(View.VISIBLE);

            if (photos.size() > 1) {

                // Add some dot views at the bottom to show the size of the slideshow
                int leftRightPadding = getResources().getDimensionPixelSize(R.dimen.smallest_padding);
                int topPadding = getResources().getDimensionPixelSize(R.dimen.smallest_padding);
                int bottomPadding = 0;

                // Adds one dot per photo with the first one active. For example, three photos give
                // three dots with dot 0 active, matching the pager's starting page 0.
                for (int i = 0; i < photos.size(); i++) {
                    ImageView dotView = new ImageView(getContext());
                    dotView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
                    dotView.setImageDrawable(i == 0 ? ContextCompat.getDrawable(getActivity(), R.drawable.details_rotating_dot_active) : ContextCompat.getDrawable(getActivity(), R.drawable.details_rotating_dot_inactive));
                    mLayoutDots.addView(dotView);
                }
            }

            // Add photos to view pager
            mImagePagerAdapter = new ImagePagerAdapter(getContext(), photos, ImageView.ScaleType.CENTER_CROP);
            // Tapping a photo opens the full-screen viewer at that index.
            mImagePagerAdapter.setPhotoSelectionListener(position -> showPhotoDetail(photos, position));
            mViewPager.setAdapter(mImagePagerAdapter);
            // Old listeners are removed before the new one is added, so each update leaves exactly
            // one listener that keeps the dots in step.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setSelectedDot(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });
        }
    }

    private void setSelectedDot(int selectedPosition) {

        // Mark the selected dot as active and all others as inactive
        for (int i = 0; i < mLayoutDots.getChildCount(); i++) {
            // With no dots (a single photo) the loop does nothing, and a position past the last
            // dot leaves every dot inactive.
            ImageView dot = (ImageView) mLayoutDots.getChildAt(i);
            dot.setImageDrawable(i == selectedPosition ? ContextCompat.getDrawable(getActivity(), R.drawable.details_rotating_dot_active) : ContextCompat.getDrawable(getActivity(), R.drawable.details_rotating_dot_inactive));
        }
    }

    private String formatDate(long value){
        Calendar calendar = Calendar.getInstance();
        // The value is taken as seconds and scaled to milliseconds: 90 becomes 90000.
        calendar.setTimeInMillis(value * 1000);

        String dateFormat = DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        String timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());

        // The result is the abbreviated weekday and date, " · ", then the short time in the
        // default locale.
        return dateFormat + " · " + timeFormat;
    }

    private String getRelativeDate(long value) {
        // Also treats the value as seconds. The output is a calendar date with year and
        // abbreviated month, not a phrase relative to now.
        return DateUtils.formatDateTime(getContext(), value * 1000, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    private void popUpDeleteDialog() {
        // Only the confirm button calls delete; cancel just dismisses.
        Dialog alertDialog = new Dialog(getContext(), R.style.MyDialogTheme);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning);
        String title = getString(R.string.delete_request_dialog_title);
        String message = getString(R.string.delete_request_dialog_message);
        String negativeButtonText = getString(R.string.cancel);
        String positiveButtonText = getString(R.string.action_delete);
        View.OnClickListener negativeButtonOnClickListener = view -> alertDialog.dismiss();
        View.OnClickListener positiveButtonOnClickListener = view -> {
            alertDialog.dismiss();
            mPresenter.delete();
        };

        Utilities.popUpAlertDialog(alertDialog, drawable, title, message, negativeButtonText, positiveButtonText, negativeButtonOnClickListener, positiveButtonOnClickListener);
    }

    /**
     * The sign-up button closes the dialog and calls clickRegister; "later" only dismisses.
     */
    private void popUpRegisterDialog() {
        Dialog alertDialog = new Dialog(getContext(), R.style.MyDialogTheme);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success);
        String title = getString(R.string.map_register_dialog_title);
        String message = getString(R.string.map_register_dialog_message);
        String negativeButtonText = getString(R.string.later);
        String positiveButtonText = getString(R.string.sign_up);
        View.OnClickListener negativeButtonOnClickListener = view -> alertDialog.dismiss();
        View.OnClickListener positiveButtonOnClickListener = view -> {
            alertDialog.dismiss();
            mPresenter.clickRegister();
        };

        Utilities.popUpAlertDialog(alertDialog, drawable, title, message, negativeButtonText, positiveButtonText, negativeButtonOnClickListener, positiveButtonOnClickListener);
    }

    /**
     * OK only dismisses; the resend button closes the dialog and calls resendVerifyEmail.
     */
    private void popUpVerifyDialog() {
        Dialog alertDialog = new Dialog(getContext(), R.style.MyDialogTheme);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success);
        String title = getString(R.string.map_verify_dialog_title);
        String message = getString(R.string.map_verify_dialog_message);
        String negativeButtonText = getString(R.string.ok);
        String positiveButtonText = getString(R.string.action_resend_email);
        View.OnClickListener negativeButtonOnClickListener = view -> alertDialog.dismiss();
        View.OnClickListener positiveButtonOnClickListener = view -> {
            alertDialog.dismiss();
            mPresenter.resendVerifyEmail();
        };

        Utilities.popUpAlertDialog(alertDialog, drawable, title, message, negativeButtonText, positiveButtonText, negativeButtonOnClickListener, positiveButtonOnClickListener);
    }

    private void showPhotoDetail(List<Photo> photos, int position) {
        // Code 2 is the one onActivityResult checks to move the pager to the returned position.
        startActivityForResult(ViewPhotoActivity.makeIntent(getActivity(), photos, position, false), 2);
    }

    private void setUpMenuForUser(Menu menu, boolean isMine) {
        // Report is visible exactly when the request is not the user's own, and edit and delete
        // exactly when it is.
        if(isMine){
            menu.findItem(R.id.action_report).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(true);
            menu.findItem(R.id.action_edit).setVisible(true);
        }else{
            menu.findItem(R.id.action_report).setVisible(true);
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
        }
    }
}
