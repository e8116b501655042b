package com.calriro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.belrovio.util.StringUtils;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.jokedownload.JokeAlreadyDownloadFragment;
import com.calriro.KLMaHua.fragment.jokedownload.JokeDownloadFragment;
import com.calriro.KLMaHua.fragment.jokedownload.JokeDownloadViewFragment;
import com.calriro.customview.slideview.SlideView;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.server.Store;
import com.calriro.testing.AppTest;
import com.calriro.testing.AppTestRunner;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** Joke packs downloaded by day, unzipped and read offline. */
public class OfflineJobsTest extends AppTest {
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");

	/** yyyyMMdd of yesterday, the day the screen opens on. */
	private static String yesterday() {
		return daysAgo(1);
	}

	private static String daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -n);
		return DAY.format(c.getTime());
	}

	/** The file name the server gives yesterday's first pack. */
	private static String packName() {
		return "jokes_" + yesterday() + "_1.zip";
	}

	private static String zipPath() {
		return ProjectConst.kPathDownloadZipFile(StringUtils.md5(packName()));
	}

	/** From the main screen through the user centre to the download screen, with yesterday's first pack listed. */
	private void openDownloads() {
		launchMain();
		click(R.id.home);
		click(R.id.m_download);
		assertTrue(waitFor(() -> onScreen(packName())));
	}

	@Test
	public void aDownloadedPackIsUnzippedAndReadOffline() {
		openDownloads();
		click(R.id.button_left);
		assertTrue(waitFor(() -> onScreen("jokes_" + daysAgo(2) + "_1.zip") && !onScreen(packName())));
		click(R.id.button_right);
		assertTrue(waitFor(() -> onScreen(packName())));
		click(R.id.down_btn);
		assertTrue(waitFor(() -> view(R.id.look_btn).isShown()));
		assertTrue(new File(ProjectConst.kPathJokeFolder(StringUtils.md5(packName())), "list.json").isFile());
		assertFalse(new File(zipPath()).exists());
		assertTrue(waitFor(() -> onScreen("已下载1天，")));

		// "已下载" lists the finished pack; its row opens the jokes from the unzipped folder.
		tap(((JokeDownloadFragment) top()).getRightTextView());
		assertTrue(waitFor(() -> top() instanceof JokeAlreadyDownloadFragment && onScreen(packName())));
		click(R.id.look_btn);
		assertTrue(waitFor(() -> top() instanceof JokeDownloadViewFragment));
		Store.Joke latest = null;
		for (Store.Joke j : store().jokes.values()) {
			if (j.status == 2 && yesterday().equals(DAY.format(j.passedAt))
					&& (latest == null || j.passedAt > latest.passedAt)) {
				latest = j;
			}
		}
		String shown = latest.title.isEmpty() ? latest.text.split("<br/>")[0] : latest.title;
		assertTrue(waitFor(() -> onScreen(shown)));
		assertEquals("5", rows().get(0).get("state"));
	}

	/** A pause left half the zip on disk: "继续" asks only for the rest (Range, 206), and the pack unzips whole. */
	@Test
	public void aPausedDownloadResumesWithARange() throws IOException {
		byte[] zip = serverPack();
		paused(Arrays.copyOf(zip, zip.length / 2), zip.length);
		openDownloads();
		CheckBox down = view(R.id.down_btn);
		assertEquals("继续", down.getText().toString());
		assertTrue(view(R.id.progress_id).isShown());
		click(R.id.down_btn);
		assertTrue(waitFor(() -> view(R.id.look_btn).isShown()));
		assertEquals("4", rows().get(0).get("state"));
		assertTrue(new File(ProjectConst.kPathJokeFolder(StringUtils.md5(packName())), "list.json").isFile());
	}

	/** A resumed zip that does not unzip ends in state 6 with the zip deleted; sliding the row deletes it. */
	@Test
	public void aPackThatFailsToUnzipIsAnErrorAndCanBeDeleted() throws IOException {
		byte[] zip = serverPack();
		paused(new byte[zip.length / 2], zip.length);
		openDownloads();
		click(R.id.down_btn);
		CheckBox down = view(R.id.down_btn);
		assertTrue(waitFor(() -> "重试".equals(down.getText().toString())));
		assertFalse(down.isEnabled());
		assertEquals("6", rows().get(0).get("state"));
		assertFalse(new File(zipPath()).exists());

		View row = down;
		while (!(row instanceof SlideView)) {
			row = (View) row.getParent();
		}
		slideOpen(row);
		click(R.id.holder);
		assertTrue(waitFor(() -> "下载".equals(down.getText().toString()) && down.isEnabled()));
		assertTrue(rows().isEmpty());
	}

	private static String packUrl() {
		return AppTestRunner.SERVER.root().replace("/app", "/files/pack/" + yesterday() + "-1.zip");
	}

	private static byte[] serverPack() throws IOException {
		try (InputStream in = new URL(packUrl()).openStream()) {
			return in.readAllBytes();
		}
	}

	/** What a pause leaves: these bytes of the zip on disk and the row at state 3 with their count as offset. */
	private static void paused(byte[] part, long length) throws IOException {
		File file = new File(zipPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(part);
		}
		ProjectApplication.Project_SQLLiteProvider.executeUpdate(ProjectConst.kInsertDownloadTable(yesterday() + "-1",
				packName(), yesterday(), file.getParent(), packName(), (int) length, 10, packUrl(), part.length, length,
				3, 0, 0));
	}

	/** The download table's rows of yesterday's first pack. */
	private static List<HashMap<String, String>> rows() {
		return ProjectApplication.Project_SQLLiteProvider
				.rawQueryMap("SELECT * FROM DownloadTaskTable WHERE IdInServer='" + yesterday() + "-1'");
	}

	/** Drags the row leftwards past half its delete area. */
	private void slideOpen(View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getHeight() / 2f;
		touch(row, MotionEvent.ACTION_DOWN, 300, y, t, t);
		for (int x = 280; x >= 0; x -= 20) {
			touch(row, MotionEvent.ACTION_MOVE, x, y, t, t);
		}
		touch(row, MotionEvent.ACTION_UP, 0, y, t, t);
		run(300);
		assertTrue(row.getScrollX() > 0);
	}
}
