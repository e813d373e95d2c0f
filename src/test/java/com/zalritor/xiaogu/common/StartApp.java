/*
 * Starts LauncherActivity, follows the intent it starts to the first real screen, and prints the
 * app's package, its role, the server's base address and each visible text of that screen.
 */
package com.zalritor.xiaogu.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalritor.xiaogu.common.activities.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: starts the app as a person would, under Robolectric against the stand-in server, and
 * prints what the first screen shows. Run through the README's start commands.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity launcher = start(LauncherActivity.class);
		Intent first = nextStarted(launcher);
		// The launcher's next intent names the first screen, which is built and set up with that
		// same intent so its extras are kept.
		Activity screen = Robolectric.buildActivity(Class.forName(first.getComponent().getClassName()).asSubclass(Activity.class), first).setup().get();
		System.out.println("App: " + screen.getPackageName() + (isTeacher() ? " (teacher)" : " (student)"));
		System.out.println("Stand-in API server: " + server.base());
		System.out.println("First screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, and a view with neither prints nothing; all
			// lines share one indent.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
