/*
 * Shows a file's HTML rendering in a WebView. It loads the URL passed under KEY_HTML_CONTENT_URL
 * and shows percent progress until loading reaches 100. The home button sets the direct-back-home
 * flag of the screen named by fromWhere and then finishes, while back simply finishes.
 */
package com.sellalia.oa.ui.common;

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
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.sellalia.oa.ui.doc.DocShareDocAct;
import com.sellalia.oa.ui.info.InfoDetailAct;
import com.sellalia.oa.ui.process.ProcessApproveAct;
import com.sellalia.oa.ui.process.ProcessApproveRecordAct;
import com.sellalia.oa.ui.process.ProcessReadAct;
import com.sellalia.oa.ui.process.ProcessTaskDetailAct;

/**
 * html browse activity
 * 
 * 
 */
public class HtmlBrowseAct extends BaseAct {
	public final static String KEY_HTML_CONTENT_URL = "html_content_url";

	/**
	 * Values for fromWhere; each one selects which screen's mDirectBackHome flag backHome sets.
	 */
	public final static int FROM_DOC_CATEGORY = 0;
	public final static int FROM_DOC_SHARE_DOC = 1;
	public final static int FROM_PROCESS_READ_DETAIL = 2;
	public final static int FROM_PROCESS_APPROVE_DETAIL = 3;
	public final static int FROM_INFO_DETAIL = 4;
	public final static int FROM_PROCESS_TASK_DETIAL = 5;
	public final static int FROM_PROCESS_APPROVE_RECORD = 6;
	
	/**
	 * This field is static and is not assigned in this class. It starts at -1, which matches no
	 * case, so backHome then only finishes.
	 */
	public static int fromWhere = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_browse);
		((TextView) findViewById(R.id.tv_navigation_second))
				.setText(R.string.check_file_content);

		final LinearLayout loadTipLayout = (LinearLayout) findViewById(R.id.layout_load_tip);
		final TextView tv = (TextView) findViewById(R.id.txt_web_view_loading);
		tv.setText("页面加载中...  " + 0 + "%");

		WebView webview = (WebView) findViewById(R.id.wv_html_content);
		String htmlUrl = getIntent().getStringExtra(KEY_HTML_CONTENT_URL);

		webview.loadUrl(htmlUrl);
		WebSettings webSettings = webview.getSettings();

		// 以下三行支持页面缩放
		// 显示放大或缩小按钮
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// 设置页面的初始页面大小
		webview.setInitialScale(100);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				App.Logger.e("HTOA DEBUG TAG:", "progress:" + progress);
				tv.setText("页面加载中...  " + progress + "%");
				// The loading tip stays visible until progress reports exactly 100; a load that
				// stops short leaves it on screen.
				if (progress == 100) {
					loadTipLayout.setVisibility(View.GONE);
				}
			}
		});

		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HtmlBrowseAct.this.back();
			}
		});
		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HtmlBrowseAct.this.backHome();
			}
		});
	}

	@Override
	protected void doBack() {
		finish();
	}

	@Override
	protected void backHome() {
		// Marks the originating screen so that it can go on home by itself after this one
		// finishes. Any other value just finishes.
		switch (fromWhere) {
		case FROM_DOC_CATEGORY:
			DocCategoryAct.mDirectBackHome = true;
			break;
		case FROM_DOC_SHARE_DOC:
			DocShareDocAct.mDirectBackHome = true;
			break;
		case FROM_PROCESS_READ_DETAIL:
			ProcessReadAct.mDirectBackHome = true;
			break;
		case FROM_PROCESS_APPROVE_DETAIL:
			ProcessApproveAct.mDirectBackHome = true;
			break;
		case FROM_INFO_DETAIL:
			InfoDetailAct.mDirectBackHome = true;
			break;
		case FROM_PROCESS_TASK_DETIAL:
			ProcessTaskDetailAct.mDirectBackHome = true;
			break;
		case FROM_PROCESS_APPROVE_RECORD:
			ProcessApproveRecordAct.mDirectBackHome = true;
			break;
		default:
			break;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// System back goes through BaseAct's back(), the same call the navigation button makes, so
		// both take the same path.
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
