package com.ralmerex.lite;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowToast;

/** Waits for what the module stand-in prints (MODULE_LOG) and for the app's toasts. */
final class Await {

	static String log() {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getenv("MODULE_LOG"))));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Length of the log now: log(mark, ...) looks only at what comes after it. */
	static int mark() {
		return log().length();
	}

	/** Waits until a line printed after the mark matches the pattern. */
	static void log(final int mark, String regex) throws InterruptedException {
		final Pattern pattern = Pattern.compile("^" + regex, Pattern.MULTILINE);
		Start.waitFor(() -> pattern.matcher(log().substring(mark)).find(), 20000);
	}

	interface Action {
		void run() throws Exception;
	}

	/** Runs the action, waits for the toast that it brings and checks its text. */
	static void toast(Action action, String text) throws Exception {
		final int shown = ShadowToast.shownToastCount();
		action.run();
		Start.waitFor(() -> ShadowToast.shownToastCount() > shown, 20000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
