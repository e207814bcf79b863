/*
 * Shows the standings full screen in a WebView, with the URL built from the odds format and the
 * serialized favorites filter.
 */
package com.tellavik.ui.standing;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellavik.model.GameMapper;
import com.tellavik.util.AppUtils;

/**
 * The standings page: for the favorites' countries when a filter is set, else for all.
 */
public class StandingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		String oddsFormatValue = GameMapper.getInstance().getState().getOddsFormatValue();
		String filterValue = GameMapper.getInstance().getFavorite().serializeFilter();
		// An empty serialized filter means no favorites, so the base page loads; otherwise the
		// comma-joined codes go into the URL.
		webView.loadUrl(filterValue.isEmpty() ? AppUtils.getStandingBaseUrl(oddsFormatValue) : AppUtils.getStandingUrl(oddsFormatValue, filterValue));
	}
}
