/*
 * Base screen that sets the subclass's layout and then runs initView and initData, and shows or
 * hides a centered spinner over the content.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valrera.android.sdk.utils.SafeToast;

public abstract class BaseActivity extends Activity {
    private ProgressBar loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated first so initView can find its views, and initView runs before
        // initData so data has views to fill.
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected void initView() {
    }

    protected void initData() {
    }

    public void showToast(String msg) {
        SafeToast.show(this, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A spinner over the page; it takes no taps, and overlays added later show above it.
     */
    public void showLoading() {
        // The spinner is made once and reused; unlike hideLoading this does not post, so call it
        // on the UI thread.
        if (loadingView == null) {
            loadingView = new ProgressBar(this);
            // Added last to the content FrameLayout, so it draws over the page layout.
            FrameLayout content = findViewById(android.R.id.content);
            content.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * May be called from any thread.
     */
    public void hideLoading() {
        runOnUiThread(() -> {
            // A hide before any show finds no spinner and does nothing.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
