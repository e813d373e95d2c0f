/*
 * Shows one article, either fetched from the server or read from the offline download cache, and
 * lets the reader collect, comment on, download and share it. init reads the launch extras and
 * wires the click listeners. It then either loads the cached ArticleFile through showOffline, or
 * starts getDetail and getLikeStatus. Both paths fill the header through showMeta and build the
 * body through showContent. The fetched ArticleDetail is kept in detail and read later by
 * download, share and getCommentNum, so those do little until the detail request has succeeded.
 * Each onStart stamps a start time, and each onStop in online mode posts the elapsed milliseconds
 * as a reading record.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.ArticleDetail;
import com.zalritor.xiaogu.common.bean.CommentInfo;
import com.zalritor.xiaogu.common.download.ArticleFile;
import com.zalritor.xiaogu.common.download.DownloadManager;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.manager.NetworkManager;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.statics.UrlConstants;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ShareUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.UrlUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 文章详情: 标题, 发布信息, 按 displayOrder 排列的内容块(文字/图片/长图/视频),
 * 收藏, 评论, 离线下载, 分享; 离开时提交阅读时长
 * 启动参数: article_id, bookId(可无), booktitle(可无), offline(我的下载进入时为 true, 只读本地缓存)
 */
public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

	/** 内容块类型 */
	private static final int TYPE_TEXT = 1;
	/**
	 * TYPE_IMAGE and TYPE_LONG_IMAGE share one inflated layout in showContent; only the long type
	 * gets a fixed-height crop and a different viewer in showImage.
	 */
	private static final int TYPE_IMAGE = 2;
	private static final int TYPE_LONG_IMAGE = 3;
	private static final int TYPE_VIDEO = 4;

	/** AddOneCommentActivity 评论成功时的 resultCode */
	private static final int RESULT_COMMENT = 20;

	@ViewInject(R.id.iv_articledetail_back)
	private ImageView iv_articledetail_back;
	@ViewInject(R.id.tv_articledetail_booktitle)
	private TextView tv_articledetail_booktitle;
	@ViewInject(R.id.tv_articledetail_share)
	private TextView tv_articledetail_share;
	@ViewInject(R.id.tv_articledetail_title)
	private TextView tv_articledetail_title;
	@ViewInject(R.id.tv_articledetail_time)
	private TextView tv_articledetail_time;
	@ViewInject(R.id.tv_articledetail_scan)
	private TextView tv_articledetail_scan;
	@ViewInject(R.id.tv_articledetail_origin)
	private TextView tv_articledetail_origin;
	@ViewInject(R.id.ll_articledetail_content)
	private LinearLayout ll_articledetail_content;
	@ViewInject(R.id.rl_articledetail_comment)
	private RelativeLayout rl_articledetail_comment;
	@ViewInject(R.id.tv_articledetail_commentnum)
	private TextView tv_articledetail_commentnum;
	@ViewInject(R.id.ll_articledetail_bottom)
	private LinearLayout ll_articledetail_bottom;
	@ViewInject(R.id.tv_articledetail_write)
	private TextView tv_articledetail_write;
	@ViewInject(R.id.iv_articledetail_collect)
	private ImageView iv_articledetail_collect;
	@ViewInject(R.id.tv_articledetail_download)
	private TextView tv_articledetail_download;

	/**
	 * Sent with every request and used as the lookup key into the download cache in showOffline.
	 */
	private String articleId;
	/**
	 * Missing or empty for news articles; when present it selects the book endpoint in submitWatch
	 * and is forwarded to the video player.
	 */
	private String bookId;
	private String booktitle;
	/**
	 * True hides share, comments and the bottom bar, and skips the reading-time submit in onStop.
	 */
	private boolean offline;
	private String userId;
	/**
	 * Null until getDetail succeeds; download returns early and share shows its toast while it is
	 * null, and getCommentNum only updates it when it is set.
	 */
	private ArticleDetail detail;
	/**
	 * Mirrors the collect icon; setLike is the only writer, and changeStatus flips it only after
	 * the server accepts the toggle.
	 */
	private boolean is_like;
	/** 本次进入页面的时间, 离开时算阅读时长 */
	private long start;
	/** 离线时: 网络地址 -> 已下载的本地文件 */
	private Map<String, String> localFiles = new HashMap<String, String>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_article_detail;
	}

	/**
	 * Extras are read before any request is built because getDetail, getLikeStatus and showOffline
	 * all send or look up articleId and userId.
	 */
	@Override
	public void init() {
		Intent intent = getIntent();
		articleId = intent.getStringExtra("article_id");
		bookId = intent.getStringExtra("bookId");
		booktitle = intent.getStringExtra("booktitle");
		offline = intent.getBooleanExtra("offline", false);
		// The saved user id, read once per screen; LauncherActivity treats an empty one as logged
		// out.
		userId = SPreference.getId(this);

		// An empty or missing book title falls back to the generic page title.
		if (!TextUtils.isEmpty(booktitle)) {
			tv_articledetail_booktitle.setText(booktitle);
		} else {
			tv_articledetail_booktitle.setText("文章详情");
		}
		// A plain label until the detail arrives and showCommentNum adds the count.
		tv_articledetail_commentnum.setText("全部评论");
		iv_articledetail_back.setOnClickListener(this);
		tv_articledetail_share.setOnClickListener(this);
		rl_articledetail_comment.setOnClickListener(this);
		tv_articledetail_write.setOnClickListener(this);
		iv_articledetail_collect.setOnClickListener(this);
		tv_articledetail_download.setOnClickListener(this);

		// In online mode both requests are started one after the other without waiting, so the
		// collect icon and the body may update in either order.
		if (offline) {
			// 离线阅读: 只显示本地缓存, 不联网
			tv_articledetail_share.setVisibility(View.GONE);
			rl_articledetail_comment.setVisibility(View.GONE);
			ll_articledetail_bottom.setVisibility(View.GONE);
			showOffline();
		} else {
			getDetail();
			getLikeStatus();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reset on every onStart, so each visible stretch is timed on its own; returning from the
		// image viewer or video player starts a new interval.
		start = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		if (!offline) {
			// Elapsed milliseconds since the last onStart, e.g. start 1000 and now 46000 gives
			// "45000"; every stop sends one record, so opening a viewer and coming back produces
			// two.
			long watchtime = System.currentTimeMillis() - start;
			submitWatch(String.valueOf(watchtime));
		}
		super.onStop();
	}

	/**
	 * 文章详情
	 */
	private void getDetail() {
		String url = UrlConstants.IP1 + UrlConstants.ARTICLEDETAIL;
		String api_token = TokenUtils.getToken("articledetail");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("articleId", articleId);
		params.put("userId", userId);
		// The progress dialog is dismissed in both callbacks; a JSON error only prints the stack
		// trace and leaves the body empty without a toast.
		dialog.show();
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				dialog.dismiss();
				try {
					String code = GsonUtils.getStr(result, "code");
					// Only code "200" counts as success; any other code leaves the page blank
					// silently.
					if ("200".equals(code)) {
						String data = GsonUtils.getStr(result, "data");
						ArticleDetail info = GsonUtils.toBean(data, ArticleDetail.class);
						// A null parse leaves detail unchanged, so download and share keep
						// refusing.
						if (info != null) {
							detail = info;
							showDetail();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				dialog.dismiss();
				ToastUtil.showToast("联网失败，请检查网络");
			}
		});
	}

	/**
	 * Only the online path calls this; the offline path fills the same header from ArticleFile
	 * fields and shows no comment count.
	 */
	private void showDetail() {
		tv_articledetail_title.setText(detail.getTitle());
		showMeta(detail.getPublishTime(), detail.getScanNum(), detail.getArticleOrigin());
		showCommentNum(detail.getCommentNum());
		showContent(detail.getContent());
	}

	/**
	 * 离线: 从下载缓存读出文章, 图片视频用下载好的本地文件
	 */
	private void showOffline() {
		// A null entry means the article is not in the download cache; the page then keeps only
		// its title bar.
		ArticleFile file = MyApplication.getInstance().downloadManager.get(articleId);
		if (file == null) {
			return;
		}
		tv_articledetail_title.setText(file.title);
		showMeta(file.publishTime, file.scanNum, file.articleOrigin);
		// URLs and local file names are pulled from the stored content JSON as two lists and
		// paired by index; the loop stops at the shorter list, so unmatched extras are dropped.
		List<String> urlList = UrlUtils.getUrlList(file.content);
		List<String> nameList = UrlUtils.getLocationName(file.content);
		for (int i = 0; i < urlList.size() && i < nameList.size(); i++) {
			// Paths are built under DOWNLOAD_DIR of the manager-package DownloadManager, a
			// different class from the imported download-package one that holds the cache.
			localFiles.put(urlList.get(i), com.zalritor.xiaogu.common.manager.DownloadManager.DOWNLOAD_DIR + "/" + nameList.get(i));
		}
		// Parsed back from the JSON that download wrote with Gson from the same Content list, so
		// the block fields round-trip.
		showContent(GsonUtils.toList(file.content, ArticleDetail.Content.class));
	}

	private void showMeta(String publishTime, String scanNum, String articleOrigin) {
		tv_articledetail_time.setText(publishTime);
		// A null count shows "浏览 0".
		tv_articledetail_scan.setText("浏览 " + (scanNum == null ? "0" : scanNum));
		tv_articledetail_origin.setText(articleOrigin);
	}

	private void showCommentNum(String commentNum) {
		// E.g. "12" shows 全部评论(12); null shows 全部评论(0).
		tv_articledetail_commentnum.setText("全部评论(" + (commentNum == null ? "0" : commentNum) + ")");
	}

	/**
	 * 内容块按 displayOrder 排序后依次加入
	 */
	private void showContent(List<ArticleDetail.Content> list) {
		// Cleared first so another call replaces the body instead of appending; a null list leaves
		// the body empty.
		ll_articledetail_content.removeAllViews();
		if (list == null) {
			return;
		}
		// Relies on Content being Comparable and sorts the caller's list in place.
		Collections.sort(list);
		LayoutInflater inflater = LayoutInflater.from(this);
		// content is final so each anonymous click listener below captures its own block.
		for (final ArticleDetail.Content content : list) {
			switch (content.getDisplayType()) {
				case TYPE_TEXT: {
					// Inflated with the container as parent but not attached, so the item's layout
					// params are resolved before addView.
					TextView textView = (TextView) inflater.inflate(R.layout.item_article_detail_text, ll_articledetail_content, false);
					textView.setText(content.getContent());
					ll_articledetail_content.addView(textView);
					break;
				}
				case TYPE_IMAGE:
				case TYPE_LONG_IMAGE: {
					View view = inflater.inflate(R.layout.item_article_detail_image, ll_articledetail_content, false);
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_articledetail_image);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_articledetail_imgtitle);
					if (content.getDisplayType() == TYPE_LONG_IMAGE) {
						// 长图只显示一截, 点击看全图
						imageView.setAdjustViewBounds(false);
						// The height is 200dp converted to pixels by screen density, e.g. 200 ×
						// 3.0 = 600 px; adjustViewBounds is turned off so the crop keeps that
						// height.
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								(int) (200 * getResources().getDisplayMetrics().density)));
					}
					setImgTitle(tv_title, content.getImgTitle());
					ImageLoader.getInstance().displayImage(getImageUri(content.getImgUrl()), imageView, ImageLoaderOptions.list_options);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showImage(content);
						}
					});
					ll_articledetail_content.addView(view);
					break;
				}
				case TYPE_VIDEO: {
					View view = inflater.inflate(R.layout.item_article_detail_video, ll_articledetail_content, false);
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_articledetail_video);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_articledetail_videotitle);
					setImgTitle(tv_title, content.getImgTitle());
					ImageLoader.getInstance().displayImage(getImageUri(content.getImgUrl()), imageView, ImageLoaderOptions.list_options);
					// The whole frame is the click target; playback uses realUrl while the
					// thumbnail uses imgUrl.
					view.findViewById(R.id.fl_articledetail_video).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playVideo(content.getRealUrl());
						}
					});
					ll_articledetail_content.addView(view);
					break;
				}
				// Unknown display types add nothing.
				default:
					break;
			}
		}
	}

	/**
	 * A null or empty caption hides the caption row entirely.
	 */
	private void setImgTitle(TextView textView, String imgTitle) {
		if (TextUtils.isEmpty(imgTitle)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(imgTitle);
		}
	}

	/**
	 * 已下载到本地的文件路径, 没有时返回 null
	 */
	private String getLocalPath(String url) {
		// The path is returned only if the file still exists, so a deleted download falls back to
		// the network URL; localFiles is filled only in showOffline, so online this always returns
		// null.
		String path = localFiles.get(url);
		if (path != null && new File(path).exists()) {
			return path;
		}
		return null;
	}

	private String getImageUri(String url) {
		String path = getLocalPath(url);
		return path != null ? "file://" + path : url;
	}

	/**
	 * 点击图片看大图: imgUrl 是文中显示的图, realUrl 是点开看的图(长图为完整长图)
	 */
	private void showImage(ArticleDetail.Content content) {
		String imageUrl = TextUtils.isEmpty(content.getRealUrl()) ? content.getImgUrl() : content.getRealUrl();
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		// The lookup uses the chosen URL (realUrl when set), so a long image is found locally only
		// if its full-size URL was among the downloaded ones.
		String path = getLocalPath(imageUrl);
		Intent intent = new Intent();
		if (content.getDisplayType() == TYPE_LONG_IMAGE) {
			// 网络长图用 DisplayLongPictureActivity; 已下载的用 LongImageActivity, 它以路径中含包名判断本地文件
			intent.setClass(this, path != null ? LongImageActivity.class : DisplayLongPictureActivity.class);
			intent.putExtra("imageUrl", path != null ? path : imageUrl);
		} else {
			intent.setClass(this, WebViewShowImageActivity.class);
			intent.putExtra("imageUrl", path != null ? "file://" + path : imageUrl);
		}
		startActivity(intent);
	}

	private void playVideo(String videoUrl) {
		if (TextUtils.isEmpty(videoUrl)) {
			return;
		}
		String path = getLocalPath(videoUrl);
		// The Wi-Fi check applies only to streaming: a downloaded video plays on any network, and
		// MyApplication.isNoWifiPlay, which SettingActivity toggles, lifts the block.
		if (path == null && !NetworkManager.isWifiConnected() && !MyApplication.isNoWifiPlay) {
			ToastUtil.showToast("当前为非Wi-Fi网络，可在设置中开启非Wi-Fi网络下播放视频");
			return;
		}
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		// isLocalVideo tells the player whether videoUrl holds a file path or a network URL.
		intent.putExtra("videoUrl", path != null ? path : videoUrl);
		intent.putExtra("articleId", articleId);
		// VideoPlayerActivity 以 bookId 是否为 null 区分书籍文章和资讯
		if (!TextUtils.isEmpty(bookId)) {
			intent.putExtra("bookId", bookId);
		}
		intent.putExtra("isLocalVideo", path != null);
		startActivity(intent);
	}

	/**
	 * 阅读记录: 书籍文章记入书籍学习, 资讯记入观看记录; 时长为毫秒
	 */
	private void submitWatch(String watchtime) {
		String url;
		RequestParams params = new RequestParams();
		// Book articles post bookId to the book endpoint with its own token name; news posts to
		// the article record endpoint without bookId. Both callbacks are empty, so a failed submit
		// is dropped.
		if (!TextUtils.isEmpty(bookId)) {
			url = UrlConstants.IP1 + UrlConstants.BOOKBOOKWATCH;
			params.put("api_token", TokenUtils.getToken("bookbookwatch"));
			params.put("bookId", bookId);
		} else {
			url = UrlConstants.IP1 + UrlConstants.ARTICLEINSERT_WATCH_RECORD;
			params.put("api_token", TokenUtils.getToken("articleinsert_watch_record"));
		}
		params.put("userId", userId);
		params.put("articleId", articleId);
		params.put("watchtime", watchtime);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(int errorCode, String msg) {
			}
		});
	}

	private void getLikeStatus() {
		String url = UrlConstants.IP1 + UrlConstants.ARTICLEIS_COLLECT;
		String api_token = TokenUtils.getToken("articleis_collect");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("userId", userId);
		params.put("articleId", articleId);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					String code = GsonUtils.getStr(result, "code");
					// Code "200" is read as already collected; any other code, a parse error or a
					// network failure shows the article as not collected.
					setLike("200".equals(code));
				} catch (JSONException e) {
					setLike(false);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				setLike(false);
			}
		});
	}

	/**
	 * 收藏/取消收藏: 同一个接口, 成功时切换状态
	 */
	private void changeStatus() {
		String url = UrlConstants.IP1 + UrlConstants.ARTICLECOLLECT;
		String api_token = TokenUtils.getToken("articlecollect");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("articleId", articleId);
		params.put("userId", userId);
		// 站内文章没有外部链接
		params.put("articleUrl", "");
		// The getDetail dialog may still be showing; it is not shown twice, and whichever callback
		// arrives first dismisses it.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				dialog.dismiss();
				try {
					String code = GsonUtils.getStr(result, "code");
					if ("200".equals(code)) {
						// Local state flips only on success, once per successful response.
						setLike(!is_like);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The only writer of is_like and of the collect icon, so the two stay in step.
	 */
	private void setLike(boolean like) {
		is_like = like;
		iv_articledetail_collect.setImageResource(like ? R.mipmap.icon_collected : R.mipmap.icon_collect);
	}

	/**
	 * 写完评论后重新取评论数
	 */
	private void getCommentNum() {
		// Counts comments by fetching the whole list and taking its size, e.g. seven returned
		// items show 全部评论(7).
		String url = UrlConstants.IP1 + UrlConstants.ARTICLECOMMENTLIST;
		String api_token = TokenUtils.getToken("articlecommentlist");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("articleId", articleId);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					String code = GsonUtils.getStr(result, "code");
					if ("200".equals(code)) {
						List<CommentInfo> list = GsonUtils.toList(GsonUtils.getStr(result, "data"), CommentInfo.class);
						if (list != null) {
							String commentNum = String.valueOf(list.size());
							// detail can still be null if the comment was written before the
							// detail loaded; the header is updated either way.
							if (detail != null) {
								detail.setCommentNum(commentNum);
							}
							showCommentNum(commentNum);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
			}
		});
	}

	/**
	 * 加入离线下载: 文章存入缓存表, 再下载内容中的图片和视频
	 */
	private void download() {
		// Works only from the loaded online detail; before the load it returns without feedback.
		if (detail == null) {
			return;
		}
		// MyApplication.isNoWifiDownload, set in SettingActivity, allows downloading off Wi-Fi.
		if (!NetworkManager.isWifiConnected() && !MyApplication.isNoWifiDownload) {
			ToastUtil.showToast("当前为非Wi-Fi网络，可在设置中开启非Wi-Fi网络下下载文章");
			return;
		}
		// The text fields go through notNull, so the cache stores empty strings instead of nulls
		// for them.
		ArticleFile file = new ArticleFile();
		file.article_id = articleId;
		file.articleType = notNull(detail.getArticleType());
		file.title = notNull(detail.getTitle());
		file.subtitle = notNull(detail.getSubtitle());
		file.articleImgUrl = notNull(detail.getArticleImgUrl());
		file.miniImgUrl = notNull(detail.getMiniImgUrl());
		file.commentNum = notNull(detail.getCommentNum());
		file.loveNum = notNull(detail.getLoveNum());
		file.label = notNull(detail.getLabel());
		file.publishTime = notNull(detail.getPublishTime());
		file.location = notNull(detail.getLocation());
		file.urlOrigin = notNull(detail.getUrlOrigin());
		file.articleOrigin = notNull(detail.getArticleOrigin());
		file.scanNum = notNull(detail.getScanNum());
		file.outline = notNull(detail.getOutline());
		// 内容块存为 json, UrlUtils 从中取出要下载的地址
		file.content = MyApplication.getInstance().getGson().toJson(detail.getContent());
		file.offline_state = "0";
		file.time = System.currentTimeMillis();
		DownloadManager downloadManager = MyApplication.getInstance().downloadManager;
		// Download starts only for a task that the manager reports as added.
		if (downloadManager.addToDownloadTask(file)) {
			downloadManager.start(file, true);
		}
	}

	/**
	 * Turns null into ""; any other string passes through unchanged.
	 */
	private String notNull(String s) {
		return s == null ? "" : s;
	}

	private void share() {
		// Sharing needs a title, a subtitle and an image URL that are not null, plus a non-empty
		// urlOrigin; if any is missing, a toast is shown instead.
		if (detail != null && detail.getTitle() != null && detail.getSubtitle() != null
				&& detail.getArticleImgUrl() != null && !TextUtils.isEmpty(detail.getUrlOrigin())) {
			ShareUtils.showShare(this, detail.getTitle(), detail.getSubtitle(), detail.getArticleImgUrl(), detail.getUrlOrigin());
		} else {
			ToastUtil.showToast("抱歉,此文章暂不可分享...");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any result returning code 20 refreshes the comment count.
		if (resultCode == RESULT_COMMENT) {
			getCommentNum();
		}
	}

	@Override
	public void onClick(View v) {
		// One listener for all six registered views, dispatched by view id.
		switch (v.getId()) {
			case R.id.iv_articledetail_back:
				finish();
				break;
			case R.id.tv_articledetail_share:
				share();
				break;
			case R.id.rl_articledetail_comment: {
				Intent intent = new Intent(this, DiscussListAcivity.class);
				intent.putExtra("articleId", articleId);
				startActivity(intent);
				break;
			}
			case R.id.tv_articledetail_write: {
				Intent intent = new Intent(this, AddOneCommentActivity.class);
				intent.putExtra("articleId", articleId);
				intent.putExtra("userId", userId);
				// RESULT_COMMENT also serves as the request code; onActivityResult matches on the
				// result code only.
				startActivityForResult(intent, RESULT_COMMENT);
				break;
			}
			case R.id.iv_articledetail_collect:
				changeStatus();
				break;
			case R.id.tv_articledetail_download:
				download();
				break;
			default:
				break;
		}
	}
}
