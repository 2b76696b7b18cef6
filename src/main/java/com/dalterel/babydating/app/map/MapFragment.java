/*
 * Shows a map of parents and events as two marker clusters, with a sliding panel whose single
 * RecyclerView swaps adapters among requests, parents and events as the user moves across three
 * tabs. As the view side of a presenter pair, it forwards taps, tab changes, EventBus messages and
 * activity results to MapPresenter, which calls back through setViews, updateViews, updateMap and
 * the update*RecyclerView methods; most callbacks hop to the UI thread and check isAdded first.
 * Presenter state passes between view instances through localInstanceState. Fused location updates
 * start once the map is ready and permission is granted.
 */
package com.dalterel.babydating.app.map;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.clustering.ClusterManager;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.MapEventRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.MapParentRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.MapRequestRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.filter.FilterActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.place.PlaceActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.app.search.SearchActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.events.MapEvent;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.events.UserEvent;
import com.dalterel.babydating.models.AutoCompletePlace;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.EventClusterRenderer;
import com.dalterel.babydating.utils.ParentClusterRenderer;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Map Fragment
 */
public class MapFragment extends BaseFragment<MapContract.Presenter> implements MapContract.View, OnMapReadyCallback {

    // ViewGroup
    private TabLayout mTabLayout;
    /**
     * Set INVISIBLE on the all tab and VISIBLE on the parents and events tabs by updateFilter, so
     * the space it takes stays reserved in both cases.
     */
    private Button mButtonFilter;
    private FloatingActionButton mButtonCurrent;
    /**
     * Banners shown by rule: mLayoutRegister for guests, mLayoutVerify when isVerified is 0,
     * mLayoutEditProfile only for a verified non-guest whose address is null or empty, and
     * mLayoutEmpty when the selected tab's lists are empty.
     */
    private LinearLayout mLayoutRegister, mLayoutEditProfile, mLayoutFilter, mLayoutVerify, mLayoutRecyclerView, mLayoutEmpty;
    /**
     * Its height is kept equal to the panel's collapsed height in updateViews, and is 0 when the
     * selected tab's list is empty.
     */
    private View mViewInset;

    // View
    private TextView mTextViewRegister, mTextViewBadge, mTextViewEditProfile;
    /**
     * Label and background of the panel header, switched per tab by updatePanel together with
     * mImageViewPanel.
     */
    private TextView mTextViewPanel;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private ImageView mImageViewPanel;
    private TextView mTextViewVerify;

    // RecyclerView
    private RecyclerView mRecyclerView;
    /**
     * Each adapter is built once, in the first setViews call, over the lists passed then; later
     * setViews calls ignore the lists they get and only notify, so the adapters keep showing the
     * lists from the first call.
     */
    private MapRequestRecyclerViewAdapter mAdapterRequest;
    private MapParentRecyclerViewAdapter mAdapterParent;
    private MapEventRecyclerViewAdapter mAdapterEvent;

    // Map
    private GoogleMap mMap;
    /**
     * Kept across view recreation, so getMapAsync runs only for the first view and the same map is
     * reattached to each new container.
     */
    private SupportMapFragment mMapFragment;
    /**
     * One manager per marker type, each with its own renderer, created in onMapReady against that
     * map and refilled by the updateMap methods.
     */
    private ClusterManager<User> mParentClusterManager;
    private ClusterManager<Event> mEventClusterManager;
    /**
     * Single slot holding the camera position at the last re-cluster; onMapReady resets it to a
     * null slot so the first idle after the map appears always re-clusters.
     */
    private CameraPosition[] mPreviousCameraPosition;
    /**
     * Carries presenter state from onDestroyView to the next onCreateView of the same instance;
     * onCreateView prefers it over savedInstanceState and clears it once applied.
     */
    private Bundle localInstanceState;
    /**
     * Marker for the user's own position; non-null means it is on the map, which
     * addSelfMarkerIfAvailable checks so it never adds a second one.
     */
    private Marker selfMarker;

