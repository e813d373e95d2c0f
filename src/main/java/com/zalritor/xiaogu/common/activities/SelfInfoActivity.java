/*
 * Lets the signed-in user view and edit their profile: avatar, name, sex, university, college,
 * major, degree and student number. Values are read from local preferences on every resume. Name,
 * student number, college and major open AddInfoActivity to be edited there. Sex, degree and
 * university are picked in bottom dialogs, posted by addInfo, then saved locally and shown. The
 * avatar is captured or picked and cropped through CropHelper, which reports back through the
 * CropHandler callbacks. updatePhoto then uploads it and stores the returned image address.
 */
package com.zalritor.xiaogu.common.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.crop.CropHandler;
import com.zalritor.xiaogu.common.crop.CropHelper;
import com.zalritor.xiaogu.common.crop.CropParams;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.LogUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.zalritor.xiaogu.common.views.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 修改个人信息页面
 *
 */
public class SelfInfoActivity extends BaseActivity implements CropHandler,View.OnClickListener {
	
	@ViewInject(R.id.rlHead)
	private RelativeLayout rlHead;
	@ViewInject(R.id.rlName)
	private RelativeLayout rlName;
	@ViewInject(R.id.rlSex)
	private RelativeLayout rlSex;
	@ViewInject(R.id.rlUniversity)
	private RelativeLayout rlUniversity;
	@ViewInject(R.id.rlCollege)
	private RelativeLayout rlCollege;
	@ViewInject(R.id.rlMajor)
	private RelativeLayout rlMajor;
	@ViewInject(R.id.rlDegree)
	private RelativeLayout rlDegree;
	@ViewInject(R.id.rlStuNum)
	private RelativeLayout rlStuNum;
	@ViewInject(R.id.civ_icon)
	private CircleImageView civ_icon;
	@ViewInject(R.id.tvNameHint)
	private TextView tvNameHint;
	@ViewInject(R.id.tvSexHint)
	private TextView tvSexHint;
	@ViewInject(R.id.tvUniversityHint)
	private TextView tvUniversityHint;
	@ViewInject(R.id.tvMajorHint)
	private TextView tvMajorHint;
	@ViewInject(R.id.tvDegreeHint)
	private TextView tvDegreeHint;
	@ViewInject(R.id.tvStuNumHint)
	private TextView tvStuNumHint;
	@ViewInject(R.id.tvCollegeHint)
	private TextView tvCollegeHint;
	@ViewInject(R.id.ivBack)
	private LinearLayout ivBack;
	
	/**
	 * School names for the university dialog, filled asynchronously by getSchoolList; entries are
	 * only appended, never removed.
	 */
	private List<String> universityList=new ArrayList<String>();
	private Dialog universityDialog;
	/** 性别选择的对话框 */
	private Dialog choiceDialog;
	private Dialog degreeDialog;
	/**
	 * Which field the pending selection edits ("sex", "degree" or "university"); set in onClick
	 * before a dialog opens and read by setData and by addInfo's response handler.
	 */
	private String type;
	/**
	 * Sent as the result data in onDestroy together with result code 20.
	 */
	private Intent proIntent;

	@Override
	public int getLayoutId() {
		return R.layout.activity_self_infomation;
	}

	/**
	 * Creates the crop parameters before any click can reach itemsOnClick, starts loading the
	 * school list, and wires every row to onClick. In the teacher build the major, degree and
	 * student-number rows are hidden and the university text is greyed.
	 */
	@Override
	public void init() {	
		mCropParams = new CropParams(this);
		if (MyApplication.getInstance().PACKAGE_APP == MyApplication.APP_TEACHER) {
			rlMajor.setVisibility(View.GONE);
			rlDegree.setVisibility(View.GONE);
			rlStuNum.setVisibility(View.GONE);
			tvUniversityHint.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		}
		getSchoolList();
		rlHead.setOnClickListener(this);
		rlName.setOnClickListener(this);
		rlSex.setOnClickListener(this);
		rlUniversity.setOnClickListener(this);
		rlStuNum.setOnClickListener(this);
		rlCollege.setOnClickListener(this);
		rlMajor.setOnClickListener(this);
		rlDegree.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}
	
	 /**
     * 读取已保存的数据
     */
    @Override
	protected void onResume() {
    	// Reloading here, rather than once in init, makes values stored under these preference
    	// keys while another screen was open appear when this one returns.
    	ImageLoader.getInstance().displayImage(SPreference.getPreference(this, "headImgUrl"), civ_icon, ImageLoaderOptions.list_options);
		tvNameHint.setText(SPreference.getPreference(this, "name"));
		tvSexHint.setText(SPreference.getPreference(this, "sex"));
		tvUniversityHint.setText(SPreference.getPreference(this, "university"));
		tvCollegeHint.setText(SPreference.getPreference(this, "institute"));
		tvMajorHint.setText(SPreference.getPreference(this, "professional"));
		tvDegreeHint.setText(SPreference.getPreference(this, "degree"));
		tvStuNumHint.setText(SPreference.getPreference(this, "userNo"));
		super.onResume();
	}
    
