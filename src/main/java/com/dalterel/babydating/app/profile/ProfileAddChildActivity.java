/*
 * Hosts the add-child screen. It reads the parent user from the "parent" intent extra and creates
 * an empty Child. On a first launch it adds ProfileAddChildFragment and builds its presenter with
 * both objects. When back is pressed with no fragment back stack, it finishes with RESULT_OK and
 * hands mChild back in the "child" extra, carrying whatever state that object holds at that
 * moment.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyContextWrapper;

/**
 * Activity of adding a child to the user's profile
 */
public class ProfileAddChildActivity extends AppCompatActivity {

    /**
     * The child handed to the presenter and returned as the result. A new, empty one is made in
     * each onCreate.
     */
    Child mChild;
    User mParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout supplies the fragment_container id that the fragment is placed in.
        setContentView(R.layout.activity_profile_available_times);

        if (getIntent() != null) {
            mParent = getIntent().getParcelableExtra("parent");
            mChild = new Child();
        }
        ProfileAddChildFragment profileAddChildFragment = (ProfileAddChildFragment)
                getSupportFragmentManager().findFragmentByTag("profile_add_child_fragment");
        // The fragment and presenter are created only when no fragment with this tag exists yet.
        if (profileAddChildFragment == null) {
            // Create the fragment
            profileAddChildFragment = ProfileAddChildFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace
                    (R.id.fragment_container, profileAddChildFragment,
                            "profile_add_child_fragment").commit();
            // Create the presenter
            ProfileAddChildPresenter profileAddChildPresenter =
                    new ProfileAddChildPresenter(profileAddChildFragment, getBaseContext());
            profileAddChildPresenter.initData(mParent, mChild);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(
                MyContextWrapper.wrap(base, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    public void onBackPressed() {
        // Back first pops fragments pushed onto the back stack; only on the base screen does it
        // finish with the child.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            Intent intent = new Intent();
            intent.putExtra("child", mChild);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
