/*
 * Shows a web page under a toolbar whose title can follow the page. onCreateView uses an injected
 * presenter or builds one, restores its saved title and URL, styles and installs the toolbar, and
 * then asks the presenter for the URL. The URL comes back through setViews and is loaded. When a
 * page finishes, its title goes to the presenter, which decides whether to show it.
 */
package com.dalterel.babydating.app.webview;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.bases.BaseFragment;

public class WebviewFragment extends BaseFragment<WebviewContract.Presenter>
        implements WebviewContract.View {

    private WebView mWebView;

    public static WebviewFragment newInstance() {
        WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter already set through setPresenter is kept; a new one registers itself with
        // this fragment in its constructor.
        if (mPresenter == null) {
            mPresenter = new WebviewPresenter(this, getActivity());
        }
        // Restores before setViews so that a recreated fragment reloads the saved URL.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Applies the demibold font from assets to each TextView the toolbar holds at this point.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View view1 = mToolbar.getChildAt(i);
            if (view1 instanceof TextView) {
                ((TextView) view1).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        mWebView = (WebView) view.findViewById(R.id.web_view);

        // Must run after mWebView is found, because the presenter calls straight back into
        // setViews, which uses it.
        mPresenter.setViews();
        return view;
    }

    @Override
    public void setViews(String url) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link in this same WebView and reports the load as handled.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's own title goes to the presenter, which shows it only when no title
                // was stored.
                mPresenter.setTitle(view.getTitle());
            }
        });
        mWebView.loadUrl(url);
    }
}
