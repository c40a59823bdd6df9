/*
 * Screen for creating a task from a title, content, start and end date and time, an assignee that
 * defaults to the current user, and a list of attachments, submitted through
 * hiOasp10ManagerWs.saveTaskList on a background SpinnerProgressTask. Each picker callback writes
 * both int fields, which seed the next picker, and padded strings, which are validated and sent.
 * Attachments come back through onActivityResult; they are filtered against mFiles, shown as rows
 * in mLlFiles and appended to mFiles, and a row's delete icon removes both. Clicks guarded by
 * SingleClickSync take a lock that is released on a validation failure, when the context menu
 * closes, when the progress dialog is dismissed, or when the window regains focus.
 */
package com.sellalia.oa.ui.schedule;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp10ManagerWs;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.AttachSelectorDialog;
import com.sellalia.oa.ui.common.FileListAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.contact.ContactCategoryAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.sellalia.oa.util.Util;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTaskAct extends BaseAct {
	/**
	 * Static flag read by doBack and by the successful save path. When true they open ScheduleAct,
	 * otherwise ScheduleCategoryAct.
	 */
	public static boolean isFromScheduleCenter;

	/**
	 * 执行人选择界面的请求码
	 */
	public final static int REQUEST_CODE_CONTACT_SELECT = 0;
	/**
	 * 文件列表界面的请求码
	 */
	public final static int REQUEST_CODE_ATTACH_LOCAL_FILE = 1;
	/**
	 * 一个保存文件列表的关键字
	 */
	public static final String KEY_ATTACHMENTS = "attachments";
	/**
	 * 是否直接返回首页
	 */
	public static boolean mDirectBackHome = false;

	private EditText mEdtTitle;
	private EditText mEdtContent;
	/**
	 * These four fields show the padded strings below and open a picker when clicked.
	 */
	private EditText mEdtStartDate;
	private EditText mEdtStartTime;
	private EditText mEdtEndDate;
	private EditText mEdtEndTime;
	private Button mBtnDaiBanRen;
	private Button mBtnAddFile;
	private LinearLayout mLlFiles;

	/** 记录选择的开始时间的年 */
	private int mStartDateYear;
	/** 记录选择的开始时间的月 */
	private int mStartDateMonth;
	/** 记录选择的开始时间的日 */
	private int mStartDateDay;

	/**
	 * Hour in 0–23 and minute, as passed to TimePickerDialog. Unlike the date fields, these need
	 * no offset.
	 */
	private int mStartTimeHour;
	private int mStartTimeMinute;

	/** 记录选择的结束时间的年 */
	private int mEndDateYear;
	/** 记录选择的结束时间的月 */
	private int mEndDateMonth;
	/** 记录选择的结束时间的日 */
	private int mEndDateDay;

	private int mEndTimeHour;
	private int mEndTimeMinute;

	/**
	 * Padded "year-MM-dd" and "HH:mm" strings. These, not the int fields, are what saveTask
	 * compares and submits.
	 */
	private String mStartDate;
	private String mStartTime;
	private String mEndDate;
	private String mEndTime;

	/**
	 * Attachments to be sent. Each entry matches one row in mLlFiles whose tag is that same
	 * AttachFile.
	 */
	private List<AttachFile> mFiles = new ArrayList<AttachFile>();
	/**
	 * Assignee. Its id is the first argument of saveTaskList, and it is replaced by the contact
	 * returned from the contact picker.
	 */
	private Contact mDaiBanRen = new Contact();

	// 开始时间的日期选择的回调方法
	private DatePickerDialog.OnDateSetListener mStartDateSetLis = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mStartDateYear = year;
			// DatePicker months are 0-based, so they are stored 1-based and padded: index 2
			// becomes 3, shown as "03". The picker launcher subtracts 1 again.
			mStartDateMonth = monthOfYear + 1;
			mStartDateDay = dayOfMonth;
			mStartDate = mStartDateYear
					+ "-"
					+ (mStartDateMonth < 10 ? ("0" + mStartDateMonth)
							: mStartDateMonth) + "-"
					+ (mStartDateDay < 10 ? ("0" + mStartDateDay)
							: mStartDateDay);
			mEdtStartDate.setText(mStartDate);
		}

	};

	// 结束时间的日期选择的回调方法
	private DatePickerDialog.OnDateSetListener mEndDateSetLis = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mEndDateYear = year;
			mEndDateMonth = monthOfYear + 1;
			mEndDateDay = dayOfMonth;
			mEndDate = mEndDateYear
					+ "-"
					+ (mEndDateMonth < 10 ? ("0" + mEndDateMonth)
							: mEndDateMonth) + "-"
					+ (mEndDateDay < 10 ? ("0" + mEndDateDay) : mEndDateDay);
			mEdtEndDate.setText(mEndDate);
		}

	};

	// 开始时间的时间选择的回调方法
	private TimePickerDialog.OnTimeSetListener mStartTimeSetLis = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mStartTimeHour = hourOfDay;
			mStartTimeMinute = minute;
			// Each part is padded to two digits, so hour 9 and minute 5 give "09:05", while 14
			// stays "14".
			mStartTime = (mStartTimeHour < 10 ? ("0" + mStartTimeHour)
					: mStartTimeHour)
					+ ":"
					+ (mStartTimeMinute < 10 ? ("0" + mStartTimeMinute)
							: mStartTimeMinute);
			mEdtStartTime.setText(mStartTime);
		}
	};

	// 结束时间的时间选择的回调方法
	private TimePickerDialog.OnTimeSetListener mEndTimeSetLis = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mEndTimeHour = hourOfDay;
			mEndTimeMinute = minute;
			mEndTime = (mEndTimeHour < 10 ? ("0" + mEndTimeHour)
					: mEndTimeHour)
					+ ":"
					+ (mEndTimeMinute < 10 ? ("0" + mEndTimeMinute)
							: mEndTimeMinute);
			mEdtEndTime.setText(mEndTime);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_task_create);
		mBackNoPrompt = false;
		initNavigation();
		// init looks up views by id, so it must run after setContentView.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static flag is cleared before leaving, so it does not fire again on the next resume.
		if (mDirectBackHome) {
			mDirectBackHome = false;
			startActivity(new Intent(this, HomeAct.class));
			finish();
		}
	}

	/** 初始化事件 */
	private void init() {
		initDateAndTimeView();

		// With this default, saving without choosing anyone assigns the task to the current user.
		mDaiBanRen.setName(App.CURR_USER.getUserName());
		mDaiBanRen.setId(App.CURR_USER.getId());

		// 初始化分派人
		TextView tvFenPenRen = (TextView) findViewById(R.id.tv_stc_fpr);
		tvFenPenRen.setText(App.CURR_USER.getUserName());
		// 初始化标题
		mEdtTitle = (EditText) findViewById(R.id.edt_stc_rwbt);
		// 初始化内容
		mEdtContent = (EditText) findViewById(R.id.edt_stc_content);
		// 保存按钮的事件初始化
		Button btnSave = (Button) findViewById(R.id.btn_stc_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving runs only when clickLock returns false. The lock is then held until
				// saveTask or a later focus change releases it.
				if (!SingleClickSync.clickLock(ScheduleTaskAct.this)) {
					saveTask();
				}
			}
		});

		// 初始化待办人按钮
		mBtnDaiBanRen = (Button) findViewById(R.id.btn_stc_dbr);
		mBtnDaiBanRen.setText(mDaiBanRen.getName());
		mBtnDaiBanRen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These static fields configure the picker before it starts. Its result comes back
				// under the "contact" extra.
				ContactCategoryAct.MODE = ContactCategoryAct.Mode.MD_SINGLE_SELECT;
				ContactCategoryAct.mCategory = App.CC_COMPANY;
				startActivityForResult(new Intent(ScheduleTaskAct.this,
						ContactCategoryAct.class), REQUEST_CODE_CONTACT_SELECT);
			}
		});
		// 附件列表容器
		mLlFiles = (LinearLayout) findViewById(R.id.ll_stc_files);
		// 添加附件按钮
		mBtnAddFile = (Button) findViewById(R.id.btn_stc_addFile);
		// 初始化按钮的上下文菜单
		mBtnAddFile
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle(R.string.file_upload);
						String[] menuItems = getResources().getStringArray(
								R.array.attachment_position);
						// Item ids are the array indices, which is what the case 0 and case 1
						// branches in onContextItemSelected rely on.
						for (int i = 0; i < menuItems.length; i++) {
							menu.add(Menu.NONE, i, 0, menuItems[i]);
						}
					}
				});
		// 点击添加附件按钮时,执行
		mBtnAddFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SingleClickSync.clickLock(ScheduleTaskAct.this)) {
					// The lock taken here is released in onContextMenuClosed.
					v.showContextMenu();
				}
			}
		});
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		SingleClickSync.clickUnlock(this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			// 本地文件
			FileListAct.MODE = FileListAct.Mode.MD_SINGLE_SELECT;
			intent.setClass(this, FileListAct.class);
			intent.putExtra("currentFiles", makeFileToJSONStr(mFiles));
			startActivityForResult(intent, REQUEST_CODE_ATTACH_LOCAL_FILE);
			break;
		case 1:
			// 公文库
			DocCategoryAct.fromWhere = DocCategoryAct.FROM_TASK_CREATE;
			new AttachSelectorDialog(this, makeFileToJSONStr(mFiles)).select();
			break;
		default:
			break;
		}

		// Returns the superclass result instead of true.
		return super.onContextItemSelected(item);
	}

	/** 初始化日期和时间控件 */
	private void initDateAndTimeView() {
		// 先设置当前时间
		Calendar calendar = Calendar.getInstance();

		mStartDateYear = calendar.get(Calendar.YEAR);
		mStartDateMonth = calendar.get(Calendar.MONTH) + 1;
		mStartDateDay = calendar.get(Calendar.DAY_OF_MONTH);

		mStartTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
		mStartTimeMinute = calendar.get(Calendar.MINUTE);

		mEndDateYear = calendar.get(Calendar.YEAR);
		mEndDateMonth = calendar.get(Calendar.MONTH) + 1;
		mEndDateDay = calendar.get(Calendar.DAY_OF_MONTH);

		mEndTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
		mEndTimeMinute = calendar.get(Calendar.MINUTE);

		mEdtStartDate = (EditText) findViewById(R.id.edt_st_start_date);
		mEdtStartTime = (EditText) findViewById(R.id.edt_st_start_time);
		mEdtEndDate = (EditText) findViewById(R.id.edt_st_end_date);
		mEdtEndTime = (EditText) findViewById(R.id.edt_st_end_time);

		mStartDate = mStartDateYear
				+ "-"
				+ (mStartDateMonth < 10 ? ("0" + mStartDateMonth)
						: mStartDateMonth) + "-"
				+ (mStartDateDay < 10 ? ("0" + mStartDateDay) : mStartDateDay);
		mEndDate = mEndDateYear
				+ "-"
				+ (mEndDateMonth < 10 ? ("0" + mEndDateMonth) : mEndDateMonth)
				+ "-" + (mEndDateDay < 10 ? ("0" + mEndDateDay) : mEndDateDay);
		mStartTime = (mStartTimeHour < 10 ? ("0" + mStartTimeHour)
				: mStartTimeHour)
				+ ":"
				+ (mStartTimeMinute < 10 ? ("0" + mStartTimeMinute)
						: mStartTimeMinute);
		mEndTime = (mEndTimeHour < 10 ? ("0" + mEndTimeHour) : mEndTimeHour)
				+ ":"
				+ (mEndTimeMinute < 10 ? ("0" + mEndTimeMinute)
						: mEndTimeMinute);

		mEdtStartDate.setText(mStartDate);
		mEdtStartTime.setText(mStartTime);
		mEdtEndDate.setText(mEndDate);
		mEdtEndTime.setText(mEndTime);
		// The listeners are attached only after the four views have been looked up.
		addDateAndTimeChangeEvent();
	}

	/** 日期和时间控件的时间改变事件 */
	private void addDateAndTimeChangeEvent() {
		// 点击日期后进行修改
		mEdtStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subtracting 1 turns the stored 1-based month back into the picker's 0-based
				// index.
				new DatePickerDialog(ScheduleTaskAct.this, mStartDateSetLis,
						mStartDateYear, mStartDateMonth - 1, mStartDateDay)
						.show();
			}
		});
		mEdtEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(ScheduleTaskAct.this, mEndDateSetLis,
						mEndDateYear, mEndDateMonth - 1, mEndDateDay).show();
			}
		});
		// 添加点击事件后修改时间
		mEdtStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The true argument selects the 24-hour view, which matches the "HH:mm" strings.
				new TimePickerDialog(ScheduleTaskAct.this, mStartTimeSetLis,
						mStartTimeHour, mStartTimeMinute, true).show();
			}
		});
		mEdtEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(ScheduleTaskAct.this, mEndTimeSetLis,
						mEndTimeHour, mEndTimeMinute, true).show();
			}
		});
	}

	/** 初始化导航栏 */
	private void initNavigation() {
		// The navigation button goes through back(), the same path as the hardware back key.
		Button btnNavigation = (Button) findViewById(R.id.btn_navigation);
		btnNavigation.setOnClickListener(new View.OnClickListener() {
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
		TextView tvNavigationSecond = (TextView) findViewById(R.id.tv_navigation_second);
		tvNavigationSecond.setText(R.string.create_task);
	};

	/** 转换file集合为json字符串 */
	private String makeFileToJSONStr(List<AttachFile> files) {
		// An empty list gives "" rather than "[]".
		if (files.size() == 0) {
			return "";
		}
		JSONArray ja = new JSONArray();
		try {
			for (AttachFile file : files) {
				// A JSONException ends the loop, and the array built so far is still returned.
				ja.put(new JSONObject(file.getJStrForSend()));
			}
		} catch (JSONException e) {
		}
		return ja.toString();
	}

	/** 去除list集合中重复的数据 */
	private List<AttachFile> filterFiles(List<AttachFile> files) {
		// Each incoming URL is logged at error level.
		for (AttachFile attachFile : files) {
			App.Logger.e("HTOA DEBUG TAG:attachFile", "url:"
					+ attachFile.getUrl());
		}

		// Removes from the incoming list the first entry equal to each current attachment. The
		// same list is changed in place and returned, so duplicates are never added twice.
		for (AttachFile attachFile : mFiles) {
			files.remove(attachFile);
		}
		return files;
	}

	/** 添加文件列表视图 */
	private void addLlFilesView(List<AttachFile> files) {
		// An empty list changes neither the views nor mFiles.
		if (files.size() == 0) {
			return;
		}
		AttachFile file;
		View v;
		TextView tv;
		ImageView iv;
		for (int i = 0; i < files.size(); i++) {
			v = View.inflate(this, R.layout.info_center_create_files_a, null);
			tv = (TextView) v.findViewById(R.id.tv_iccfa_file);
			file = files.get(i);
			// Name and size are joined with no separator.
			tv.setText(file.getFileName() + file.getSize());
			// The tag lets the delete handler find the file for this row.
			v.setTag(file);
			iv = (ImageView) v.findViewById(R.id.iv_iccfa_del);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Relies on the delete icon being a direct child of the inflated row, which is
					// also the view added to mLlFiles.
					View parent = (View) v.getParent();
					AttachFile file = (AttachFile) parent.getTag();
					mFiles.remove(file);
					mLlFiles.removeView(parent);
				}
			});
			mLlFiles.addView(v);
		}

		// Appended after the rows are built, so mFiles keeps the display order.
		mFiles.addAll(files);
	}

	/** 保存 */
	private void saveTask() {
		// 数据缺一不可
		if (mEdtTitle.getText().toString().trim().length() == 0) {
			MyToast.show(this, R.string.task_title_not_null);
			SingleClickSync.clickUnlock(this);
			return;
		}
		if (mEdtContent.getText().toString().trim().length() == 0) {
			MyToast.show(this, R.string.task_content_not_null);
			SingleClickSync.clickUnlock(this);
			return;
		}
		// 校验开始时间必须小于结束时间
		// Holds the start day minus the end day, so a positive value means the start is on a later
		// day. The times are only compared when this is zero.
		final long dateOffset = Util.convertDateTimeToLong(mStartDate, Util.DATE_FORMAT)
				- Util.convertDateTimeToLong(mEndDate, Util.DATE_FORMAT);
		// Times are compared only when dateOffset is 0. For example, start "10:00" and end "09:30"
		// on the same day give a positive difference and are rejected, while equal times pass.
		long startTime = Util.convertDateTimeToLong(mStartTime,
				Util.TIME_FORMAT);
		long endTime = Util.convertDateTimeToLong(mEndTime, Util.TIME_FORMAT);

		if (dateOffset > 0 || (dateOffset == 0 && startTime - endTime > 0)) {
			MyToast.show(this, R.string.end_time_must_over_start_time);
			SingleClickSync.clickUnlock(this);
			return;
		}
		// 校验通过后保存
		JSONArray ja = new JSONArray();
		try {
			for (AttachFile file : mFiles) {
				ja.put(new JSONObject(file.getJStrForSend()));
			}
		} catch (JSONException e) {
			MyToast.show(this, R.string.save_fail);
			return;
		}

		new SpinnerProgressTask<Void, String>(this, R.string.submiting,
				R.string.wait) {

			@Override
			protected String doInBackground(Void... params) {
				// Start and end are each sent as date and time joined by one space. Title and
				// content are sent untrimmed.
				return hiOasp10ManagerWs.saveTaskList(
						mDaiBanRen.getId(), mEdtTitle.getText().toString(),
						mStartDate + " " + mStartTime, mEndDate + " "
								+ mEndTime, mEdtContent.getText().toString(),
						ja.toString());
			}

			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				// Only null or "2" counts as failure; any other reply leaves this screen for the
				// same destination doBack would choose.
				if (result == null || result.equals("2")) {
					MyToast.show(ScheduleTaskAct.this, R.string.save_fail);
				} else {
					if (isFromScheduleCenter) {
						startActivity(new Intent(ScheduleTaskAct.this,
								ScheduleAct.class));
						finish();
					} else {
						startActivity(new Intent(ScheduleTaskAct.this,
								ScheduleCategoryAct.class));
						finish();
					}
				}
			}

			@Override
			protected void onDismiss() {
				// The lock is released whenever the dialog closes, whatever the result.
				SingleClickSync.clickUnlock(ScheduleTaskAct.this);
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<AttachFile> files;

		// A null intent is ignored entirely, including the superclass call.
		if (null != data) {
			Bundle bundle = data.getExtras();
			if (requestCode == REQUEST_CODE_CONTACT_SELECT) {
				// 选择人员返回
				mDaiBanRen = (Contact) data.getParcelableExtra("contact");
				mBtnDaiBanRen.setText(mDaiBanRen.getName());
			} else if (requestCode == REQUEST_CODE_ATTACH_LOCAL_FILE) {
				// Other results leave the attachments unchanged.
				if (resultCode == RESULT_OK) {
					// The returned list is filtered against mFiles before its rows are added.
					files = bundle.getParcelableArrayList(KEY_ATTACHMENTS);
					addLlFilesView(filterFiles(files));
				}
			} else if (requestCode == AttachSelectorDialog.REQUEST_CODE_ATTACH_DOC_CENTER) {
				if (resultCode == RESULT_OK) {
					files = bundle.getParcelableArrayList(KEY_ATTACHMENTS);
					addLlFilesView(filterFiles(files));
				}
			}
			// The superclass sees only results that carry data.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Regaining focus, for example after a picker screen or dialog closes, releases any
			// click lock still held.
			SingleClickSync.clickUnlock(this);
		}
	}

	@Override
	protected void doBack() {
		// Going back opens one of two schedule screens and then finishes this one.
		if (isFromScheduleCenter) {
			startActivity(new Intent(this, ScheduleAct.class));
			finish();
		} else {
			startActivity(new Intent(this, ScheduleCategoryAct.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path as the navigation button.
		back();
	}
}
