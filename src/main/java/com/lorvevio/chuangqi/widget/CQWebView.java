/*
 * Overlay panel that stacks a close button in the top-right corner, a one-pixel black divider
 * below it and a WebView filling the rest. The fixed ids 1 and 2 chain the three views together
 * through BELOW rules. Callers attach the panel to a parent and call loadUrl. The close button, or
 * a page calling tdgame.actionWithParam("close"), removes the panel from its parent. The
 * WebViewClient hands payment-app scheme URLs to outside activities and loads web URLs itself,
 * some with an added Referer header.
 */
package com.lorvevio.chuangqi.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lhhc.qy3.R;

import java.util.HashMap;
import java.util.Map;

public class CQWebView extends RelativeLayout {
    private WebView webView;

    /**
     * Code-only constructor; it passes null attributes to the full constructor.
     */
    public CQWebView(final Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CQWebView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setBackgroundColor(Color.WHITE);

        // 顶部关闭按钮
        final ImageView closeView = new ImageView(getContext());
        // The divider's BELOW rule refers to this id, and the WebView's rule refers to id 2.
        // Changing either id breaks the vertical stacking.
        closeView.setId(1);
        closeView.setImageResource(R.drawable.wb_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParent is null once the panel is detached, and the tap then does nothing.
                ViewGroup viewGroup = (ViewGroup) getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(CQWebView.this);
                }
            }
        });

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margins here are raw pixels, not dp.
        layoutParams.setMargins(5, 5, 5, 5);
        addView(closeView, layoutParams);

        // 顶部分割线
        View divider = new View(context);
        divider.setId(2);
        divider.setBackgroundColor(Color.BLACK);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        addView(divider, layoutParams);

        webView = new WebView(context);
        // A wide viewport with overview mode lays the page out at its own viewport width and then
        // zooms out to fit the panel.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        /**
         * 重写WebViewClient处理各种请求和通知的类 shouldOverrideUrlLoading作用:拦截网址跳转事件, 重定向跳转
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch ends by returning true, so the WebView never navigates by itself.
                // Web URLs are loaded explicitly below, and URLs that match no branch are ignored.
                if (url.startsWith("weixin://wap/pay?")) {
                    // 如果是微信H5支付，则用微信支付打开
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    context.startActivity(intent);
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // 如果是支付宝H5支付，则用支付宝支付
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(context)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                                context.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                            }
                                        }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }
                else if (url.startsWith("https://wx.tenpay.com")) {
                    // 微信支付页面，带上Referer后在WebView中加载
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://www.game-site.example");
                    view.loadUrl(url, extraHeaders);
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // 如果是正常的网页，用WebView打开
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // Alerts are passed to the default WebChromeClient handling.
        webView.setWebChromeClient(new CQWebChromeClient());
        // Makes the bridge available to page scripts as the global "tdgame". Only methods marked
        // @JavascriptInterface can be called from JavaScript.
        webView.addJavascriptInterface(new CQWebViewInterface(context), "tdgame");

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, 2);
        addView(webView, layoutParams);
    }

    /**
     * Delegates to the inner WebView; it has no effect on the close button or the divider.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 处理javascript中的alert，交由默认实现
     */
    class CQWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    /**
     * Bridge object for page scripts. The stored context is not used by actionWithParam.
     */
    class CQWebViewInterface {
        Context mContext;

        CQWebViewInterface(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void actionWithParam(String action) {
            // Only "close" is acted on and other actions are ignored. A null action throws
            // NullPointerException before anything is posted. post is the outer CQWebView's
            // View.post, so the Runnable can reach getParent and CQWebView.this.
            if (action.equals("close")) {
                // A page calls this on a background thread, so the removal is posted to the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup viewGroup = (ViewGroup) getParent();
                        if (viewGroup != null) {
                            viewGroup.removeView(CQWebView.this);
                        }
                    }
                });
            }
        }
    }
}
