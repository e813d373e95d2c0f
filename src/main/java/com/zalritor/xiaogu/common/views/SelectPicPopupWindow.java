/*
 * Builds a full-width popup in code that holds three stacked buttons in a white, padded vertical
 * layout. The two photo buttons get fixed resource ids and share the caller's listener, which can
 * tell them apart by id. The cancel button dismisses the popup on its own. newButton adds each
 * button to the layout in call order, so the order of the calls here is the order on screen. dp
 * turns density-independent sizes into pixels for the current display.
 */
package com.zalritor.xiaogu.common.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalritor.xiaogu.R;

/**
 * Bottom pop-up for changing the avatar: "拍照" (id btn_take_photo) and "从相册选择" (id
 * btn_pick_photo) go to the given listener, "取消" and a touch outside close it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// dp multiplies by the display density and truncates, so 12 dp is 24 px at density 2.0 and
		// 18 px at density 1.5.
		int padding = dp(context, 12);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xFFFFFFFF);

		Button takePhoto = newButton(layout, "拍照", 0xFF5B94DE);
		takePhoto.setId(R.id.btn_take_photo);
		takePhoto.setOnClickListener(itemsOnClick);
		Button pickPhoto = newButton(layout, "从相册选择", 0xFF5B94DE);
		pickPhoto.setId(R.id.btn_pick_photo);
		pickPhoto.setOnClickListener(itemsOnClick);
		Button cancel = newButton(layout, "取消", 0xFF999999);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup take key events, such as back, while it is shown.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for touches outside (and the back key) to close the window.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// The animation style is applied when the popup is shown and dismissed.
		setAnimationStyle(R.style.countrystyle);
	}

	/**
	 * Makes one full-width button, 44 dp tall, with white 16 sp text on a rounded fill of the
	 * given color, and appends it to parent.
	 */
	private static Button newButton(LinearLayout parent, String text, int backgroundColor) {
		Button button = new Button(parent.getContext());
		button.setText(text);
		button.setTextColor(0xFFFFFFFF);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		background.setCornerRadius(dp(parent.getContext(), 4));
		button.setBackgroundDrawable(background);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(parent.getContext(), 44));
		// Only buttons after the first get the 10 dp top gap, so the space falls between buttons
		// and none sits above the first one.
		if (parent.getChildCount() > 0) {
			params.topMargin = dp(parent.getContext(), 10);
		}
		parent.addView(button, params);
		return button;
	}

	/**
	 * The cast truncates toward zero, so 4 dp at density 0.75 is 3.0 px, which becomes 3, and 1 dp
	 * at 0.75 becomes 0.
	 */
	private static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
