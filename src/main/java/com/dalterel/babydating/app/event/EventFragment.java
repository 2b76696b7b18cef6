/*
 * Shows one event's detail screen as the view side of a presenter pair. onCreateView creates or
 * reuses an EventPresenter, binds the widgets and attaches a map fragment with gestures turned
 * off. It then asks the presenter for the event, and the presenter fills the screen through
 * updateViews and updateMap. Toolbar actions and the host, contact and join buttons pass through
 * the same guest and verification checks before calling presenter methods. Joining or editing
 * attendance goes through a people-picker dialog and then a confirmation dialog. EventEvent
 * broadcasts on the default EventBus are forwarded to the presenter while the fragment is
 * registered, from onCreate to onDestroy.
 */
package com.dalterel.babydating.app.event;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.internal.ForegroundLinearLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.ImagePagerAdapter;
import com.dalterel.babydating.app.adapters.SelectChildrenRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.edit.EditActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.profile.ProfileActivity;
import com.dalterel.babydating.app.report.ReportActivity;
import com.dalterel.babydating.app.share.ShareActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Participant;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.AgeFormatter;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.StringUtils;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventFragment extends BaseFragment<EventContract.Presenter> implements EventContract.View, OnMapReadyCallback {

    /**
     * The login/register screen is started from the host activity with this code, so its result
     * goes to the activity and never reaches this fragment's onActivityResult.
     */
    private static final int REQUEST_CODE_RESTART = 1;
    /**
     * Request code for the photo viewer. A RESULT_OK reply carries a "position" extra, which
     * onActivityResult applies to the pager.
     */
    private static final int REQUEST_CODE_PHOTO_INDEX = 2;
    /**
     * Request code for the in-app share page. onActivityResult only acts on
     * REQUEST_CODE_PHOTO_INDEX, so this result does nothing here.
     */
    private static final int REQUEST_CODE_SHARE = 22;
    /**
     * Sent with the WRITE_CALENDAR request and matched again in onRequestPermissionsResult to
     * resume adding the event to the calendar.
     */
    private static final int REQUEST_CODE_CALENDAR_PERMISSION = 993;
    /**
     * Passed as the "type" extra to the report, share and edit screens so they treat the id or
     * payload as an event.
     */
    private static final int TYPE_EVENT = 1;
    /**
     * The only EventEvent action this fragment reacts to; broadcasts with any other action are
     * ignored.
     */
    private static final int EVENT_ACTION_UPDATE = 3;
    /**
     * Tag used to look up an already-added guest list fragment, so repeated taps do not stack a
     * second copy.
     */
    private static final String TAG_EVENT_GUEST_LIST = "event_guest_list_fragment";

    private ConstraintLayout mLayoutPhotos;
    private ViewPager mViewPager;
    private LinearLayout mLayoutDots;
    /**
     * Rebuilt each time setViewPager runs with a non-empty photo list.
     */
    private ImagePagerAdapter mImagePagerAdapter;
    private TextView mTextViewName;
    private TextView mTextViewLanguage;
    private TextView mTextViewPrice;
    private TextView mTextViewPeople;
    private TextView mTextViewDatetime;
    private TextView mTextViewVenue;
    private TextView mTextViewAges;
    private TextView mTextViewPrices;
    private TextView mTextViewInterest;
    private ImageView mImageViewInterest;
    private TextView mTextViewAbout;
    private ViewGroup mNotesFrame;
    private TextView mTextViewNotes;
    private TextView mTextViewHostName;
    private CircleImageView mImageViewHostAvatar;
    private TextView mTextViewHostDetail;
    private Button mButtonContact;
    /**
     * Stays null until onMapReady fires; until then updateMap draws nothing.
     */
    private GoogleMap mMap;
    private ForegroundLinearLayout mLayoutGuests;
    private TextView mTextViewPeopleGoing;
    private Button mButtonJoin;
    private Button mButtonGoing;
    /**
     * Kept in a field so a recreated view reuses the same map fragment instead of requesting a new
     * map.
     */
    private SupportMapFragment mMapFragment;

    /**
     * Creates the fragment with an empty arguments bundle; no method in this class reads the
     * arguments.
     */
    public static EventFragment newInstance() {
        Bundle args = new Bundle();

        EventFragment fragment = new EventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in onCreate and unregistering in onDestroy keeps the subscription alive
        // across view recreation, so updates still arrive while the view is torn down.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Presenter
        if (mPresenter == null) {
            // The presenter is created only once per fragment instance. After a view recreation
            // the existing one is kept and only its saved state is reapplied.
            mPresenter = new EventPresenter(this, getActivity());
        }
        // savedInstanceState is null on first creation, so restoreInstanceState must accept null.
        mPresenter.restoreInstanceState(savedInstanceState);

        // View
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        // mToolbar is the field inherited from BaseFragment; it is also used later by updateViews
        // to reach the menu items.
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(null);
        // With the title cleared, the loop gives every TextView child of the toolbar the demibold
        // font from assets. A Typeface is built separately for each such child.
        int count = mToolbar.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        // The photo section as a whole; setViewPager hides it when the event has no photos.
        mLayoutPhotos = view.findViewById(R.id.layout_photos);
        mViewPager = view.findViewById(R.id.view_pager);
        mLayoutDots = view.findViewById(R.id.layout_dots);

        mTextViewName = view.findViewById(R.id.text_view_name);
        mTextViewLanguage = view.findViewById(R.id.text_view_language);
        mTextViewPrice = view.findViewById(R.id.text_view_price);
        mTextViewPeople = view.findViewById(R.id.text_view_people);
        mTextViewDatetime = view.findViewById(R.id.text_view_datetime);
        mTextViewVenue = view.findViewById(R.id.text_view_venue);
        mTextViewAges = view.findViewById(R.id.text_view_ages);
        mTextViewPrices = view.findViewById(R.id.text_view_prices);
        mTextViewInterest = view.findViewById(R.id.text_view_interest);
        mImageViewInterest = view.findViewById(R.id.image_view_interest);
        mTextViewAbout = view.findViewById(R.id.text_view_about);
        mNotesFrame = view.findViewById(R.id.event_notes_frame);
        mTextViewNotes = view.findViewById(R.id.text_view_notes);
        mTextViewHostName = view.findViewById(R.id.text_view_host_name);
        mImageViewHostAvatar = view.findViewById(R.id.image_view_host_avatar);
        mTextViewHostDetail = view.findViewById(R.id.text_view_host_detail);
        mButtonContact = view.findViewById(R.id.btn_contact);
        mLayoutGuests = view.findViewById(R.id.layout_guests);
        mTextViewPeopleGoing = view.findViewById(R.id.text_view_people_going);
        mButtonJoin = view.findViewById(R.id.btn_join);
        mButtonGoing = view.findViewById(R.id.btn_going);

        // The map fragment and its async map request are made only once. onMapReady therefore
        // fires once per map fragment, not once per view.
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            mMapFragment.getMapAsync(this);
        }
        // replace rather than add, so putting the same map fragment back into a recreated view
        // does not leave a duplicate in the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map, mMapFragment)
                .commit();

        // Set Views
        mPresenter.setViews();

        // Loading runs after setViews. The presenter reports results through updateViews and
        // updateMap, both of which hop to the UI thread themselves.
        mPresenter.getEvent();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked because each request asks for a single permission. A
        // denial or an empty result, as when the request is interrupted, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_CODE_CALENDAR_PERMISSION:
                    // Resumes the calendar flow that checkPermission paused while waiting for the
                    // grant.
                    mPresenter.addEventToCalendar();

                    break;
            }//switch
        }//if - has permission
    }//func

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the presenter update starts there
     * whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEvent(EventEvent eventEvent) {
        Event event = eventEvent.event;
        // Only EVENT_ACTION_UPDATE is handled; the switch has no other case.
        switch (eventEvent.action) {
            case EVENT_ACTION_UPDATE:
                mPresenter.update(event);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu exists only from this point on. updateViews is run again so that the bookmark
        // icon and the owner-only items are set even when the event data arrived before the menu.
        inflater.inflate(R.menu.event, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Update Views
        mPresenter.updateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass call, so the method's return value comes
        // from the superclass for all items.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_share:
                mPresenter.share();
                break;
            case R.id.action_bookmark:
                // Gate shared by bookmark, host, contact and join: guests are offered sign-up,
                // users whose isVerified is 0 are offered a resend of the verification email, and
                // only verified users reach the presenter.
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
            case R.id.action_report:
                // Reporting requires sign-in but skips the verification check that bookmarking
                // applies.
                if (MyApplication.getInstance().getIsGuest()) {
                    popUpRegisterDialog();
                } else {
                    mPresenter.report();
                }
                break;
            // Delete asks for confirmation first, while edit goes straight to the presenter.
            case R.id.action_delete:
                popUpDeleteDialog();
                break;
            case R.id.action_edit:
                mPresenter.edit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the photo viewer is acted on. A missing "position" extra defaults to
        // 0, which selects the first photo.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_PHOTO_INDEX:
                        if (data != null) {
                            int index = data.getIntExtra("position", 0);
                            mViewPager.setCurrentItem(index);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // All gestures and the my-location button are disabled, so the map is a fixed preview. The
        // camera and marker are set later in updateMap.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setAllGesturesEnabled(false);

        // Update Map
        mPresenter.onMapReady();
    }

    /**
     * Left empty; all binding of event data happens in updateViews.
     */
    @Override
    public void setViews(Event event) {

    }

    @Override
    public void updateViews(Event event) {
        // The presenter may call this after the fragment has been detached, so both checks guard
        // against a missing activity. runOnUiThread lets it be called from a background thread.
        if (getActivity() != null) {
            if (isAdded()) {
                getActivity().runOnUiThread(() -> {
                    // The menu can still be empty when the data arrives. That case is covered by
                    // the second call from onCreateOptionsMenu.
                    if (mToolbar.getMenu().size() > 0) {
                        // An isBookmark of 1 shows the filled icon; any other value shows the
                        // outline icon.
                        mToolbar.getMenu().findItem(R.id.action_bookmark).setIcon((event.isBookmark == 1) ? R.drawable.ic_bookmark_filled : R.drawable.ic_bookmark);
                        // Owners get delete and edit; everyone else gets report only.
                        if (mPresenter.isMine()) {
                            mToolbar.getMenu().findItem(R.id.action_report).setVisible(false);
                            mToolbar.getMenu().findItem(R.id.action_delete).setVisible(true);
                            mToolbar.getMenu().findItem(R.id.action_edit).setVisible(true);
                        } else {
                            mToolbar.getMenu().findItem(R.id.action_report).setVisible(true);
                            mToolbar.getMenu().findItem(R.id.action_delete).setVisible(false);
                            mToolbar.getMenu().findItem(R.id.action_edit).setVisible(false);
                        }
                    }

                    setViewPager(event.photos);

                    // Builds the interest options from three parallel resource arrays, cut to the
                    // shorter of the text and id arrays. For example, 8 texts and 7 ids give 7
                    // options. An image index missing from its array yields resource id 0.
                    List<Option> interests = new ArrayList<>();
                    TypedArray imgId = getContext().getResources().obtainTypedArray(R.array.option_interest_smaller_images);
                    String[] interestTexts = getContext().getResources().getStringArray(R.array.option_interest_texts);
                    int[] interestIds = getContext().getResources().getIntArray(R.array.option_interest_ids);
                    int icount = Math.min(interestTexts.length, interestIds.length);
                    for (int i = 0; i < icount; i++) {
                        interests.add(new Option(interestIds[i], imgId.getResourceId(i, 0), interestTexts[i]));
                    }
                    // The TypedArray is recycled once the resource ids have been copied into the
                    // options.
                    imgId.recycle();

                    mTextViewName.setText(event.name);
                    // Language, price and district are stored as ids and resolved to display names
                    // by looking them up in the application's option lists.
                    mTextViewLanguage.setText(((Option)Utilities.getObjectById(event.language, MyApplication.getInstance().getLanguageOfSpeakings())).name);
                    mTextViewPrice.setText(((Option)Utilities.getObjectById(event.price, MyApplication.getInstance().getPrices())).name);
                    // A noLimit event shows the fixed no-limit text instead of the people count.
                    mTextViewPeople.setText(event.noLimit ? getString(R.string.event_detail_people_nolimit) : String.valueOf(event.people));
                    mTextViewDatetime.setText(formatDate(event.startDatetime, event.endDatetime));
                    // The venue is the district name, with the street address on a second line
                    // when it is non-empty.
                    String venue = ((Option)Utilities.getObjectById(event.district, MyApplication.getInstance().getDistricts())).name;
                    if (event.address != null && !event.address.isEmpty()) {
                        venue += "\n" + event.address;
                    }
                    mTextViewVenue.setText(venue);
                    mTextViewAges.setText(AgeFormatter.formatAgeGroupList(getContext(), event.ages));
                    // A price of 0 shows the free text; anything else is prefixed with "$". For
                    // example, priceAdult 120 and priceKid 0 give "$120" and the free text in the
                    // two slots of the format string.
                    mTextViewPrices.setText(String.format(getString(R.string.event_detail_prices), event.priceAdult == 0 ? getString(R.string.event_detail_prices_free) : ("$" + event.priceAdult), event.priceKid == 0 ? getString(R.string.event_detail_prices_free) : ("$" + event.priceKid)));
                    // The same local interest list is searched twice, once for the label and once
                    // for the icon.
                    mTextViewInterest.setText(((Option)Utilities.getObjectById(event.interest, interests)).name);
                    mImageViewInterest.setImageDrawable(ContextCompat.getDrawable(getContext(), ((Option)Utilities.getObjectById(event.interest, interests)).drawable));
                    mTextViewAbout.setText(event.about);

                    // The notes block disappears entirely when the notes are null or empty.
                    if (StringUtils.isNullOrEmpty(event.notes)) {
                        mNotesFrame.setVisibility(View.GONE);
                    } else {
                        mNotesFrame.setVisibility(View.VISIBLE);
                        mTextViewNotes.setText(event.notes);
                    }

                    mTextViewHostName.setText(String.format(getString(R.string.event_detail_host_name), event.host.name));
                    // The avatar is loaded only when the host has a non-empty picture URL;
                    // otherwise the view keeps its current drawable.
                    if (event.host.pic != null && !event.host.pic.isEmpty()) {
                        Picasso.with(getContext())
                                .load(event.host.pic)
                                .placeholder(R.drawable.placeholder_profile_pic)
                                .transform(MyTransformation.getInstance())
                                .into(mImageViewHostAvatar);
                    }
                    // The click listeners are reassigned on every update, each one replacing the
                    // previous listener.
                    mImageViewHostAvatar.setOnClickListener(view -> {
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
                    mTextViewHostDetail.setText(event.host.about);

                    // The count is the sum of each participant's getTotal, not the number of
                    // participant entries.
                    mTextViewPeopleGoing.setText(String.format(getString(R.string.event_detail_people_going), getTotal(event.participants)));
                    // Hosts are not offered a contact button on their own events.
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

                    setUpLayoutGuests(mLayoutGuests, event.participants);
                    mLayoutGuests.setOnClickListener(view -> mPresenter.clickGuests());

                    // contains relies on Participant.equals to compare against a Participant built
                    // from the current user's id.
                    boolean joined = event.participants.contains(new Participant(MyApplication.getInstance().getUser_2().id));
                    mButtonJoin.setVisibility(joined ? View.INVISIBLE : View.VISIBLE);
                    mButtonGoing.setVisibility(joined ? View.VISIBLE : View.INVISIBLE);

                    // endDatetime is in seconds, so the current time is divided by 1000 before
                    // comparing. Once an event has ended, both buttons are hidden whatever the
                    // joined state.
                    if (event.endDatetime < (Calendar.getInstance().getTimeInMillis() / 1000)) {
                        mButtonJoin.setVisibility(View.INVISIBLE);
                        mButtonGoing.setVisibility(View.INVISIBLE);
                    }

                    mButtonJoin.setOnClickListener(view -> {
                        if (MyApplication.getInstance().getIsGuest()) {
                            popUpRegisterDialog();
                        } else {
                            if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                                popUpVerifyDialog();
                            } else {
                                // A fresh Participant starts the join path. The confirmation
                                // dialog calls join when userId is 0 and update otherwise.
                                popUpSelectPeopleDialog(new Participant());
                            }
                        }
                    });
                    // Going leaves the choice between changing the headcount and leaving to the
                    // presenter.
                    mButtonGoing.setOnClickListener(view -> mPresenter.editParticipant());
                });
            }
        }
    }

    @Override
    public void updateMap(Event event) {
        if (getActivity() != null) {
            if (isAdded()) {
                getActivity().runOnUiThread(() -> {
                    if (mMap != null) {
                        // Centres on the event's coordinates at zoom 15 and drops the pin there.
                        LatLng center = new LatLng(event.latitude, event.longitude);

                        // Center
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15.0f));

                        // Marker
                        mMap.addMarker(new MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromResource(R.drawable.details_map_pin)));
                    }
                });
            }
        }
    }

    @Override
    public void gotoReportPage(int id) {
        // Go to Report Page
        Intent iReport = new Intent(getContext(), ReportActivity.class);
        // The report screen receives the event type and its id through extras.
        iReport.putExtra("type", TYPE_EVENT);
        iReport.putExtra("id", id);
        startActivity(iReport);
    }

    @Override
    public void popUpShareDialog() {
        // Later only closes the dialog; Share closes it and then starts the presenter's share
        // flow.
        final Dialog alert = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(alert,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                getString(R.string.create_event_share_dialog_title),
                getString(R.string.create_event_share_dialog_message),
                getString(R.string.later),
                getString(R.string.action_share),
                view -> {
                    alert.dismiss();
                },
                view -> {
                    alert.dismiss();

                    mPresenter.share();
                });
    }

    @Override
    public void popUpSelectShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Index 0 shares inside the app and passes the same guest and verification gate as
        // bookmarking; index 1 shares externally without any check.
        builder.setItems(new CharSequence[] {
                getString(R.string.share_within_app),
                getString(R.string.share_outside_app)}, (dialog, which) -> {
            switch (which) {
                case 0: // within app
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
                case 1: // outside app
                mPresenter.shareOutApp();
                break;
            }

            // The dialog is closed after either choice, including when a gate dialog opens in its
            // place.
            dialog.dismiss();
        }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    @Override
    public void share(String url) {
        // Opens the system chooser with the link as plain text and the app name as the subject.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sendIntent, null));
    }

    @Override
    public void gotoSharePage(int id) {
        Intent iShare = new Intent(getActivity(), ShareActivity.class);
        iShare.putExtra("type", TYPE_EVENT);
        iShare.putExtra("id", id);
        // Started for a result with REQUEST_CODE_SHARE, with the event's type and id as extras.
        startActivityForResult(iShare, REQUEST_CODE_SHARE);
    }

    @Override
    public void gotoParentPage(User user) {
        // When the event is the user's own, the profile screen opens and the user argument is not
        // used; otherwise the parent page opens for user.id.
        if (mPresenter.isMine()) {
            Intent iProfile = new Intent(getActivity(), ProfileActivity.class);
            startActivity(iProfile);
        } else {
            Intent iParent = new Intent(getActivity(), ParentActivity.class);
            iParent.putExtra("parent_id", user.id);
            startActivity(iParent);
        }
    }

    @Override
    public void gotoGuestListPage(Event event, List<Participant> participants) {
        // The activity's fragment manager is used, so the guest list replaces this fragment at
        // activity level. The guest list is added, this fragment is hidden and the change is
        // pushed on the back stack, so Back restores this screen.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG_EVENT_GUEST_LIST) == null) {
            EventGuestListFragment eventGuestListFragment = EventGuestListFragment.newInstance();
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.fragment_container, eventGuestListFragment, TAG_EVENT_GUEST_LIST)
                    .hide(this)
                    .addToBackStack(null)
                    .commit();
            // commit only schedules the transaction, so the guest list presenter gets its data
            // before the guest list fragment has built its view.
            new EventGuestListPresenter(eventGuestListFragment, getContext()).initData(event, participants);
        }
    }

    @Override
    public void gotoEditEventPage(Event event) {
        Intent iEdit = new Intent(getActivity(), EditActivity.class);
        iEdit.putExtra("type", TYPE_EVENT);
        // The whole event object travels as an extra, so the edit screen does not need to reload
        // it.
        iEdit.putExtra("event", event);
        startActivity(iEdit);
    }

    @Override
    public void gotoChatPage(String identifier, User user) {
        // Go to Chat Page
        Intent iChat = new Intent(getActivity(), ChatActivity.class);
        // The chat screen receives the conversation identifier and the other user as extras.
        iChat.putExtra("content", identifier);
        iChat.putExtra("other", user);
        startActivity(iChat);
    }

    @Override
    public void destroy() {
        // Closing goes through the activity's back handling on the UI thread, and only while this
        // fragment is still attached.
        if (getActivity() != null) {
            if (isAdded()) {
                getActivity().runOnUiThread(() -> getActivity().onBackPressed());
            }
        }
    }

    @Override
    public void checkPermission() {
        // Runtime permission checks apply from API 23. On older versions the permission is granted
        // at install time, so the calendar step runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.WRITE_CALENDAR};
                requestPermissions(permissions, REQUEST_CODE_CALENDAR_PERMISSION);
            } else {
                mPresenter.addEventToCalendar();
            }
        } else {
            mPresenter.addEventToCalendar();
        }
    }

    @Override
    public void gotoLoginRegisterPage() {
        Intent iLoginRegistration = new Intent(getActivity(), LoginRegisterActivity.class);
        // Started from the activity, so REQUEST_CODE_RESTART comes back to the activity and never
        // to this fragment.
        getActivity().startActivityForResult(iLoginRegistration, REQUEST_CODE_RESTART);
    }

    @Override
    public void popUpCheckEmailDialog(String email) {
        if (getActivity() != null) {
            if (isAdded()) {
                // Built on the UI thread with the email inserted into the message; the single OK
                // button just closes the dialog.
                getActivity().runOnUiThread(() -> {
                    final Dialog alert = new Dialog(getContext(), R.style.MyDialogTheme);
                    Utilities.popUpAlertDialog(alert,
                            ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                            getString(R.string.register_dialog_title),
                            String.format(getString(R.string.register_dialog_message), email),
                            getString(R.string.ok),
                            view -> alert.dismiss());
                });
            }
        }
    }

    @Override
    public void gotoCalendarPage(Event event) {
        // Opens the system calendar editor prefilled with the event. Times stored in seconds are
        // turned into milliseconds, so 1,700,000,000 becomes 1,700,000,000,000, and the device's
        // default time zone is attached.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, event.name);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.venue);
        intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startDatetime * 1000L);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endDatetime * 1000L);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.about);
        getActivity().startActivity(intent);
    }

    @Override
    public void popUpSelectEditDialog(Participant oldParticipant) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(new String[]{
                getString(R.string.event_detail_edit_amount),
                getString(R.string.event_detail_not_going)
        }, (DialogInterface dialog, int which) -> {
            switch (which) {
                case 0: // edit amount
                    popUpSelectPeopleDialog(oldParticipant);
                    break;
                case 1: // not going
                    mPresenter.removeParticipant();
                    break;
            }
            dialog.dismiss();
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
        }).create().show();
    }

    /**
     * The dots are cleared on every call, so a new photo list never leaves stale dots behind. No
     * photos hides the whole section; a single photo shows no dots.
     */
    private void setViewPager(List<Photo> images) {
        mLayoutDots.removeAllViews();

        if (images.isEmpty()) {
            mLayoutPhotos.setVisibility(View.GONE);
        } else {
            mLayoutPhotos.setVisibility(View.VISIBLE);

            // Set Indicator Dots
            int imgCount = images.size();
            // One dot per photo, with the first marked active. For example, 3 photos give 3 dots,
            // and selecting page 2 later moves the active state to the third dot.
            if (imgCount > 1) {
                int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.smallest_padding);
                int paddingVertical = getResources().getDimensionPixelSize(R.dimen.smallest_padding);
                for (int i = 0; i < imgCount; i++) {
                    // Dots
                    ImageView img = new ImageView(getContext());
                    img.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, 0);
                    img.setImageDrawable(ContextCompat.getDrawable(getActivity(), (i == 0) ? R.drawable.details_rotating_dot_active : R.drawable.details_rotating_dot_inactive));

                    mLayoutDots.addView(img);
                }
            }

            // Initialize Adapter
            mImagePagerAdapter = new ImagePagerAdapter(getContext(), images, ImageView.ScaleType.CENTER_CROP);
            mImagePagerAdapter.setPhotoSelectionListener(position -> showPhotoDetail(images, position));
            mViewPager.setAdapter(mImagePagerAdapter);
            // Old listeners are cleared before adding the new one, so repeated updates do not pile
            // up dot handlers.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setSelectedDot(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Marks only the dot at position as active. With a single photo there are no dots, so the loop
     * does nothing.
     */
    private void setSelectedDot(int position) {
        for (int i = 0; i < mLayoutDots.getChildCount(); i++) {
            ImageView dot = (ImageView) mLayoutDots.getChildAt(i);
            dot.setImageDrawable(ContextCompat.getDrawable(getActivity(), (i == position) ? R.drawable.details_rotating_dot_active : R.drawable.details_rotating_dot_inactive));
        }
    }

    /**
     * Started for a result so the photo the user ends on in the viewer can be shown in this pager
     * afterwards.
     */
    private void showPhotoDetail(List<Photo> images, int position) {
        Intent iPhotos = ViewPhotoActivity.makeIntent(getActivity(), images, position, false);
        startActivityForResult(iPhotos, REQUEST_CODE_PHOTO_INDEX);
    }

    /**
     * Turns two second-based timestamps into two lines: both dates joined by " - ", then both
     * short times joined by " - ". Even when both fall on the same day, the date appears twice.
     */
    private String formatDate(long startTime, long endTime) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(startTime * 1000);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(endTime * 1000);

        String calendar1 = DateUtils.formatDateTime(getContext(), c1.getTimeInMillis(), (DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        String calendar2 = DateUtils.formatDateTime(getContext(), c2.getTimeInMillis(), (DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

        String date = calendar1 + " - " + calendar2;

        String min1 = DateFormat.getTimeInstance(DateFormat.SHORT).format(c1.getTime());
        String min2 = DateFormat.getTimeInstance(DateFormat.SHORT).format(c2.getTime());

        String time = min1 + " - " + min2;

        return date + "\n" + time;
    }

    private void setUpLayoutGuests(ForegroundLinearLayout layoutGuests, List<Participant> guests) {
        layoutGuests.removeAllViews();
        // At most 5 avatars are shown. For example, 8 participants give 5 avatars, while the going
        // count still includes everyone.
        int counter = 5;
        int iMax = Math.min(guests.size(), counter);
        for (int i = 0; i < iMax; i++) {
            Participant participant = guests.get(i);

            CircleImageView guestAvatar = new CircleImageView(getContext());
            int avatarSize = getActivity().getResources().getDimensionPixelSize(R.dimen.event_detail_user_avatar_size);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            guestAvatar.setLayoutParams(layoutParams);
            guestAvatar.setBorderWidth(2);
            guestAvatar.setBorderColor(ContextCompat.getColor(getContext(), R.color.colorBorderGuest));
            // Guests without a picture URL get the placeholder directly instead of an image
            // request.
            if (participant.user.pic != null && !participant.user.pic.isEmpty()) {
                Picasso.with(getContext())
                        .load(participant.user.pic)
                        .placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance())
                        .into(guestAvatar);
            } else {
                guestAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic));
            }

            layoutGuests.addView(guestAvatar);
        }
    }

    /**
     * Opens a full-screen picker for adults, children and infants, prefilled from oldParticipant.
     * An empty Participant means a new join, while an existing one means editing its headcount.
     * Confirm hands the counts to popUpConfirmDialog.
     */
    private void popUpSelectPeopleDialog(Participant oldParticipant) {
        // Dialog Select People
        final Dialog dialog = new Dialog(getContext(), R.style.MyFullDialogTheme);
        dialog.setContentView(R.layout.dialog_select_people);

        ImageButton imgBtnClose = dialog.findViewById(R.id.btn_close);
        ImageButton imgBtnAdultsMinus = dialog.findViewById(R.id.btn_adults_minus);
        EditText editTextAdults = dialog.findViewById(R.id.edit_text_adults);
        ImageButton imgBtnAdultsAdd = dialog.findViewById(R.id.btn_adults_add);
        ImageButton imgBtnChildrenMinus = dialog.findViewById(R.id.btn_children_minus);
        EditText editTextChildren = dialog.findViewById(R.id.edit_text_children);
        ImageButton imgBtnChildrenAdd = dialog.findViewById(R.id.btn_children_add);
        ImageButton imgBtnInfantsMinus = dialog.findViewById(R.id.btn_infants_minus);
        EditText editTextInfants = dialog.findViewById(R.id.edit_text_infants);
        ImageButton imgBtnInfantsAdd = dialog.findViewById(R.id.btn_infants_add);
        Button buttonConfirm = dialog.findViewById(R.id.btn_confirm);
        LinearLayout layoutRecyclerView = dialog.findViewById(R.id.layout_recycler_view);
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);

        List<Integer> ages = new ArrayList<>();
        // The ages are copied into a new list, so the participant's own list is left untouched
        // while the dialog edits it.
        ages.addAll(oldParticipant.children);
        SelectChildrenRecyclerViewAdapter adapter = new SelectChildrenRecyclerViewAdapter(getContext(), ages);

        // Set RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
        // Keeps the per-child list visible only while it holds at least one entry, updating on
        // every insert and remove.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                layoutRecyclerView.setVisibility((adapter.getItemCount() == 0) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);

                layoutRecyclerView.setVisibility((adapter.getItemCount() == 0) ? View.GONE : View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
        // Sets the starting visibility, since the observer only reacts to later changes.
        layoutRecyclerView.setVisibility((adapter.getItemCount() == 0) ? View.GONE : View.VISIBLE);

        // Set Onclick Listeners
        imgBtnClose.setOnClickListener(view -> {
            dialog.dismiss();
        });
        // The minus and plus buttons only rewrite the count text; the text watchers then enable or
        // disable the minus button.
        imgBtnAdultsMinus.setOnClickListener(view -> {
            int adults = Integer.valueOf(editTextAdults.getText().toString()) - 1;
            editTextAdults.setText(String.valueOf(adults));
        });
        editTextAdults.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int adults = Integer.valueOf(editTextAdults.getText().toString());
                // Adults cannot drop below 1 through the minus button, because it is disabled at
                // 1.
                imgBtnAdultsMinus.setEnabled(adults > 1);
            }
        });
        imgBtnAdultsAdd.setOnClickListener(view -> {
            int adults = Integer.valueOf(editTextAdults.getText().toString()) + 1;
            editTextAdults.setText(String.valueOf(adults));
        });
        // Removing a child also drops the last entry from the ages list, so the text count and the
        // list stay the same length.
        imgBtnChildrenMinus.setOnClickListener(view -> {
            int children = Integer.valueOf(editTextChildren.getText().toString()) - 1;
            editTextChildren.setText(String.valueOf(children));

            int removePosition = ages.size() - 1;
            ages.remove(removePosition);
            adapter.notifyItemRemoved(removePosition);
        });
        editTextChildren.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int children = Integer.valueOf(editTextChildren.getText().toString());
                // Children and infants can reach 0, so their minus buttons switch off only at 0.
                imgBtnChildrenMinus.setEnabled(children > 0);
            }
        });
        imgBtnChildrenAdd.setOnClickListener(view -> {
            int children = Integer.valueOf(editTextChildren.getText().toString()) + 1;
            editTextChildren.setText(String.valueOf(children));

            int insertPosition = ages.size();
            // Each added child appends the value 2 to the end of ages and notifies the adapter of
            // that single insert.
            ages.add(insertPosition, 2);
            adapter.notifyItemInserted(insertPosition);
        });
        imgBtnInfantsMinus.setOnClickListener(view -> {
            int infants = Integer.valueOf(editTextInfants.getText().toString()) - 1;
            editTextInfants.setText(String.valueOf(infants));
        });
        editTextInfants.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int infants = Integer.valueOf(editTextInfants.getText().toString());
                imgBtnInfantsMinus.setEnabled(infants > 0);
            }
        });
        imgBtnInfantsAdd.setOnClickListener(view -> {
            int infants = Integer.valueOf(editTextInfants.getText().toString()) + 1;
            editTextInfants.setText(String.valueOf(infants));
        });
        // Adults and infants are read from the text fields, while children are passed as the ages
        // list itself.
        buttonConfirm.setOnClickListener(view -> {
            int adults = Integer.valueOf(editTextAdults.getText().toString());
            int infants = Integer.valueOf(editTextInfants.getText().toString());
            popUpConfirmDialog(oldParticipant, adults, ages, infants, dialog);
        });

        // Set Text
        editTextAdults.setText(String.valueOf(oldParticipant.adults));
        editTextChildren.setText(String.valueOf(oldParticipant.children.size()));
        editTextInfants.setText(String.valueOf(oldParticipant.infants));

        // Dialog config
        dialog.setCanceledOnTouchOutside(false);

        // Show Dialog
        dialog.show();
    }

    /**
     * Lists only the non-zero groups, each on its own line, so the message starts with a newline.
     * For example, 2 adults, one child and no infants give an adults line and a children line.
     */
    private void popUpConfirmDialog(Participant oldParticipant, int adults, List<Integer> ages, int infants, Dialog parentDialog) {
        final Dialog alert = new Dialog(getContext(), R.style.MyDialogTheme);

        String message = "";
        if (adults > 0) {
            message += "\n" + getString(R.string.event_detail_adults) + " x " + adults;
        }
        if (ages.size() > 0) {
            message += "\n" + getString(R.string.event_detail_children) + " x " + ages.size();
        }
        if (infants > 0) {
            message += "\n" + getString(R.string.event_detail_infants) + " x " + infants;
        }

        Utilities.popUpAlertDialog(alert,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning),
                getString(R.string.event_detail_confirm_dialog_title),
                message,
                getString(R.string.cancel),
                getString(R.string.confirm),
                view -> alert.dismiss(),
                view -> {
                    // Confirm closes both this dialog and the picker, then joins when userId is 0
                    // or updates that user's entry otherwise.
                    alert.dismiss();
                    parentDialog.dismiss();

                    if (oldParticipant.userId == 0) {
                        mPresenter.join(adults, ages, infants);
                    } else {
                        mPresenter.update(oldParticipant.userId, adults, ages, infants);
                    }
                });
    }

    /**
     * Cancel only closes the dialog; the delete action closes it and asks the presenter to delete
     * the event.
     */
    private void popUpDeleteDialog() {
        final Dialog alert = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(alert,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning),
                getString(R.string.delete_event_dialog_title),
                getString(R.string.delete_event_dialog_message),
                getString(R.string.cancel),
                getString(R.string.action_delete),
                view -> {
                    alert.dismiss();
                },
                view -> {
                    alert.dismiss();

                    mPresenter.delete();
                });
    }

    /**
     * Later closes the dialog; sign up closes it and starts the presenter's registration flow.
     */
    private void popUpRegisterDialog() {
        final Dialog alert = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(alert,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                getString(R.string.map_register_dialog_title),
                getString(R.string.map_register_dialog_message),
                getString(R.string.later),
                getString(R.string.sign_up),
                view -> {
                    alert.dismiss();
                },
                view -> {
                    alert.dismiss();

                    mPresenter.clickRegister();
                });
    }

    /**
     * OK closes the dialog; the resend action closes it and asks the presenter to resend the
     * verification email.
     */
    private void popUpVerifyDialog() {
        final Dialog alert = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(alert,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                getString(R.string.map_verify_dialog_title),
                getString(R.string.map_verify_dialog_message),
                getString(R.string.ok),
                getString(R.string.action_resend_email),
                view -> {
                    alert.dismiss();
                },
                view -> {
                    alert.dismiss();

                    mPresenter.resendVerifyEmail();
                });
    }

    /**
     * Sums getTotal over all participants; an empty list gives 0.
     */
    private int getTotal(List<Participant> participants) {
        int total = 0;
        for (Participant participant : participants) {
            total += participant.getTotal();
        }
        return total;
    }
}//class