	@Override
	public void onClick(View v) {
		// The intent is only used by the text-field rows; each passes the field key as "type" and
		// the current trimmed label text under that same key, e.g. type "institute" with the
		// college text.
		Intent intent=new Intent();
		intent.setClass(this, AddInfoActivity.class);
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.rlHead:
			show();
			break;
		case R.id.rlName:
			String name=tvNameHint.getText().toString().trim();
			intent.setClass(this, AddInfoActivity.class);
			intent.putExtra("type", "name");
			 intent.putExtra("name", name);
			startActivity(intent);
			break;
		case R.id.rlSex:
			// Dialog-based rows record the field in type first, because addInfo and setData pick
			// the request key and the label to update from it.
			type="sex";
			showSexChoiceDialog();
			break;
		case R.id.rlStuNum:
			String stuNum=tvStuNumHint.getText().toString().trim();
			intent.setClass(this, AddInfoActivity.class);
			intent.putExtra("type", "userNo");
			 intent.putExtra("userNo", stuNum);
			startActivity(intent);
			break;
		case R.id.rlCollege:
			String college=tvCollegeHint.getText().toString().trim();
			intent.setClass(this, AddInfoActivity.class);
			intent.putExtra("type", "institute");
			 intent.putExtra("institute", college);
			startActivity(intent);
			break;
		case R.id.rlMajor:
			String major=tvMajorHint.getText().toString().trim();
			intent.setClass(this, AddInfoActivity.class);
			intent.putExtra("type", "professional");
			 intent.putExtra("professional", major);
			startActivity(intent);
			break;
		case R.id.rlDegree:
			type="degree";
			showDegreeChoiceDialig();
			break;
		case R.id.rlUniversity:
			type="university";
			showUniversityDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * Popup offering camera or gallery; replaced with a new instance on each show().
	 */
	private SelectPicPopupWindow menuWindow; // 自定义弹出框类
	/** 头像捕获工具类 */
	private CropParams mCropParams;
	/**
	 * Shows the avatar source popup at the bottom of the screen and dims the activity to half
	 * alpha; the dismiss listener restores full alpha however the popup closes.
	 */
	public void show() {
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.information), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		Utility.setWindowBackground(this,0.5f);
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
			}
		});
	}

	/**
	 * Handles the popup buttons: the popup is dismissed first, then the crop params are refreshed
	 * and the chosen capture is started. compress is set false so that onPhotoCropped uploads the
	 * cropped image directly.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			mCropParams.refreshUri();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo:
				mCropParams.enable = true;
				mCropParams.compress = false;
				Intent intent = CropHelper.buildCameraIntent(mCropParams);
				startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
				
				break;
			// 相册选择
			case R.id.btn_pick_photo:
				mCropParams.enable = true;
				mCropParams.compress = false;
	            Intent galleryIntent = CropHelper.buildGalleryIntent(mCropParams);
	            // Gallery picks use REQUEST_CROP while the camera uses REQUEST_CAMERA; both
	            // results return through onActivityResult to CropHelper.handleResult.
	            startActivityForResult(galleryIntent, CropHelper.REQUEST_CROP);
		        break;
			default:
				break;
			}
		}

	};
    /**
     * 修改头像
     */
	public void updatePhoto(Uri uri) {
		// Uploads the cropped file from the uri's path with the user id and a token for this
		// endpoint. Only code "200" counts as success; then the "data" string is stored as
		// headImgUrl and loaded into the avatar. Any other code shows the server's "msg".
		String url = "https://api.school.example/index.php/user/cimage/";
		String api_token = TokenUtils.getToken("usercimage");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("userId", SPreference.getId(this));
		params.put("image", new File(uri.getPath()));
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			
			@Override
			public void onSuccess(String result) {
				try {
					String msg = GsonUtils.getStr(result,"msg");
					String code = GsonUtils.getStr(result,"code");
					if ("200".equals(code)) {
						String path = GsonUtils.getStr(result,"data");
						SPreference.setPreference(SelfInfoActivity.this, "headImgUrl", path);
						ImageLoader.getInstance().displayImage(path, civ_icon, ImageLoaderOptions.list_options);
						ToastUtil.showToast("修改成功");
					}else {
						ToastUtil.showToast(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				// Network or HTTP failure only shows a toast; the old avatar stays.
				ToastUtil.showToast("连接网络失败，请检查网络...");
			}
		});

	}
	
	@Override
	public void onPhotoCropped(Uri uri) {
		// Uploads only when compression is off, which itemsOnClick always sets, so every cropped
		// avatar is sent.
		if(!mCropParams.compress){
			updatePhoto(uri);
		}

	}

	@Override
	public void onCompressed(Uri uri) {
		ToastUtil.showToast("onCompressed" + uri.toString());
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onFailed(String message) {
		
	}

	/**
	 * Lets CropHelper launch follow-up activities from this activity so their results come back to
	 * onActivityResult.
	 */
	@Override
	public void handleIntent(android.content.Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to CropHelper with this activity as the handler, which is how
		// onPhotoCropped and the other callbacks are reached.
		CropHelper.handleResult(this, requestCode, resultCode, data);
		if (requestCode == 1) {
			LogUtils.d("", "");
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the crop helper's cache directory so cropped image files do not build up.
		CropHelper.clearCacheDir();
		this.setResult(20, proIntent);
		super.onDestroy();
	}


	
	/**
	 * Fetches all universities. On code "200", "data" is parsed as a JSON array and each element's
	 * "university" field is appended. For example, three elements give three dialog rows. Other
	 * codes are ignored silently.
	 */
	private void getSchoolList(){
		String url = "https://api.school.example/index.php/user/alluniversity";
		String api_token = TokenUtils.getToken("useralluniversity");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		
		HttpUtils.post(url, params, new BaseHttpCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				System.out.println("学校列表"+result);
				try {
					String code = GsonUtils.getStr(result,"code");
					if ("200".equals(code)) {
						String data= GsonUtils.getStr(result,"data");
						String university;
						JSONArray array=new JSONArray(data);
						for(int i=0;i<array.length();i++){
							university=GsonUtils.getStr(array.getString(i), "university");
							universityList.add(university);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("操作异常，请稍后重试");
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showToast("连接网络失败，请检查网络...");
			}
			
		});
	}
	/** 加载学校选择对话框 */
	private void showUniversityDialog() {
		universityDialog = new Dialog(this, R.style.dialog);
		View selectView = View.inflate(this, R.layout.select_school_dialog, null);
		universityDialog.setContentView(selectView);
		initUniversityView(selectView);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window dialogWindow = universityDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// All three choice dialogs share this setup: a full-width bottom sheet with a slide style,
		// closable by touching outside, with the activity dimmed to half alpha.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.countrystyle);
		lp.width = display.getWidth();
		dialogWindow.setAttributes(lp);
		universityDialog.setCanceledOnTouchOutside(true);
		Utility.setWindowBackground(this, 0.5f);
		// The cancel listener covers back-press and outside touches; explicit button clicks call
		// dismiss, which does not fire it, so those handlers restore alpha themselves.
		universityDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utility.setWindowBackground(SelfInfoActivity.this, 1.0f);
			}
		});

		universityDialog.show();
	}	
	
	/**
	 * 初始化学校选择dialog的界面
	 * 
	 * @param selectView
	 *            具体的view
	 */
	private void initUniversityView(View selectView) {
		ListView lv_class_content = (ListView) selectView.findViewById(R.id.lv_class_content);
	
		TextView tv_class_cancle = (TextView) selectView.findViewById(R.id.tv_class_cancle);
		tv_class_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				universityDialog.dismiss();
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
			}
		});
		
		// The adapter wraps universityList itself, so position maps straight to the list index
		// used in the click handler.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_dialog, R.id.tv,
				universityList);
		lv_class_content.setAdapter(adapter);
		lv_class_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				universityDialog.dismiss();
				// Sends the chosen school name; type was set to "university" in onClick.
				addInfo(universityList.get(position));
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
				
			}
		});
	}
	
	/**
	 * 显示学历
	 */
	private void showDegreeChoiceDialig() {
		degreeDialog = new Dialog(this, R.style.dialog);
		View selectView = View.inflate(this, R.layout.select_degree_dialog, null);
		degreeDialog.setContentView(selectView);
		initDegreeView(selectView);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window dialogWindow = degreeDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.countrystyle);
		lp.width = display.getWidth();
		dialogWindow.setAttributes(lp);
		degreeDialog.setCanceledOnTouchOutside(true);
		Utility.setWindowBackground(this, 0.5f);
		degreeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utility.setWindowBackground(SelfInfoActivity.this, 1.0f);
			}
		});

		degreeDialog.show();
	}

	/**
	 * 初始化学历的界面
	 * 
	 * @param selectView
	 *            具体的view
	 */
	private void initDegreeView(View selectView) {
		// The degree choices send their own label text, so the value posted is exactly what the
		// layout shows.
		final TextView tv_degree_middom = (TextView) selectView.findViewById(R.id.tv_degree_middom);
		final TextView tv_degree_big = (TextView) selectView.findViewById(R.id.tv_degree_big);
		final TextView tv_degree_bachler = (TextView) selectView.findViewById(R.id.tv_degree_bachler);
		TextView tv_degree_cancle = (TextView) selectView.findViewById(R.id.tv_degree_cancle);
		tv_degree_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				degreeDialog.dismiss();
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
			}
		});
		tv_degree_middom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				degreeDialog.dismiss();
				addInfo(tv_degree_middom.getText().toString());
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
			}
		});
		tv_degree_big.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addInfo(tv_degree_big.getText().toString());
				degreeDialog.dismiss();
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
			}
		});
		tv_degree_bachler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				degreeDialog.dismiss();
				addInfo(tv_degree_bachler.getText().toString());
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
			}
		});
	}

	/**
	 * 显示性别选择
	 */
	private void showSexChoiceDialog() {
		// Builds the sex dialog the same way as the university and degree dialogs, with the same
		// dimming and cancel handling.
		choiceDialog = new Dialog(this, R.style.dialog);
		View selectView = View.inflate(this, R.layout.select_sex_dialog, null);
		choiceDialog.setContentView(selectView);
		initChoiceView(selectView);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window dialogWindow = choiceDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.countrystyle);
		lp.width = display.getWidth();
		dialogWindow.setAttributes(lp);
		choiceDialog.setCanceledOnTouchOutside(true);
		Utility.setWindowBackground(this, 0.5f);
		choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utility.setWindowBackground(SelfInfoActivity.this, 1.0f);
			}
		});

		choiceDialog.show();
	}

	/**
	 * 初始化界面
	 * 
	 * @param selectView
	 *            具体的view
	 */
	private void initChoiceView(View selectView) {
		TextView tv_sex_male = (TextView) selectView.findViewById(R.id.tv_sex_male);
		TextView tv_sex_famale = (TextView) selectView.findViewById(R.id.tv_sex_famale);
		TextView tv_sex_cancle = (TextView) selectView.findViewById(R.id.tv_sex_cancle);
		tv_sex_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choiceDialog.dismiss();
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
			}
		});
		tv_sex_male.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choiceDialog.dismiss();
				// Sex is sent as the fixed strings shown here rather than a label from the layout.
				addInfo("男");
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
			}
		});
		tv_sex_famale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choiceDialog.dismiss();
				addInfo("女");
				Utility.setWindowBackground(SelfInfoActivity.this,1.0f);
			}
		});
	}
	/**
	 * Posts one field edit with the user id and a token for this endpoint; setData adds the field
	 * under the key named by type. The inherited dialog is shown before the request and dismissed
	 * on success, parse error and failure alike.
	 */
	private void addInfo(final String content) {
		String url = "https://api.school.example/index.php/user/wsui/";
		String api_token = TokenUtils.getToken("userwsui");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("userId", SPreference.getId(this));
		setData(type, params, content);
		dialog.show();
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					String code = GsonUtils.getStr(result, "code");
					dialog.dismiss();
					if ("200".equals(code)) {
						// On success the value is saved under the same key it was sent with and
						// shown in the matching label; any other type updates nothing.
						switch (type) {
						case "sex":
							SPreference.setPreference(getBaseContext(), "sex", content);
							tvSexHint.setText(content);
							break;
						case "university":							
							SPreference.setPreference(getBaseContext(), "university", content);
							tvUniversityHint.setText(content);
							break;
						case "degree":
							SPreference.setPreference(getBaseContext(), "degree", content);
							tvDegreeHint.setText(content);
							break;
						}
					}else {
						// On a non-"200" code nothing is saved and the server's "msg" is shown.
						ToastUtil.showToast(GsonUtils.getStr(result, "msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					ToastUtil.showToast("操作异常，请稍后重试");
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				dialog.dismiss();
				ToastUtil.showToast("连接网络失败，请检查网络...");
			}
		});
	}

	/**
	 * 设置具体的编辑信息
	 * 
	 * @param type
	 *            类型
	 * @param params
	 *            请求需要的参数
	 * @param content
	 *            具体的内容
	 */
	public void setData(String type, RequestParams params, String content) {
		// Adds content under the key equal to type for the three dialog fields; any other type
		// leaves params unchanged, and null params are ignored.
		if (params != null) {
			switch (type) {
			case "sex":
				params.put("sex", content);
				break;
			case "university":
				params.put("university", content);
				break;
			case "degree":
				params.put("degree", content);
				break;
			}
		}
	}
}
