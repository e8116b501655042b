package com.calriro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.fragment.guide.GuideMainFragment;
import com.calriro.KLMaHua.fragment.main.MainFragment;
import com.calriro.testing.AppDriver;
import com.calriro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the host. It loads the manifest's Application and launcher activity,
 * against the server replacement on 127.0.0.1 (AppTestRunner), runs the main looper through the
 * splash, prints the visible texts of the screen and writes target/start-screen.png. On a fresh
 * app state the first-run guide shows, and the app is started a second time, as a user would.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Server replacement: " + AppTestRunner.SERVER.root());
		MainFragmentActivity activity = launch();
		if (shown(activity, GuideMainFragment.TAG)) {
			print("First run: the first-run guide (GuideMainFragment) shows", activity);
			screenshot(activity, "target/start-guide.png");
			activity = launch();
		}
		AppDriver.run(activity, 3000);
		print(shown(activity, MainFragment.TAG) ? "Main screen" : "Screen", activity);
		screenshot(activity, "target/start-screen.png");
	}

	private static MainFragmentActivity launch() {
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		AppDriver.run(activity, 2600);
		return activity;
	}

	private static boolean shown(MainFragmentActivity activity, String tag) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.isAdded() && !f.isHidden() && !f.isDetached() && f.getView() != null && f.getView().isShown();
	}

	private static void print(String title, MainFragmentActivity activity) {
		System.out.println("== " + title + " ==");
		for (String text : AppDriver.visibleTexts(activity)) {
			System.out.println(text);
		}
	}

	private static void screenshot(MainFragmentActivity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getPath());
	}
}
