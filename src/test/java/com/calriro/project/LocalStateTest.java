/*
 * Checks local storage: that a user kept by UserUtil can be read back once the cached static is
 * cleared, and that the download table in main.db keeps one row per server id and returns the
 * title text as stored.
 */
package com.calriro.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calriro.KLMaHua.user.User;
import com.calriro.KLMaHua.user.UserUtil;
import com.calriro.testing.AppTest;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

/** The local state the jobs rest on: the kept user and the download table in main.db. */
public class LocalStateTest extends AppTest {

	/**
	 * freshProcess clears UserUtil's cached user and reloads it from preferences, so the values
	 * read come from storage.
	 */
	@Test
	public void theKeptUserIsReadBackByANewProcess() throws Exception {
		User user = new User();
		user.setUser_id(7);
		user.setToken("t0k");
		user.setNick_name("麻花");
		user.setScore(12);
		UserUtil.setUser(user);
		freshProcess();
		User read = ProjectApplication.getCurrentUser();
		assertEquals("t0k", read.getToken());
		assertEquals("麻花", read.getNick_name());
		assertEquals(12, read.getScore());
	}

	@Test
	public void aPackIsRecordedOnceAndItsTextComesBackAsStored() {
		// The apostrophe and the double quotes test that the SQL built from these strings keeps
		// them intact.
		String title = "O'Brien的\"笑话\"";
		// The same pack is inserted twice, yet only one row must exist.
		for (int i = 0; i < 2; i++) {
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(ProjectConst.kInsertDownloadTable("p-77", title,
					"20261216", "f77", "p77.zip", 0, 30, "http://h/p77.zip", 0, 0, 1, 5L, 5L));
		}
		List<HashMap<String, String>> rows = ProjectApplication.Project_SQLLiteProvider
				.rawQueryMap("select * from DownloadTaskTable where IdInServer='p-77'");
		assertEquals(1, rows.size());
		assertEquals(title, rows.get(0).get("title"));
		// rawQueryMap returns every column as a string.
		assertEquals("30", rows.get(0).get("total"));
		assertNull(rows.get(0).get("IdInServer"));
	}
}
