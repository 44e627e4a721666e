package bvn.moball01.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bvn.moball01.R;

/**
 * Shows a web page, or an html string, inside the app. An HTML5 video that goes fullscreen is
 * shown in videoLayout while the page (nonVideoLayout) is hidden.
 */
public class WebViewFragment extends Fragment {
	public static final String URL_WEBVIEW = "url";
	public static final String DATA_WEBVIEW = "data";

	private WebView webView;
	private VideoChromeClient chromeClient;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_webview, container, false);

		ViewGroup nonVideoLayout = (ViewGroup) v.findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) v.findViewById(R.id.videoLayout);
		View loadingView = inflater.inflate(R.layout.view_loading_video, null);
		webView = (WebView) v.findViewById(R.id.webView);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Links open inside this view, not in the browser.
		webView.setWebViewClient(new WebViewClient());
		chromeClient = new VideoChromeClient(nonVideoLayout, videoLayout, loadingView);
		webView.setWebChromeClient(chromeClient);

		// A URL is loaded when given; otherwise the html data (the html menu module).
		Bundle args = getArguments();
		String url = args.getString(URL_WEBVIEW);
		if (url != null) {
			webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL(null, args.getString(DATA_WEBVIEW), "text/html", "UTF-8", null);
		}

		return v;
	}

	/**
	 * Returns true when back should go on (history or leaving the screen), and false when it only
	 * closed a fullscreen video.
	 */
	public boolean onChromeClientBackPressed() {
		return !chromeClient.onBackPressed();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	/**
	 * Moves a fullscreen video into videoLayout and back.
	 */
	private static class VideoChromeClient extends WebChromeClient {
		private ViewGroup nonVideoLayout;
		private ViewGroup videoLayout;
		private View loadingView;
		private View videoView;
		private CustomViewCallback videoCallback;

		VideoChromeClient(ViewGroup nonVideoLayout, ViewGroup videoLayout, View loadingView) {
			this.nonVideoLayout = nonVideoLayout;
			this.videoLayout = videoLayout;
			this.loadingView = loadingView;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			videoView = view;
			videoCallback = callback;
			nonVideoLayout.setVisibility(View.INVISIBLE);
			videoLayout.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			videoLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (videoView == null) {
				return;
			}
			videoLayout.removeView(videoView);
			videoLayout.setVisibility(View.INVISIBLE);
			nonVideoLayout.setVisibility(View.VISIBLE);
			CustomViewCallback callback = videoCallback;
			videoView = null;
			videoCallback = null;
			callback.onCustomViewHidden();
		}

		// Shown while a video buffers.
		@Override
		public View getVideoLoadingProgressView() {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}

		/**
		 * Closes a fullscreen video; true when there was one.
		 */
		public boolean onBackPressed() {
			if (videoView == null) {
				return false;
			}
			onHideCustomView();
			return true;
		}
	}
}
