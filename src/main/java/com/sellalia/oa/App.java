/*
 * Holds process-wide static state for the app: request codes shared with the server, label maps
 * for the navigation tabs, the server address, the signed-in user and paging totals. The label
 * maps are filled once by the static initializer when the class loads. BASE_URL and BASE_DOMAIN
 * stay null until setBaseUrl runs, so service classes that build endpoints from them need it
 * called first. CURR_USER must also be set before any credential JSON is built.
 */
package com.sellalia.oa;

import android.app.Application;
import android.util.Log;

import com.sellalia.oa.model.User;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {

	public final static boolean DEBUG_MODE = false;
	public final static String DEBUG_TAG = "HTOA DEBUG TAG:";
	
	/**
	 * Forwards to android.util.Log only when DEBUG_MODE is true; because DEBUG_MODE is a false
	 * compile-time constant, every call here currently logs nothing.
	 */
	public static class Logger {
		public static void e(String tag, String msg){
			if(DEBUG_MODE)
				Log.e(tag, msg);
		}
		public static void e(String tag, String msg, Throwable tr){
			if(DEBUG_MODE)
				Log.e(tag, msg, tr);
		}
	}
	
	public static String BASE_URL = null;	//JSON ws url prefix
	public static String BASE_DOMAIN = null;		//Base URL
	public static String smallLogoPath = null;
	public static String bigLogoPath = null;
	public static boolean isShowTask = true;

	public static final int DEFAULT_DISPLAY_TYPE = 3;
	public static final String HTTP_PREFIX = "http://";
	public static final String HTTPS_PREFIX = "https://";
	public static final String SUCCESS = "1";
	public static final String FAILURE = "2";
	
	
	public static final int INFO_ALL= -1;			//信息 - 全部
	public static final int INFO_MSG = 1;			//信息 - 消息
	public static final int INFO_NOTICE = 2;		//信息 - 通知
	public static final int INFO_NEWS = 3;			//信息 - 新闻
	public static final int INFO_BULLETIN = 4;		//信息 - 公告
	public static final int INFO_DOC = 6;			//信息 - 文件
	
	public static final int SCHE_ALL = -1;			//日程安排 - 全部
	public static final int SCHE_PROCESSING = 0;	//日程安排 - 进行中
	public static final int SCHE_FINISHED = 1;		//日程安排 - 已完成
	
	public static final int PC_APPROVE = 1;			//流程中心 - 待我审批
	public static final int PC_READ = 2;			//流程中心 - 待我阅读
	public static final int PC_SCHEDULE = 3;		//流程中心 - 日程待办
	public static final int PC_TASK = 4;			//流程中心 - 任务待办
	
	public static final int DOC_KNOWLEDGE = 0;		//文件柜 - 知识管理
	public static final int DOC_RULE = 2;			//文件柜 - 规章制度
	public static final int DOC_JOURNAL = 1;		//文件柜 - 电子期刊
	public static final int DOC_DOWNLOAD = 5;		//文件柜 - 下载中心
	public static final int DOC_PERSONAL = 6;		//文件柜 - 个人文件柜
	
	public static final int AC_DWSP = 1;			//审批中心 - 待我审批
	public static final int AC_JWSP = 2;			//审批中心 - 经我审批
	
	public static final int CC_COMMON = 0;			//联系人 - 公共通讯录
	public static final int CC_PERSON = 1;			//联系人 - 个人通讯录
	public static final int CC_COMPANY = 2;			//联系人 - 公司通讯录
	
	public static final int FILE_FROM_INFO = 1;		//文件数据来自信息中心
	public static final int FILE_FROM_NET_HDD = 3;	//文件数据来自文件柜
	public static final int FILE_FROM_TASK = 4;		//文件数据来自流程中心
	public static final int FILE_FROM_APPROVE = 5;	//文件数据来自审批中心
	public static final String FILE_SUFFIX = "dat";	//已下载文件后缀
	/**
	 * 512 * 1024 = 524288 bytes per segment.
	 */
	public static final int DEFAULT_FILE_SEGMENT_SIZE = 512 * 1024;
	
	public static final String DEFAULT_CLIENT_IP = "192.168.1.1";

	/**
	 * Null until assigned elsewhere; BaseWs.buildCheckUserInfo reads its id and password directly,
	 * so a null here throws NullPointerException there.
	 */
	public static User CURR_USER 			  	= null;
	public static String APP_DIR_NAME 			= "协同OA系统";				//存储APP文件夹名字
	
	/**
	 * Overwritten by the paged contact fetches, so they describe the last response that set them
	 * rather than any particular list.
	 */
	public static int DATA_PAGE_SIZE 			= 0;
	public static int DATA_TOTAL_SIZE 			= 0;
	
	/**
	 * Each map is keyed by the matching constants above; as a HashMap, its iteration order is not
	 * guaranteed to follow the insertion order below.
	 */
	public static Map<Integer, String> mInfoNavItem 	= new HashMap<Integer, String>();
	public static Map<Integer, String> mScheNavItem 	= new HashMap<Integer, String>();
	public static Map<Integer, String> mProcessNavItem 	= new HashMap<Integer, String>();
	public static Map<Integer, String> mDocNavItem 		= new HashMap<Integer, String>();
	public static Map<Integer, String> mApproveNavItem 	= new HashMap<Integer, String>();
	public static Map<Integer, String> mContactNavItem 	= new HashMap<Integer, String>();
	
	static{
		//Information Map
		mInfoNavItem.put(INFO_MSG, "消息");
		mInfoNavItem.put(INFO_NOTICE, "通知");
		mInfoNavItem.put(INFO_NEWS, "新闻");
		mInfoNavItem.put(INFO_BULLETIN, "公告");
		mInfoNavItem.put(INFO_DOC , "文件");
		mInfoNavItem.put(INFO_ALL, "全部");
		
		//Schedule Item Map
		mScheNavItem.put(SCHE_PROCESSING, "进行中");
		mScheNavItem.put(SCHE_FINISHED, "已完成");
		mScheNavItem.put(SCHE_ALL, "全部");
		
		//Process Center Nav Map
		mProcessNavItem.put(PC_APPROVE, "待我审批");
		mProcessNavItem.put(PC_READ, "待我阅读");
		mProcessNavItem.put(PC_SCHEDULE, "日程待办");
		mProcessNavItem.put(PC_TASK, "任务待办");
		
		//Document Nav Map
		mDocNavItem.put(DOC_KNOWLEDGE, "知识管理");
		mDocNavItem.put(DOC_DOWNLOAD, "下载中心");
		mDocNavItem.put(DOC_RULE, "规章制度");
		mDocNavItem.put(DOC_JOURNAL, "电子期刊");
		mDocNavItem.put(DOC_PERSONAL, "个人文件柜");
		
		//Approve Center Nav Map
		mApproveNavItem.put(AC_DWSP, "待我审批");
		mApproveNavItem.put(AC_JWSP, "经我审批");
		
		//Contact Types Nav Map
		mContactNavItem.put(CC_COMPANY, "公司");
		mContactNavItem.put(CC_COMMON, "公共");
		mContactNavItem.put(CC_PERSON, "个人");
	}
	
	public static void setBaseUrl(String urlPrefix, String baseUrl){
		BASE_DOMAIN = urlPrefix + baseUrl;
		BASE_URL = BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
	}
	
	/**
	 * Does nothing beyond the superclass; all shared state is set up by static initializers when
	 * App loads.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
}
