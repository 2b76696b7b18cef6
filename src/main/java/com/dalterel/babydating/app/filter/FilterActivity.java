/*
 * Hosts the filter screen. It reads a Filter parcelable from the launching intent and, according
 * to its type, shows the events, requests or parents filter fragment in R.id.fragment_container. A
 * new fragment is paired with a new presenter, which receives the filter cast to its concrete
 * subtype through initData. A fragment already present under its tag is left as it is. Every base
 * context the activity gets is wrapped with the application's chosen language.
 */
package com.dalterel.babydating.app.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.utils.MyContextWrapper;

public class FilterActivity extends AppCompatActivity {

    /**
     * Filter read from the intent extra "filter"; its type field selects which fragment is shown
     * below.
     */
    private Filter mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        if (getIntent() != null)
            mFilter = getIntent().getParcelableExtra("filter");

        // Each case looks up its fragment by tag first, so a fragment the fragment manager already
        // holds after recreation is reused, and no second presenter or initData call is made for
        // it.
        switch (mFilter.type) {
            case EVENT:
                FilterEventsFragment fragmentEvents = (FilterEventsFragment) getSupportFragmentManager()
                    .findFragmentByTag("filter_events_fragment");
                if (fragmentEvents == null) {
                    fragmentEvents = FilterEventsFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragmentEvents, "filter_events_fragment").commit();
                    // The presenter is built only together with a new fragment, and it is handed
                    // the filter cast to the subtype matching the case, here FilterEvent for
                    // EVENT.
                    FilterEventsPresenter presenter = new FilterEventsPresenter(fragmentEvents, getBaseContext());
                    presenter.initData((FilterEvent) mFilter);
                }
                break;
            case REQUEST:
                FilterRequestsFragment fragmentRequests = (FilterRequestsFragment) getSupportFragmentManager()
                    .findFragmentByTag("filter_requests_fragment");
                if (fragmentRequests == null) {
                    fragmentRequests = FilterRequestsFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragmentRequests, "filter_requests_fragment").commit();
                    FilterRequestsPresenter presenter = new FilterRequestsPresenter(fragmentRequests, getBaseContext());
                    presenter.initData((FilterRequest) mFilter);
                }
                break;
            case PARENT:
                FilterParentsFragment fragmentParents = (FilterParentsFragment) getSupportFragmentManager()
                    .findFragmentByTag("filter_parents_fragment");
                if (fragmentParents == null) {
                    fragmentParents = FilterParentsFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragmentParents, "filter_parents_fragment").commit();
                    FilterParentsPresenter presenter = new FilterParentsPresenter(fragmentParents, getBaseContext());
                    presenter.initData((FilterParent) mFilter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the base context before the activity uses it, so resources resolve in the language
     * returned by getAppLanguage.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
