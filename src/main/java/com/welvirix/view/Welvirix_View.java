/*
 * Shows a leaderboard as HTML in a WebView, with a close button laid over its top-right corner.
 * onCreate reads the leaderboard id and schema from the intent extras and builds the views. Each
 * onResume starts an LBContentUpdateTask, which fetches the HTML off the UI thread behind a
 * progress dialog and then loads it into the WebView. Under Unity, closing the view through back
 * or the button increments the shared call stack counter in Welvirix_Constants.
 */
package com.welvirix.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.service.Welvirix_Activity;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;

/**
 * Activity displaying leaderboards in a web view
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class Welvirix_View extends Welvirix_Activity
{
	
	//-----------------------------------//
	//				Constants
	//-----------------------------------//
	
	private static final int GPCUNKNOWN = -1;
	
	//-----------------------------------//
	//			Static Variables
	//-----------------------------------//
	
	private RelativeLayout layout = null;
	/**
	 * These views belong to this activity, and onPostExecute loads into its own WebView.
	 */
	private WebView mWebView = null;  
	private CustomCloseButton closeButtonView = null;
	private static String mime = "text/html";
	private static String encoding = "UTF-8";
	/**
	 * Size for the close button, used both to build it and in its layout params, so the two stay
	 * in step.
	 */
	private static int closeButtonWidth = 50;
	private static int closeButtonHeight = 50;
	
	/**
	 * Both values are overwritten in onCreate before the first onResume passes them to the task.
	 */
	private int leaderboardId = 0;
	private int leaderboardSchema = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry extras. A missing key reads as 0, which is not
		// GPCUNKNOWN, so the hierarchy call would run for id 0.
		leaderboardId = this.getIntent().getExtras().getInt("LBIDPARAM");
		leaderboardSchema = this.getIntent().getExtras().getInt("LBSCHEMAPARAM");
		
		// Built from the service context, not this activity, so Welvirix_Constants.setContext()
		// must have run first.
		mWebView = new WebView(Welvirix_Constants.getServiceContext());
		closeButtonView = new CustomCloseButton(Welvirix_Constants.getServiceContext(), closeButtonWidth, closeButtonHeight);
		// Routing the click to onBackPressed gives the button the same Unity call stack handling
		// as the back key.
		closeButtonView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		layout = new RelativeLayout( this );
		// The layout fills the window, and every view in this activity is hosted inside it.
		addContentView( layout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		layout.setFocusable( true );
		layout.setFocusableInTouchMode( true );
		
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams( webViewParams );
		layout.addView( mWebView );
		
		RelativeLayout.LayoutParams closeButtonViewParams = new RelativeLayout.LayoutParams( closeButtonWidth, closeButtonHeight );
		// With no vertical rule, RelativeLayout keeps the button at the top, so it sits top-right
		// with a 3 pixel right margin.
		closeButtonViewParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		closeButtonViewParams.setMargins(0, 0, 3, 0);
		closeButtonView.setLayoutParams( closeButtonViewParams );
		// It is added after the WebView so it is drawn above the page.
		layout.addView( closeButtonView );

		mWebView.setWebChromeClient( new WebChromeClient() );
		mWebView.setWebViewClient( new WebViewClient() );
		
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.clearHistory();
        mWebView.clearFormData();

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheMaxSize(1024*1024*1); // 1 MB
        webSettings.setAppCacheEnabled(true);
        // The page is fetched from the network on each load rather than served from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mWebView.setVisibility(View.VISIBLE);
		closeButtonView.setVisibility(View.VISIBLE);
		// Runs on every resume, so coming back to this activity fetches and reloads the
		// leaderboard each time.
		new LBContentUpdateTask().execute(leaderboardId, leaderboardSchema);

	}
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from the layout before it is destroyed.
		layout.removeView(mWebView);
		mWebView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The counter goes up only when running under Unity; native runs leave it unchanged.
		if(Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY){
			Welvirix_Constants.addStackCall();
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_View.class.toString(), "Increasing call stack from close button action");
			}
		}
	}

	/**
	 * Inner class for leaderboard calls out of the UI thread.
	 *
	 */
	private class LBContentUpdateTask extends AsyncTask<Integer, Void, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// The dialog is tied to this activity's window, which is why onPostExecute checks
			// isDestroyed before dismissing it.
			mProgressDialog = new ProgressDialog(Welvirix_View.this);
	        mProgressDialog.setMessage("Loading...");
	        mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {

			// The parameter order matches execute(leaderboardId, leaderboardSchema) in onResume.
			int leaderboardId = params[0];
			int leaderboardSchema = params[1];
			String result = null;

			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ServiceController.class.toString(), "Trying to launch the Welvirix web view");

			try {

				if(Welvirix_Constants.isServiceActive()){

					// Example: id -1 with schema 3 calls the nearest-leaderboard call with 3,
					// while id 7 calls the hierarchy call with 7.
					if(leaderboardId != GPCUNKNOWN){

						Welvirix_GetHierarchyLeaderboardByIdCall getHierarchyLeaderboardCall = new Welvirix_GetHierarchyLeaderboardByIdCall();
						result = getHierarchyLeaderboardCall.runCall(leaderboardId, Welvirix_GetCall.Format.HTML);

					}else{

						Welvirix_GetNearestLeaderboardByIdCall getNearestLeaderboardsCall = new Welvirix_GetNearestLeaderboardByIdCall();
						result = getNearestLeaderboardsCall.runCall(leaderboardSchema, Welvirix_GetCall.Format.HTML);

					}
				}else{
					// The exception is only printed, never thrown, so result stays null.
					Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("showHTMLView");
					e.printStackTrace();
				}
			} catch (Welvirix_BadRequestException e) {
				e.printStackTrace();
			} catch (Welvirix_ResponseFormatingErrorException e) {
				e.printStackTrace();
			}
			// Null when the service is inactive or either call throws.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The activity and its dialog's window are gone when it was closed during the request.
			if(isDestroyed())
				return;
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_View.class.toString(), "[AsyncTask_onPostExecute] Html: " + result);

			// Relative links in the HTML resolve against the server URL, which stays null until
			// setServerUrl has run.
			String baseUrl = Welvirix_Constants.getServerUrl();
			String historyUrl = null;

			mWebView.loadDataWithBaseURL(baseUrl, result, mime, encoding, historyUrl);
			// The dialog is dismissed only after loading starts, so it covers the whole fetch.
			mProgressDialog.dismiss();
		}
	}
}
