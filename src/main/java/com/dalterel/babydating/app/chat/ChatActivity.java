/*
 * Hosts a single ChatFragment, after wrapping the base context with the app's chosen language.
 * Reads the "content", "other" and "group" extras from the launch intent. The fragment is found by
 * the "chat_fragment" tag so that a recreated activity keeps the existing one; only a newly
 * created fragment gets a ChatPresenter seeded with those extras.
 */
package com.dalterel.babydating.app.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyContextWrapper;

public class ChatActivity extends AppCompatActivity {

    private String mContent;

    private User mOther;
    private Group mGroup;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrap has to happen here, before onCreate, so that every resource the
        // activity loads uses that locale.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        if (getIntent() != null) {
            mContent = getIntent().getStringExtra("content");
            mOther = getIntent().getParcelableExtra("other");
            mGroup = getIntent().getParcelableExtra("group");
        }

        ChatFragment fragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chat_fragment");

        if (fragment == null) {
            fragment = ChatFragment.newInstance();

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "chat_fragment").commit();

            // This runs only for a new fragment; a restored fragment falls back to creating its
            // own presenter in onCreateView.
            new ChatPresenter(fragment, getBaseContext()).initData(mContent, mOther, mGroup);
        }
    }
}
