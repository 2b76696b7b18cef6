/*
 * Hosts the available-times editing fragment, takes a list of AvailableTime from the
 * "available_times" extra and hands the edited list back under the same key when the user leaves.
 * On first creation it adds the fragment and seeds a new presenter with that list; after
 * recreation the fragment manager restores the fragment, which builds its own presenter. The base
 * context is wrapped with the application's chosen language.
 */
package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.utils.MyContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ProfileAvailableTimesActivity extends AppCompatActivity {

    /**
     * Read from the intent; the presenter's initData iterates it, so callers must supply the
     * extra.
     */
    List<AvailableTime> mAvailableTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_available_times);

        if (getIntent() != null) {
            mAvailableTimes = getIntent().getParcelableArrayListExtra("available_times");
        }

        ProfileAvailableTimesFragment profileAvailableTimesFragment = (ProfileAvailableTimesFragment) getSupportFragmentManager().findFragmentByTag("profile_available_times_fragment");
        // The tag lookup finds the restored fragment after recreation, so a second fragment is
        // only added on first creation.
        if (profileAvailableTimesFragment == null) {
            profileAvailableTimesFragment = ProfileAvailableTimesFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, profileAvailableTimesFragment , "profile_available_times_fragment").commit();
            // The presenter attaches itself to the fragment through setPresenter, so no reference
            // to it is kept here.
            new ProfileAvailableTimesPresenter(profileAvailableTimesFragment, getBaseContext()).initData(mAvailableTimes);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    public void onBackPressed() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // Entries on the back stack are popped first; the result is only sent once none remain.
        if (backStackEntryCount > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            ProfileAvailableTimesFragment fragment = (ProfileAvailableTimesFragment) getSupportFragmentManager().findFragmentByTag("profile_available_times_fragment");
            // On first creation the presenter edits this same list object in place. After
            // recreation it edits the list it restored, so that list is taken from it.
            if (fragment != null && fragment.mPresenter != null) {
                Bundle state = new Bundle();
                fragment.mPresenter.saveInstanceState(state);
                mAvailableTimes = state.getParcelableArrayList("available_times");
            }
            Intent resultIntent = new Intent();
            // The cast needs an ArrayList, which holds for lists read through
            // getParcelableArrayListExtra or a Bundle; RESULT_OK is sent whether or not anything
            // changed.
            resultIntent.putParcelableArrayListExtra("available_times", (ArrayList<? extends Parcelable>) mAvailableTimes);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
