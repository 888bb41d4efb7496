// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带进度条的WebView: the page title goes to the TextView given by setView.
 */
public class ProgressWebView extends FrameLayout {

	private final WebView webView;

	private final ProgressBar progressBar;

	private TextView titleView;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));

		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (titleView != null && !TextUtils.isEmpty(title)) {
					titleView.setText(title);
				}
			}
		});
	}

	/** The TextView that shows the page title. */
	public void setView(TextView titleView) {
		this.titleView = titleView;
	}

	public WebView getWebView() {
		return webView;
	}
}
