/*
 * Hosts the event screen: it reads the share flag and event id from the launching Intent, attaches
 * an EventFragment to the container and wires a new EventPresenter to it. Its base context is
 * wrapped with the app's chosen language.
 */
package com.dalterel.babydating.app.event;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class EventActivity extends AppCompatActivity {

    /**
     * Intent extra key for the event id; a missing extra gives -1.
     */
    public static final String KEY_EVENT_ID = "eventId";

    private boolean mIsShare;
    private int mEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event);

        if (getIntent() != null) {
            mIsShare  = getIntent().getBooleanExtra("is_share", false);
            mEventId = getIntent().getIntExtra(KEY_EVENT_ID, -1);
        }

        String TAG_FRAGMENT_EVENT = "event_fragment";
        // Looking the fragment up by tag first means a recreated activity reuses the restored
        // fragment, and no new presenter or initData call happens in that case.
        EventFragment eventFragment = (EventFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_EVENT);
        if (eventFragment == null) {
            eventFragment = EventFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, eventFragment, TAG_FRAGMENT_EVENT)
                    .commit();

            EventPresenter presenter = new EventPresenter(eventFragment, getBaseContext());
            presenter.initData(mIsShare, mEventId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the app language makes resources resolve in that language
        // for this activity.
        super.attachBaseContext(MyContextWrapper.wrap(newBase,
                MyApplication.getInstance().getAppLanguage()));
    }
}
