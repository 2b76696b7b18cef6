/*
 * Hosts one web page screen. The first creation adds a fragment under the tag "webview_fragment"
 * and gives a new presenter the "title" and "url" extras. After recreation the fragment manager
 * brings the fragment back, so the tag lookup finds it and nothing is added twice.
 */
package com.dalterel.babydating.app.webview;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

//網頁Activity：顯示 extras "title" 及 "url" 指定的網頁
public class WebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        WebviewFragment fragment = (WebviewFragment) getSupportFragmentManager().findFragmentByTag("webview_fragment");
        if (fragment == null) {
            fragment = WebviewFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "webview_fragment").commit();
            // getBaseContext() here is the language wrapper from attachBaseContext, so the
            // presenter's strings follow the app language.
            new WebviewPresenter(fragment, getBaseContext()).initData(getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment shows a close icon as home; it closes the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //設置App語系
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the layout and its strings resolve in the app language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
