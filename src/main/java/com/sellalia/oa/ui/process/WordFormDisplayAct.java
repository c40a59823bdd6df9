/*
 * Shows a document's body in a WebView. A background call turns the "id" extra into a URL, and the
 * WebView then loads it. A tip with a percentage stays visible until loading reaches 100, and a
 * reload button appears if no URL comes back. The static fromWhere, set from outside, decides
 * which detail screen's direct-home flag backHome sets.
 */
package com.sellalia.oa.ui.process;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.ui.BaseAct;
import com.bravetro.backgroundtask.ShortUITask;

/**
 * 此类是用来显示WORD正文的WebView
 * 
 */
public class WordFormDisplayAct extends BaseAct {

	private WebView mWebview;
	private LinearLayout mLoadTipLayout;
	private TextView mLoadingTxt;
	private Button mRefreshBtn;
	public static final int FROM_APPROVE_DETAIL = 0;// 标记是从待办详情过来的
	public static final int FROM_READ_DETAIL = 1;// 标记是从待阅详情过来的
	/**
	 * Static and shared, so it keeps the last value written by any caller; -1 makes backHome set
	 * neither flag.
	 */
	public static int fromWhere = -1;// 此字段用来标记是哪个详情过来的,默认是-1
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_browse);
		init();
	}

	private void init() {
		mId = getIntent().getStringExtra("id");

		TextView tvGroup = (TextView) findViewById(R.id.tv_navigation_second);
		tvGroup.setText(R.string.check_doc_content);

		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backHome();
			}
		});

		mLoadTipLayout = (LinearLayout) findViewById(R.id.layout_load_tip);
		mWebview = (WebView) findViewById(R.id.wv_html_content);
		mLoadingTxt = (TextView) findViewById(R.id.txt_web_view_loading);
		mRefreshBtn = (Button) findViewById(R.id.img_to_reload);
		// A starting value shown until the first progress callback replaces it.
		mLoadingTxt.setText("页面加载中...  1%");
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				App.Logger.e("HTOA DEBUG TAG:", "refresh");
				// Hides the button and resets the tip before fetching again; a new failure shows
				// the button again.
				mRefreshBtn.setVisibility(View.INVISIBLE);
				mLoadingTxt.setText("页面加载中...  1%");
				displayWordForm();
			}
		});
		displayWordForm();
	}

	/**
	 * 显示WORD正文表单
	 */
	private void displayWordForm() {
		new ShortUITask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return hiTraceManagerWs.getTraceDocSrc(mId);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null result, meaning no URL was obtained, leaves the tip visible with a
				// failure text.
				if (result == null) {
					mRefreshBtn.setVisibility(View.VISIBLE);
					mLoadingTxt.setText(R.string.loading_failure);
				} else {
					mWebview.loadUrl(result);
					// Progress updates rewrite the tip text; at 100 the whole tip layout is
					// hidden, uncovering the page.
					mWebview.setWebChromeClient(new WebChromeClient() {
						// 重写WebChromeClient监听
						@Override
						public void onProgressChanged(WebView view,
								int newProgress) {
							mLoadingTxt.setText("页面加载中...  " + newProgress + "%");
							if (newProgress == 100) {
								mLoadTipLayout.setVisibility(View.GONE);
							}
						}
					});
					// Pinch and built-in zoom controls are enabled, and the default zoom is set to
					// close-up.
					mWebview.getSettings().setBuiltInZoomControls(true);
					mWebview.getSettings().setSupportZoom(true);
					mWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				}
			}
		}.execute();
	}

	@Override
	protected void doBack() {
		finish();
	}

	@Override
	protected void backHome() {
		// Only the two known sources set a flag; any other value just finishes.
		if (fromWhere == FROM_APPROVE_DETAIL) {
			ProcessApproveAct.mDirectBackHome = true;
		} else if (fromWhere == FROM_READ_DETAIL) {
			ProcessReadAct.mDirectBackHome = true;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Runs the inherited back handling first, then back(); both happen on every press.
		super.onBackPressed();
		back();
	}
}
