/*
 * Builds the loading dialog's view in code when it is created: a white panel with rounded corners
 * that holds a track of dots and a gray message. onStart starts one animator per dot that repeats
 * forever, and onStop cancels them and puts the dots back, so animators exist only between those
 * two calls. startAnimation relies on onCreate having filled spots first.
 */
package com.zalritor.xiaogu.common.loadingDialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;

/**
 * Loading dialog: a row of small dots that run across a track, each a little after the one
 * before, slowing down in the middle (HesitateInterpolator). The animation runs only while the
 * dialog is showing.
 */
public class SpotsDialog extends Dialog {
	private static final int SPOT_COUNT = 5;
	private static final int DURATION = 1500;
	/**
	 * Start offset between neighbouring dots in ms: dot i starts i * 150 ms late, so the last dot
	 * (i = 4) starts after 600 ms.
	 */
	private static final int DELAY = 150;

	private FrameLayout track;
	private View[] spots;
	private Animator[] animators;

	public SpotsDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		// A tap outside the dialog does not cancel it.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = dp(16);
		root.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFFFFFFF);
		background.setCornerRadius(dp(8));
		root.setBackgroundDrawable(background);

		int spotSize = dp(8);
		track = new FrameLayout(context);
		spots = new View[SPOT_COUNT];
		for (int i = 0; i < SPOT_COUNT; i++) {
			View spot = new View(context);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xFF5B94DE);
			spot.setBackgroundDrawable(dot);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(spotSize, spotSize);
			params.gravity = Gravity.CENTER_VERTICAL;
			// Parked left of the track until the animation moves it in.
			spot.setTranslationX(-spotSize);
			track.addView(spot, params);
			spots[i] = spot;
		}
		// The track is 160 dp wide, and the dots travel from -8 dp to 160 dp: from fully left of
		// the track to fully past its right edge.
		root.addView(track, new LinearLayout.LayoutParams(dp(160), dp(24)));

		TextView message = new TextView(context);
		message.setText("加载中...");
		message.setTextColor(0xFF999999);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = dp(8);
		root.addView(message, messageParams);
		setContentView(root);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startAnimation();
	}

	@Override
	protected void onStop() {
		stopAnimation();
		super.onStop();
	}

	private void startAnimation() {
		// Cancels any running animators first, so a second onStart without an onStop between them
		// leaves no infinite animators behind.
		stopAnimation();
		int spotSize = dp(8);
		int trackWidth = dp(160);
		animators = new Animator[spots.length];
		for (int i = 0; i < spots.length; i++) {
			ObjectAnimator move = ObjectAnimator.ofFloat(spots[i], "translationX", -spotSize, trackWidth);
			move.setDuration(DURATION);
			move.setStartDelay(i * DELAY);
			move.setInterpolator(new HesitateInterpolator());
			// RESTART makes each dot jump back to the left after every 1500 ms pass. The start
			// delay applies only to the first pass, so the stagger between dots stays.
			move.setRepeatCount(ValueAnimator.INFINITE);
			move.setRepeatMode(ValueAnimator.RESTART);
			move.start();
			animators[i] = move;
		}
	}

	private void stopAnimation() {
		// Null means nothing is running, for example on a stop before any start.
		if (animators == null) {
			return;
		}
		for (int i = 0; i < animators.length; i++) {
			animators[i].cancel();
			// Parks the dot left of the track again, so the next start begins out of view.
			spots[i].setTranslationX(-dp(8));
		}
		animators = null;
	}

	/**
	 * Converts dp to pixels with the screen density and truncates the result; at density 2.0,
	 * dp(8) is 16 px.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}
}
