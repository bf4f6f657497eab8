/*
 * Runs the payment step in a WebView. It first clears the cart, then reads the gateway response
 * from the "getWayResult" extra and POSTs its query string to its payment request URL, with
 * JavaScript and DOM storage enabled. The WebViewClient logs page events, cancels the load on SSL
 * errors, and keeps each link inside the WebView until the shop's home page is reached, which
 * opens OrderHistoryActivity and closes this screen.
 */
package com.obdaren.activities;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.ObdaRen;
import com.obdaren.model.PaymentGetWay;
import com.google.gson.Gson;

import org.apache.http.util.EncodingUtils;

public class PaymentViewActivity extends AppCompatActivity {

    /**
     * Gateway response parsed from the intent extra; it supplies both the target URL and the POST
     * body.
     */
    private PaymentGetWay.GetWayResult wayResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_view);

        // The cart is cleared as soon as this screen opens, before the payment page has loaded or
        // completed.
        CartActivity.clerCartItem();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView mToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setTypeface(ObdaRen.getTitleFont(this));
        mToolbarTitle.setText(R.string.title_payment);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wayResult = new Gson().fromJson(getIntent().getStringExtra("getWayResult"), PaymentGetWay.GetWayResult.class);

        final WebView webView = (WebView) findViewById(R.id.webViewTesting);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // postUrl sends the query string as the body of a POST request to the gateway URL.
        webView.postUrl(wayResult.getPaymentRequestUrl(),
                EncodingUtils.getBytes(wayResult.getQueryString(), "text/html;charset=utf-8"));
        Log.e("QueryString", wayResult.getQueryString());
        Log.e("GetUrl", webView.getUrl());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("Client", "URL pagina terminata :" + webView.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.e("Client", "ERROR:" + description);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Log.e("Client", "SSL Error received: " + error.getPrimaryError());
                // Cancelling stops the load, so a page whose certificate fails validation is not
                // shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning to the shop's home page ends the payment flow
                if (url.equals("https://www.photo-shop.example/")) {
                    Log.e("Urls", url);
                    Intent ll = new Intent(PaymentViewActivity.this, OrderHistoryActivity.class);
                    startActivity(ll);
                    finish();
                } else {
                    Log.e("Urls", url);
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
