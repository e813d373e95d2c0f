/*
 * Plays a video whose URL comes from the launching intent and closes itself when playback ends or
 * the back icon is tapped. A loading spinner stays up until the player is prepared. The media
 * controller's show and hide calls also toggle the custom action bar, so the two always appear
 * together. The time between onStart and onStop is measured and posted as watch time. It goes to
 * the book endpoint when a bookId extra was passed, otherwise to the article endpoint, and the
 * server's answer is ignored either way.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.TokenUtils;

public class VideoPlayerActivity extends BaseActivity {
    private VideoView vpVideoPlayer;
    private String videoUrl;
    private Uri uri;
    private ProgressBar pbLoading;
    private RelativeLayout rlActionBar;
    private ImageView ivBack;
    /**
     * Null when the intent carries no "bookId" extra; onStop uses that to pick the article
     * endpoint instead of the book one.
     */
    private String bookId;

    /**
     * Wall-clock milliseconds stamped in each onStart; onStop subtracts it, so every visible
     * stretch of the screen is reported as its own watch time.
     */
    private Long start;

    private String articleId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_videoplayer;
    }

    @Override
    public void init() {
        articleId = getIntent().getStringExtra("articleId");
        bookId = getIntent().getStringExtra("bookId");

        rlActionBar = (RelativeLayout) findViewById(R.id.rlActionBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        // Shown before playback is requested and hidden only in onPrepared, so it covers the whole
        // buffering period.
        pbLoading.setVisibility(View.VISIBLE);
        vpVideoPlayer = (VideoView) findViewById(R.id.vpVideoPlayer);
        videoUrl = getIntent().getStringExtra("videoUrl");
        uri = Uri.parse(videoUrl);
        vpVideoPlayer.setVideoURI(uri);
        vpVideoPlayer.requestFocus();
        // VideoView remembers this start request and begins playing once preparation finishes, so
        // calling it right after setVideoURI is enough.
        vpVideoPlayer.start();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The controller subclass ties rlActionBar visibility to the controller's own, so the back
        // icon appears and disappears with the playback controls.
        vpVideoPlayer.setMediaController(new MediaController(VideoPlayerActivity.this) {
            @Override
            public void show() {
                super.show();
                rlActionBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void hide() {
                super.hide();
                rlActionBar.setVisibility(View.GONE);
            }
        });
        vpVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pbLoading.setVisibility(View.GONE);
            }
        });
        // Finishing on completion also drives onStop, which reports the time watched up to the end
        // of the video.
        vpVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoPlayerActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //时间埋点
        start = System.currentTimeMillis();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        long end = System.currentTimeMillis();
        // Elapsed milliseconds as a decimal string, e.g. start 1000 and end 46000 give "45000".
        String watchtime = String.valueOf((end - start));

        // Book videos also send bookId; article videos are reported without it.
        if (bookId == null){
            submitTimeZixun(watchtime);
        }else {
            submitTime(watchtime);
        }
        // The report is queued before the superclass stop runs.
        super.onStop();
    }

    /**
     * Posts the watch time with userId, articleId and bookId; both callbacks return at once, so a
     * failed report is dropped with no retry or message.
     */
    private void submitTime(String watchtime) {
        String url = "https://api.host.example/index.php/book/bookwatchvideo";
        String api_token = TokenUtils.getToken("bookbookwatchvideo");
        String userId = SPreference.getId(this);
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("watchtime", watchtime);  // String	必须	视频观看时长毫秒级别
        params.put("userId", userId);   // String	必须  用户id
        params.put("articleId", articleId);  // String	必须  文章id
        params.put("bookId", bookId);  // String	必须  书籍id

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                return;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                return;
            }
        });
    }

    /**
     * Same report as submitTime but to the article endpoint and without bookId; results and
     * failures are likewise discarded.
     */
    private void submitTimeZixun(String watchtime) {
        String url = "https://api.host.example/index.php/article/insert_watch_video/";
        String api_token = TokenUtils.getToken("articleinsert_watch_video");
        String userId = SPreference.getId(this);
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("watchtime", watchtime);  // String	必须	视频观看时长毫秒级别
        params.put("userId", userId);   // String	必须  用户id
        params.put("articleId", articleId);  // String	必须  文章id

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                return;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                return;
            }
        });
    }
}
