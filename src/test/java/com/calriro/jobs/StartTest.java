package com.calriro.jobs;

import static org.junit.Assert.assertTrue;

import com.calriro.server.Store;
import com.calriro.testing.AppTest;

import org.junit.Test;

/** The start: from the launcher, past the splash, to the main screen with the hot tab filled by the server. */
public class StartTest extends AppTest {

	@Test
	public void mainScreenShowsTheServersHotJokes() {
		launchMain();
		assertTrue(waitFor(() -> {
			for (Store.Joke j : store().jokes.values()) {
				if (j.status == 2 && j.type == 1 && onScreen(j.text.split("<br/>")[0])) {
					return true;
				}
			}
			return false;
		}));
	}
}
