/*
 * Shows a web page inside the action-bar container. The URL comes from the launch intent and is
 * loaded only when it is a network URL; otherwise the screen closes. The page title fills the bar
 * title, and load progress drives a progress bar. Links that are not network URLs go to other
 * apps, and back steps through web history before leaving the screen. The right bar button opens a
 * popup that offers to open the first URL in an external browser.
 */
package com.torletor.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.torletor.R;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;

public class HTMLActivity extends ActionBarActivity {


    private ProgressBar progress;
    private WebView webView;

    private String mUrl;
    private PopupWindow mPopActionDialog;

    private void initView() {
        progress = (ProgressBar) findViewById(R.id.ProgressBar);
        progress.setMax(100);
        webView = (WebView) findViewById(R.id.Container);

        Intent data = this.getIntent();
        // When checkNavigateUri returns a URI, the target comes from its url query parameter;
        // otherwise the url extra, as set by startActivity below, is used.
        Uri uri = DataUtils.checkNavigateUri(data.getData());

        String url;
        if (uri == null) {
            url = data.getStringExtra("url");
        } else {
            url = uri.getQueryParameter("url");
        }

        if (!TextUtils.isEmpty(url) && DataUtils.isNetUrl(url)) {
            // JavaScript is on for the page, while file access is turned off.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Non-network urls are handed to an external app
                    if (!DataUtils.isNetUrl(url)) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector leaves the system to resolve the
                            // intent by action, category and data alone.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);

                            // Returning true stops the WebView from loading the link; if launching
                            // fails, the base method returns false and the WebView loads it
                            // instead.
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            webView.setWebChromeClient(new MyWebChromeClient());

            mUrl = url;
            webView.loadUrl(url);
        } else {
            this.finish();
        }
    }

    private void openInBrowser() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Uses mUrl, the URL first loaded, not the page now shown; if no app can open it,
        // startActivity throws and onClick shows a toast.
        intent.setData(Uri.parse(mUrl));
        startActivity(intent);
    }

    private void showActionDialog(View view) {
        // The popup is built once and reused; its button reports to this activity's onClick.
        if (mPopActionDialog == null) {
            BubbleLayout layout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.lt_html_action_dialog, null);
            layout.findViewById(R.id.OpenInBrowser).setOnClickListener(this);
            mPopActionDialog = BubblePopupHelper.create(this, layout);
        }

        int[] location = new int[2];
        view.getLocationInWindow(location);

        // Anchored at the button's window position moved down by its height, so it opens just
        // under the button. For example, a button at (900, 40) with height 96 shows the popup at
        // (900, 136).
        mPopActionDialog.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + (int) (view.getHeight() * 1.0f));
    }

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, HTMLActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        // Runs from the parent's onCreate before initView, so the title stays blank until
        // onReceivedTitle supplies the page title.
        setTitleText("");
        showLeftImage();
        setRightImageSrc(R.drawable.btn_dynamic_detail_del);
        showRightImage();
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    public void onBackPressed() {
        // Also reached from the left bar buttons, which call onBackPressed by default.
        if (!webView.canGoBack()) {
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.OpenInBrowser: {
                mPopActionDialog.dismiss();

                try {
                    openInBrowser();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("没有可用的浏览器");
                }
                break;
            }
            default: {
                super.onClick(v);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        initView();
    }

    @Override
    public void rightImageClick(ImageView v) {
        // The parent hook is empty; the popup is placed relative to the clicked image.
        super.rightImageClick(v);
        showActionDialog(v);
    }


    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progress.setProgress(newProgress);
            // The bar's maximum is set to 100 in initView, so 100 means the load is done and the
            // bar is removed from layout.
            if (newProgress == 100) {
                progress.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            HTMLActivity.this.setTitleText(title);
        }
    }
}
