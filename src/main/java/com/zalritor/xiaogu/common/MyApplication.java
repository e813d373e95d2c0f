/*
 * Application singleton that sets up process-wide services at startup and exposes them through
 * static and instance getters. onCreate starts push and analytics, stores the static context,
 * handler and instance, decides teacher or student from the package name, loads the two no-Wi-Fi
 * flags from preferences, then opens the download database, builds the network manager and
 * configures the image loader. Screens share its activity lists, current-activity and
 * current-fragment slots and the lazily built Gson. Static getters return null until onCreate has
 * run.
 */
package com.zalritor.xiaogu.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.zalritor.xiaogu.common.download.DownloadManager;
import com.zalritor.xiaogu.common.download.LoadDatabase;
import com.zalritor.xiaogu.common.manager.NetworkManager;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance() returns null before the application object is created.
	 */
	private static MyApplication instance;
	/** APP是够是老师或者学生 的开全局关变量*/
	public int PACKAGE_APP;
	/**
	 * Compared against PACKAGE_APP by isTeacher(); the int field default 0 matches this value.
	 */
	public static int APP_TEACHER = 0;
	public static int APP_STUDENT = 1;
	public static boolean isLoad = false;
	public static boolean isNoWifiPlay = false;
	public static boolean isNoWifiDownload = false;
	public DownloadManager downloadManager;
	private LoadDatabase loadDatabase;
	private NetworkManager networkManager;
	/**
	 * Screens add themselves here on init and remove themselves when closed via back, so it holds
	 * the screens currently open in that flow.
	 */
	public List<Activity > activityList = new ArrayList<Activity>();
	private Gson gson;
	public NetworkManager getNetworkManager() {
		return networkManager;
	}
	
	public static MyApplication getInstance() {
		return instance;
	}
	
	public boolean isTeacher(){
		if (PACKAGE_APP == APP_TEACHER) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
		MobclickAgent.openActivityDurationTrack(false); // 友盟统计
		// mContext must be set before the SPreference reads and initImageLoader below, because
		// both fetch it through getContext().
		mContext = this;
		instance = this;
		mHandler = new Handler();
		// Reads the running package name; on the teacher build it matches the teacher id compared
		// below.
		String packageName =mContext.getApplicationInfo().packageName; 
		System.out.print("packageName" + packageName);
		try {
		// The returned info is not used; if the lookup throws, neither branch runs and PACKAGE_APP
		// keeps its default 0, which equals APP_TEACHER, so isTeacher() reports true.
		getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		if("com.zalritor.xiaogu.teacher".equals(packageName)){
			PACKAGE_APP = APP_TEACHER;
		}else{
			PACKAGE_APP = APP_STUDENT;
		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		isNoWifiPlay = SPreference.getBoolean(MyApplication.getContext(), "isNoWifiPlay");
		isNoWifiDownload = SPreference.getBoolean(MyApplication.getContext(), "isNoWifiDownload");
		// 加载数据库初始化
		downloadManager = DownloadManager.getInstance();
		loadDatabase = LoadDatabase.getInstance(this);
		// Opening a writable database here makes it exist before any download code needs it.
		loadDatabase.getWritableDatabase();
		networkManager = new NetworkManager(this);
		// 图片加载框架初始化
		initImageLoader(this);
	}

	private Activity mActivity = null;

	private Fragment mFragment = null;

	/** 
	 * @return the mActivity
	 */
	public Activity getCurrentActivity() {
		return mActivity;
	}

	/** 
	 * @param activity the activity to set
	 */
	public void setCurrentActivity(Activity activity) {
		mActivity = activity;
	}

	/** 
	 * @return the mFragment
	 */
	public Fragment getCurrentFragment() {
		return mFragment;
	}

	/** 
	 * @param fragment the fragment to set
	 */
	public void setCurrentFragment(Fragment fragment) {
		mFragment = fragment;
	}

	public static Context getContext() {
		return mContext;
	}

	public static Handler getMainHandler() {
		return mHandler;
	}

	private static Context mContext;
	private static Handler mHandler;
	public boolean havenewmessage = false;
	public boolean havenewquestion = false;

	public List<Activity> closeActivityList = new ArrayList<Activity>();


	/**
	 * Uses 3 worker-thread priority (NORM_PRIORITY 5 minus 2), a 52,428,800-byte disk cache with
	 * MD5-named files, and LIFO order so the newest request loads first. The memory-cache size
	 * comes from the static getContext() rather than the parameter, so this only works after
	 * onCreate has set it.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50
																										// Mb
				.memoryCacheExtraOptions(Util.px2dip(MyApplication.getContext(), 70), Util.px2dip(MyApplication.getContext(), 70))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}
	// 提供Gson的实例方法
	public Gson 	getGson() {
		// Built on the first call and then reused.
		if (gson == null) {
			gson = new GsonBuilder().create();
		}
		return gson;
	}
}