    // Google API
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * The live callback is kept so it can be removed before a new one is registered and again in
     * onDestroy.
     */
    private LocationCallback mLocationCallback;
    /**
     * Set true in every onCreateView; the first location result after that places the self marker
     * and moves the camera, while later results only update the presenter.
     */
    private boolean mIsFirst;

    /**
     * Arguments are an empty bundle; the fragment reads nothing from it.
     */
    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy rather than the view's lifetime, so the
        // subscriber methods below can also be called between onDestroyView and the next
        // onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is made once per fragment instance and survives view recreation, so its
        // lists and filters outlive any single view.
        if (mPresenter == null) {
            mPresenter = new MapPresenter(this, getActivity());
        }
        // A system-saved bundle is adopted only when no local bundle is pending; when both exist,
        // the one filled in onDestroyView wins.
        if (savedInstanceState != null && localInstanceState == null) {
            localInstanceState = savedInstanceState;
        }
        if (localInstanceState != null) {
            mPresenter.restoreInstanceState(localInstanceState);
        }
        // Cleared after restore so the same state is not applied twice; onDestroyView creates a
        // fresh bundle when it finds none.
        localInstanceState = null;
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.app_name));
        // Runs after setTitle so the title TextView exists among the toolbar's children; every
        // TextView child gets the demibold font loaded from assets.
        int childCount = mToolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        mTabLayout = view.findViewById(R.id.tabs);
        mLayoutEmpty = view.findViewById(R.id.layout_empty);
        mLayoutRegister = view.findViewById(R.id.layout_register);
        mTextViewRegister = view.findViewById(R.id.text_view_register);
        mLayoutVerify = view.findViewById(R.id.layout_verify);
        mTextViewVerify = view.findViewById(R.id.text_view_verify);
        mLayoutEditProfile = view.findViewById(R.id.layout_edit_profile);
        mTextViewEditProfile = view.findViewById(R.id.text_view_edit_profile);
        mSlidingUpPanelLayout = view.findViewById(R.id.sliding_up_panel_layout);
        mLayoutRecyclerView = view.findViewById(R.id.layout_recycler_view);
        mImageViewPanel = view.findViewById(R.id.image_view_panel);
        mTextViewPanel = view.findViewById(R.id.text_view_panel);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mButtonFilter = view.findViewById(R.id.button_filter);
        mLayoutFilter = view.findViewById(R.id.layout_filter);
        mTextViewBadge = view.findViewById(R.id.text_view_badge);
        mButtonCurrent = view.findViewById(R.id.btn_current);
        mViewInset = view.findViewById(R.id.view_inset);

        // Each new view gets its own one-time camera move to the first location fix.
        mIsFirst = true;

        // getMapAsync is called only when the map fragment is first made, so onMapReady normally
        // runs once per fragment instance; replace below still puts the kept map fragment into
        // each new container.
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            mMapFragment.getMapAsync(this);
        }
        getChildFragmentManager().beginTransaction().replace(R.id.map, mMapFragment).commit();
        // Called last, after every view field above is bound, since the presenter's response fills
        // those views.
        mPresenter.setViews();
        return view;
    }

    /**
     * Request codes 995 and 994 are the fine and coarse location requests sent from initLocation;
     * each asks for a single permission, so only grantResults[0] is checked.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 995:
                    // Calling initLocation again moves on to the next check: after fine is granted
                    // it asks for coarse if missing, otherwise it starts the client. A denial
                    // leaves location off with no further prompt.
                    initLocation();
                    break;
                case 994:
                    initLocation();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Normally null here because onCreateView cleared it, so a new bundle is made and the
        // presenter writes into it.
        if (localInstanceState == null) {
            localInstanceState = new Bundle();
        }
        mPresenter.saveInstanceState(localInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops fused updates so the callback no longer feeds this fragment's presenter after it
        // is destroyed.
        if (mFusedLocationProviderClient != null && mLocationCallback != null) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Only ACTION_UPDATE is handled: banners are recomputed, the presenter gets the new user and
     * that user's coordinates, and the self marker and camera follow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        User user = event.user;
        switch (event.action) {
            case Constants.ACTION_UPDATE:
                mLayoutRegister.setVisibility(MyApplication.getInstance().getIsGuest() ? View.VISIBLE : View.GONE);
                mLayoutVerify.setVisibility(MyApplication.getInstance().getUser_2().isVerified == 0 ? View.VISIBLE : View.GONE);
                // Edit-profile banner appears only for a verified non-guest whose address is null
                // or empty; a guest, an unverified user or any non-empty address hides it.
                if (MyApplication.getInstance().getIsGuest() || MyApplication.getInstance().getUser_2().isVerified == 0 || (MyApplication.getInstance().getUser_2().address != null && !MyApplication.getInstance().getUser_2().address.isEmpty())) {
                    mLayoutEditProfile.setVisibility(View.GONE);
                } else {
                    mLayoutEditProfile.setVisibility(View.VISIBLE);
                }
                mPresenter.updateUser(user);
                // updateLocation takes longitude first, then latitude.
                mPresenter.updateLocation(user.longitude, user.latitude);
                // The old marker must go first, because addSelfMarkerIfAvailable does nothing
                // while selfMarker is non-null.
                removeSelfMarker();
                addSelfMarkerIfAvailable();
                moveToLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Maps EventBus actions on events to presenter calls; any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEvent(EventEvent event) {
        Event e = event.event;
        switch (event.action) {
            case Constants.ACTION_ADD:
                mPresenter.addEvent(e);
                break;
            case Constants.ACTION_DELETE:
                mPresenter.deleteEvent(e);
                break;
            case Constants.ACTION_UPDATE:
                mPresenter.updateEvent(e);
                break;
            default:
                break;
        }
    }

    /**
     * The event's content is not read; it triggers a reload for the selected tab, only once the
     * map exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapEvent(MapEvent event) {
        if (mMap != null) {
            mPresenter.refreshData(mTabLayout.getSelectedTabPosition());
        }
    }

    /**
     * Same action mapping as onEventEvent, applied to requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestEvent(RequestEvent event) {
        Request request = event.request;
        switch (event.action) {
            case Constants.ACTION_ADD:
                mPresenter.addRequest(request);
                break;
            case Constants.ACTION_DELETE:
                mPresenter.deleteRequest(request);
                break;
            case Constants.ACTION_UPDATE:
                mPresenter.updateRequest(request);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; codes 4 and 6 come from gotoFilterPage and 15 from
        // gotoAddressPage, while 10, 11, 12 and any other code fall to default.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    if (data != null) {
                        // Example: the event filter screen returns OK with a "filter" extra, the
                        // presenter stores it, then events are reloaded with it.
                        FilterEvent filter = data.getParcelableExtra("filter");
                        mPresenter.updateFilterEvent(filter);
                        mPresenter.getEvents();
                    }
                    break;
                case 6:
                    if (data != null) {
                        FilterParent filter = data.getParcelableExtra("filter");
                        mPresenter.updateFilterParent(filter);
                        mPresenter.getParents();
                    }
                    break;
                case 15:
                    if (data != null) {
                        AutoCompletePlace place = data.getParcelableExtra("auto_complete_place");
                        String address = place.primaryText;
                        double longitude = place.longitude;
                        double latitude = place.latitude;
                        // updateAddress takes latitude before longitude, the reverse of
                        // updateLocation.
                        mPresenter.updateAddress(address, latitude, longitude);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While not hidden, per mIsHidden, the menu is cleared before inflating so only this
        // fragment's items show; when hidden, the menu is left untouched.
        if (!mIsHidden) {
            menu.clear();
            inflater.inflate(R.menu.map, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens SearchActivity, and the item is still passed to super, whose result is
        // returned.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(final GoogleMap mMap) {
        // The parameter shares the field's name, so mMap inside the lambdas below is this
        // parameter, the same object as the field.
        this.mMap = mMap;
        this.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The built-in my-location button is off; mButtonCurrent moves the camera to the
        // presenter's location instead.
        this.mMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.mMap.getUiSettings().setMapToolbarEnabled(false);

        // Zoom to HK
        LatLng hkLatLng = new LatLng(22.298785, 114.1721535);
        // Fixed start at zoom 15, shown until moveToLocation has a location to animate to.
        this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hkLatLng, 15.0f));

        // Created only if absent, so a second onMapReady keeps the managers and their renderers.
        if (mEventClusterManager == null) {
            mEventClusterManager = new ClusterManager<>(getContext(), this.mMap);
            mEventClusterManager.setRenderer(new EventClusterRenderer(getContext(), this.mMap, mEventClusterManager));
        }
        if (mParentClusterManager == null) {
            mParentClusterManager = new ClusterManager<>(getContext(), this.mMap);
            mParentClusterManager.setRenderer(new ParentClusterRenderer(getContext(), this.mMap, mParentClusterManager));
        }
        // Reset on each map ready so the first idle camera is compared against null and always
        // triggers a reload and re-cluster.
        mPreviousCameraPosition = new CameraPosition[] { null };
        // Only re-cluster when the zoom level changes
        this.mMap.setOnCameraIdleListener(() -> {
            CameraPosition position = mMap.getCameraPosition();
            // Example: zooming from 15 to 14 sends the new center to the presenter and
            // re-clusters; panning at 14 afterwards does neither, since the zoom is unchanged.
            if (mPreviousCameraPosition[0] == null || mPreviousCameraPosition[0].zoom != position.zoom) {
                // Recorded before the work below, so a later idle at the same zoom is skipped.
                mPreviousCameraPosition[0] = mMap.getCameraPosition();
                mPresenter.updateLocation(position.target.longitude, position.target.latitude);
                mEventClusterManager.cluster();
                mParentClusterManager.cluster();
            }
        });
        // The marker's tag decides the action: a User opens the parent page only for a verified
        // non-guest, otherwise a register or verify dialog; an Event opens its event page.
        // Returning true consumes the click, so the map's default marker behavior does not run.
        this.mMap.setOnMarkerClickListener(marker -> {
            Object object = marker.getTag();
            if (object instanceof User) {
                if (MyApplication.getInstance().getIsGuest()) {
                    popUpRegisterDialog();
                } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                    popUpVerifyDialog();
                } else {
                    User parent = (User) object;
                    gotoParentPage(parent);
                }
            }
            if (object instanceof Event) {
                Event event = (Event) object;
                gotoEventPage(event.id);
            }
            return true;
        });
        // getInfoWindow returns an empty View, so any info window the map shows is blank and
        // getInfoContents is not used.
        this.mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return new View(getContext());
            }
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // Uses whatever location the presenter already holds; both calls do nothing if it has none
        // yet.
        addSelfMarkerIfAvailable();
        moveToLocation();

        // Data is requested only after the cluster managers exist, since the updateMap callbacks
        // that follow fill them.
        mPresenter.getData();

        // Location updates start once the map can show them.
        initLocation();
    }

    @Override
    public void setViews(List<Request> requests, List<User> parents, List<Event> events) {
        // RecyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A divider decoration is added on each call.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));

        if (mAdapterRequest == null) {
            // Request taps go straight to the presenter with no guest or verification check.
            mAdapterRequest = new MapRequestRecyclerViewAdapter(getContext(), requests, position -> mPresenter.clickRequest(position));
        } else {
            mAdapterRequest.notifyDataSetChanged();
        }
        if (mAdapterParent == null) {
            // Parent taps and "hi" taps use the same guard as parent markers: guest gets the
            // register dialog, unverified gets the verify dialog, otherwise the presenter handles
            // the position.
            mAdapterParent = new MapParentRecyclerViewAdapter(getContext(), parents, new MapParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                        popUpVerifyDialog();
                    } else {
                        mPresenter.clickParent(position);
                    }
                }

                @Override
                public void onClickHi(int position) {
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                        popUpVerifyDialog();
                    } else {
                        mPresenter.clickHiParent(position);
                    }
                }
            });
        } else {
            mAdapterParent.notifyDataSetChanged();
        }
        if (mAdapterEvent == null) {
            // Event taps go straight to the presenter, like request taps.
            mAdapterEvent = new MapEventRecyclerViewAdapter(getContext(), events, position -> mPresenter.clickEvent(position));
        } else {
            mAdapterEvent.notifyDataSetChanged();
        }
        // Request list first, matching the all tab, which becomes selected when the first tab is
        // added.
        mRecyclerView.setAdapter(mAdapterRequest);

        // TabLayout
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(createTab(null, getString(R.string.map_tab_all))));
        // Tab positions 0, 1 and 2 follow this order of adding, and every switch below relies on
        // it; the all tab passes no icon, so createTab hides the image.
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(createTab(ContextCompat.getDrawable(getContext(), R.drawable.ic_map_tab_parents), getString(R.string.map_tab_parents))));
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(createTab(ContextCompat.getDrawable(getContext(), R.drawable.ic_map_tab_events), getString(R.string.map_tab_events))));

        // Set margin of tabs
        int tabCount = mTabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            // Tab views sit inside the TabLayout's first child, its tab strip, so each one is
            // reached there by index.
            View view = ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            view.requestLayout();
        }
        // Set tab mode of tabs
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Width is in pixels: a 720 px screen gets scrollable tabs, a 1080 px screen fixed ones.
        mTabLayout.setTabMode(width <= 960 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // Added after the tabs, so the automatic selection of the first tab fires nothing; filter
        // controls for tab 0 are set by hand below.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Order per selection: panel look, filter button visibility, presenter filter,
                // panel collapse, then a reload for that tab only.
                updatePanel(position);
                updateFilter(position);
                mPresenter.updateFilter(position);
                switch (position) {
                    case 0:
                        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        mPresenter.getData();
                        break;
                    case 1:
                        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        mPresenter.getParents();
                        break;
                    case 2:
                        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        mPresenter.getEvents();
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Hidden until updateViews decides emptiness from the loaded lists.
        mLayoutEmpty.setVisibility(View.GONE);
        mLayoutRegister.setVisibility(MyApplication.getInstance().getIsGuest() ? View.VISIBLE : View.GONE);
        mTextViewRegister.setOnClickListener(v -> popUpRegisterDialog());
        mLayoutVerify.setVisibility(MyApplication.getInstance().getUser_2().isVerified == 0 ? View.VISIBLE : View.GONE);
        mTextViewVerify.setOnClickListener(v -> mPresenter.resendVerifyEmail());
        // Edit Profile
        if (MyApplication.getInstance().getIsGuest() || MyApplication.getInstance().getUser_2().isVerified == 0 || (MyApplication.getInstance().getUser_2().address != null && !MyApplication.getInstance().getUser_2().address.isEmpty())) {
            mLayoutEditProfile.setVisibility(View.GONE);
        } else {
            mLayoutEditProfile.setVisibility(View.VISIBLE);
        }
        // Edit-profile banner opens the presenter's address edit, which can lead to
        // gotoAddressPage and a result with code 15.
        mTextViewEditProfile.setOnClickListener(v -> mPresenter.editAddress());
        // Filter
        mButtonFilter.setVisibility(View.INVISIBLE);
        mLayoutFilter.setVisibility(View.INVISIBLE);
        // The filter button sends the selected tab to the presenter, which picks the filter kind;
        // the resulting filter page is opened by gotoFilterPage.
        mButtonFilter.setOnClickListener(v -> mPresenter.clickFilter(mTabLayout.getSelectedTabPosition()));
        // Move to current location
        mButtonCurrent.setOnClickListener(v -> {
            Location location = mPresenter.getLocation();
            if (mMap != null && location != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15.0f);
                mMap.animateCamera(cameraUpdate);
            }
        });
    }

    @Override
    public void updateViews(List<Request> requests, List<User> parents, List<Event> events) {
        // Skipped when the fragment is detached; otherwise the work runs on the UI thread, since
        // the presenter may call from elsewhere.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                int selectedTab = mTabLayout.getSelectedTabPosition();
                switch (selectedTab) {
                    case 0:
                        // The all tab counts as empty only when requests, parents and events are
                        // all empty.
                        mLayoutEmpty.setVisibility(requests.isEmpty() && parents.isEmpty() && events.isEmpty() ? View.VISIBLE : View.GONE);
                        break;
                    case 1:
                        mLayoutEmpty.setVisibility(parents.isEmpty() ? View.VISIBLE : View.GONE);
                        break;
                    case 2:
                        mLayoutEmpty.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
                        break;
                    default:
                        break;
                }
                mLayoutRegister.setVisibility(MyApplication.getInstance().getIsGuest() ? View.VISIBLE : View.GONE);
                mLayoutVerify.setVisibility(MyApplication.getInstance().getUser_2().isVerified == 0 ? View.VISIBLE : View.GONE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLayoutRecyclerView.getLayoutParams();
                // Guests get a different top margin, since the register banner is shown for them.
                layoutParams.topMargin = getResources().getDimensionPixelSize(MyApplication.getInstance().getIsGuest() ? R.dimen.map_panel_guest_top_margin : R.dimen.map_panel_top_margin);
                mLayoutRecyclerView.setLayoutParams(layoutParams);

                int panelHeight = getResources().getDimensionPixelSize(R.dimen.map_panel_height);
                RelativeLayout.LayoutParams inset = (RelativeLayout.LayoutParams) mViewInset.getLayoutParams();
                // On the all tab the panel depends only on requests. Example: tab 0 with 3 parents
                // and no requests hides the empty view but sets panel and inset height to 0.
                switch (mTabLayout.getSelectedTabPosition()) {
                    case 0:
                        mSlidingUpPanelLayout.setPanelHeight(requests.isEmpty() ? 0 : panelHeight);
                        inset.height = requests.isEmpty() ? 0 : panelHeight;
                        mViewInset.setLayoutParams(inset);
                        break;
                    case 1:
                        mSlidingUpPanelLayout.setPanelHeight(parents.isEmpty() ? 0 : panelHeight);
                        inset.height = parents.isEmpty() ? 0 : panelHeight;
                        mViewInset.setLayoutParams(inset);
                        break;
                    case 2:
                        mSlidingUpPanelLayout.setPanelHeight(events.isEmpty() ? 0 : panelHeight);
                        inset.height = events.isEmpty() ? 0 : panelHeight;
                        mViewInset.setLayoutParams(inset);
                        break;
                    default:
                        break;
                }
            });
        }
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        // Refreshes only the event and request adapters, on the UI thread, when attached.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (mAdapterEvent != null) {
                    mAdapterEvent.notifyDataSetChanged();
                }
                if (mAdapterRequest != null) {
                    mAdapterRequest.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void updateBadge(int unread) {
        // Shown only for a count above 0; the text is set either way.
        mTextViewBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        mTextViewBadge.setText(String.valueOf(unread));
    }

    @Override
    public void updateMap(List<Request> requests, List<User> parents, List<Event> events, List<Option> currencies) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // Updates that arrive before onMapReady are dropped; getData in onMapReady loads
                // them later. A reply that comes after a switch to another tab is dropped too.
                if (mMap != null && mTabLayout.getSelectedTabPosition() == 0) {
                    // Each manager is cleared before new items go in, so markers from the previous
                    // load disappear; cluster() then redraws.
                    mParentClusterManager.clearItems();
                    mParentClusterManager.addItems(parents);
                    mParentClusterManager.cluster();
                    mEventClusterManager.clearItems();
                    mEventClusterManager.addItems(events);
                    mEventClusterManager.cluster();
                }
            });
        }
    }

    @Override
    public void updateMap(List<User> parents) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (mMap != null) {
                    mParentClusterManager.clearItems();
                    mParentClusterManager.addItems(parents);
                    mParentClusterManager.cluster();
                    mEventClusterManager.clearItems();
                    mEventClusterManager.cluster();
                }
            });
        }
    }

    @Override
    public void updateMap(List<Event> events, List<Option> currencies) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (mMap != null) {
                    mEventClusterManager.clearItems();
                    mEventClusterManager.addItems(events);
                    mEventClusterManager.cluster();
                    mParentClusterManager.clearItems();
                    mParentClusterManager.cluster();
                }
            });
        }
    }

    @Override
    public void updateRequestsRecyclerView() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // Swapping the adapter switches the list between requests, parents and events
                // without recreating it. Requests are the list of the all tab alone.
                if (mTabLayout.getSelectedTabPosition() == 0) {
                    mRecyclerView.setAdapter(mAdapterRequest);
                }
            });
        }
    }

    @Override
    public void updateParentsRecyclerView() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // Set with no tab check, unlike updateRequestsRecyclerView.
                mRecyclerView.setAdapter(mAdapterParent);
            });
        }
    }

    @Override
    public void updateEventsRecyclerView() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                mRecyclerView.setAdapter(mAdapterEvent);
            });
        }
    }

    @Override
    public void gotoRequestPage(Request request) {
        // Request code 11; onActivityResult has no case for it.
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra("request_id", request.id);
        startActivityForResult(intent, 11);
    }

    @Override
    public void gotoParentPage(User parent) {
        // Request code 12; onActivityResult has no case for it.
        Intent intent = new Intent(getActivity(), ParentActivity.class);
        intent.putExtra("parent_id", parent.id);
        startActivityForResult(intent, 12);
    }

    @Override
    public void gotoChatPage(User parent) {
        // Passes the whole User as the "other" extra and expects no result.
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("other", parent);
        startActivity(intent);
    }

    @Override
    public void gotoEventPage(int eventId) {
        // Request code 10; onActivityResult has no case for it.
        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent.putExtra("eventId", eventId);
        startActivityForResult(intent, 10);
    }

    @Override
    public void gotoFilterPage(Filter filter) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        intent.putExtra("filter", filter);
        // EVENT uses code 4 and PARENT code 6, matching onActivityResult; any other filter type
        // launches nothing.
        switch (filter.type) {
            case EVENT:
                startActivityForResult(intent, 4);
                break;
            case PARENT:
                startActivityForResult(intent, 6);
                break;
            default:
                break;
        }
    }

    @Override
    public void gotoLoginRegisterPage() {
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        // Started from the activity, so the result goes to the activity's onActivityResult, not
        // this fragment's.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void popUpCheckEmailDialog(final String email) {
        if (getActivity() != null && isAdded()) {
            // Built on the UI thread when attached; the email is formatted into the message
            // string.
            getActivity().runOnUiThread(() -> {
                final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
                Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success), getString(R.string.register_dialog_title), String.format(getString(R.string.register_dialog_message), email), getString(R.string.ok), v -> dialog.dismiss());
            });
        }
    }

    @Override
    public void gotoAddressPage() {
        Intent intent = new Intent(getActivity(), PlaceActivity.class);
        // Code 15; the chosen place comes back as "auto_complete_place" and goes to the presenter
        // as an address.
        startActivityForResult(intent, 15);
    }

    private void updateFilter(int selectedTab) {
        // INVISIBLE rather than GONE on the all tab, so the layout keeps their space.
        mButtonFilter.setVisibility(selectedTab == 0 ? View.INVISIBLE : View.VISIBLE);
        mLayoutFilter.setVisibility(selectedTab == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void updatePanel(int selectedTab) {
        // Sets the panel header's icon, background and label for tab 0, 1 or 2; any other position
        // leaves them as they are.
        switch (selectedTab) {
            case 0:
                mImageViewPanel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.map_panel_ic_request));
                mTextViewPanel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.map_panel_request_background));
                mTextViewPanel.setText(getString(R.string.map_tab_requests));
                break;
            case 1:
                mImageViewPanel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.map_panel_ic_parent));
                mTextViewPanel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.map_panel_parent_background));
                mTextViewPanel.setText(getString(R.string.map_tab_parents));
                break;
            case 2:
                mImageViewPanel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.map_panel_ic_event));
                mTextViewPanel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.map_panel_event_background));
                mTextViewPanel.setText(getString(R.string.map_tab_events));
                break;
            default:
                break;
        }
    }

    private View createTab(Drawable drawable, String text) {
        View view = View.inflate(getContext(), R.layout.include_tablayout_image_text, null);
        ImageView imageView = view.findViewById(R.id.image_view);
        TextView textView = view.findViewById(R.id.text_view);
        // A null drawable, as for the all tab, hides the image so the tab shows text only.
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(drawable);
        }
        textView.setText(text);

        return view;
    }

    private void initLocation() {
        // On M and later, fine location is asked first and coarse next, one request at a time,
        // each returning early; onRequestPermissionsResult calls back in after a grant. Below M
        // nothing is asked and the client is built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 995);
                return;
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, 994);
                return;
            }
        }

        // A new client is built and connected on each call; onConnected sets up the request and
        // settings check.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Updates at about every 10 s, never faster than every 5 s, with balanced
                        // power accuracy.
                        mLocationRequest = LocationRequest.create();
                        mLocationRequest.setInterval(10000);
                        mLocationRequest.setFastestInterval(5000);
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                        SettingsClient settingsClient = LocationServices.getSettingsClient(getContext());
                        // Location updates start only when the settings check succeeds; only a
                        // success listener is attached.
                        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
                        task.addOnSuccessListener(locationSettingsResponse -> {
                                    // Permission is checked again here, as it may have changed
                                    // since initLocation; either fine or coarse is enough.
                                    if (checkLocationPermission()) {
                                        // Any earlier callback is removed so repeated connections
                                        // do not leave several callbacks running.
                                        if (mFusedLocationProviderClient != null && mLocationCallback != null) {
                                            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
                                        }
                                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
                                        // The callback is stored as it is registered so later
                                        // calls and onDestroy can remove it.
                                        mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback = new LocationCallback() {
                                            @Override
                                            public void onLocationResult(LocationResult locationResult) {
                                                List<Location> locations = locationResult.getLocations();
                                                // Each non-null location goes to the presenter in
                                                // order, so the last one in the batch is what it
                                                // holds.
                                                for (Location location : locations) {
                                                    if (location != null) {
                                                        mPresenter.setLocation(location);
                                                    }
                                                }
                                                // Only the first result after a view is made places
                                                // the marker and moves the camera; later results
                                                // leave the camera where the user put it.
                                                if (mIsFirst) {
                                                    mIsFirst = false;
                                                    addSelfMarkerIfAvailable();
                                                    moveToLocation();
                                                }
                                            }
                                        }, Looper.myLooper());
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // A suspended connection is simply reconnected.
                        mGoogleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(connectionResult -> {

                })
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Animates to the presenter's getLocation at zoom 15; does nothing before the map is ready or
     * when no location is held.
     */
    private void moveToLocation() {
        if (mMap != null) {
            Location location = mPresenter.getLocation();
            if (location != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15.0f);
                mMap.animateCamera(cameraUpdate);
            }
        }
    }

    private void addSelfMarkerIfAvailable() {
        // All four conditions must hold: map ready, presenter allows showing the user's position,
        // getMyLocation non-null, and no marker placed yet.
        if (mMap != null && mPresenter.showMyLocation() && mPresenter.getMyLocation() != null && selfMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(mPresenter.getMyLocation().getLatitude(), mPresenter.getMyLocation().getLongitude()))
                    .zIndex(1f);
            selfMarker = mMap.addMarker(markerOptions);
        }
    }

    private void removeSelfMarker() {
        if (selfMarker != null) {
            // Nulled after removal so addSelfMarkerIfAvailable can place a new one.
            selfMarker.remove();
            selfMarker = null;
        }
    }

    private boolean checkLocationPermission() {
        // True below M; otherwise needs an attached context and either permission. Example: coarse
        // granted and fine denied gives true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (getContext() != null && (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) || PackageManager.PERMISSION_GRANTED ==  ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)));
    }

    private void popUpRegisterDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        // "Later" just dismisses; "sign up" dismisses, then asks the presenter to handle
        // registration.
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success), getString(R.string.map_register_dialog_title), getString(R.string.map_register_dialog_message), getString(R.string.later), getString(R.string.sign_up), v -> dialog.dismiss(), v -> {
            dialog.dismiss();
            mPresenter.clickRegister();
        });
    }

    private void popUpVerifyDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        // "OK" just dismisses; the second button dismisses, then asks the presenter to resend the
        // verification email, as the verify banner does.
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success), getString(R.string.map_verify_dialog_title), getString(R.string.map_verify_dialog_message), getString(R.string.ok), getString(R.string.action_resend_email), v -> dialog.dismiss(), v -> {
            dialog.dismiss();
            mPresenter.resendVerifyEmail();
        });
    }
}
