/*
 * Plain JUnit tests of the playlist and sample-rate rules, with no activity: the next index under
 * each repeat mode, wrap-around skipping, and snapping to a supported rate.
 */
package com.ralmerex.lite;

import static org.junit.Assert.assertEquals;

import com.ralmerex.lite.media.MusicFile;
import com.ralmerex.lite.media.PlayerList;
import com.ralmerex.lite.util.Utils;

import java.util.Arrays;

import org.junit.Test;

/** The rules the music player rests on: the next track by repeat mode, skipping, rate snapping. */
public class RulesTest {

	/**
	 * Three tracks in the order a, b, c; the skipping test shows the index starts at 0.
	 */
	private PlayerList list(int mode) {
		PlayerList list = new PlayerList();
		list.loadFile(Arrays.asList(new MusicFile("a", "/a", 44100), new MusicFile("b", "/b", 44100),
				new MusicFile("c", "/c", 44100)));
		list.setMode(mode);
		return list;
	}

	@Test
	public void nextTrackFollowsTheRepeatMode() {
		assertEquals(1, list(PlayerList.REPEAT_NO).nextMusicIndex(0));
		// With no repeat, stepping past the last track gives -1.
		assertEquals(-1, list(PlayerList.REPEAT_NO).nextMusicIndex(2));
		assertEquals(2, list(PlayerList.REPEAT_ONE).nextMusicIndex(2));
		assertEquals(1, list(PlayerList.REPEAT_ALL).nextMusicIndex(0));
		assertEquals(0, list(PlayerList.REPEAT_ALL).nextMusicIndex(2));
	}

	@Test
	public void skippingWrapsBothWays() {
		PlayerList list = list(PlayerList.REPEAT_NO);
		// Previous from 0 wraps to 2, and next from 2 wraps back to 0.
		list.indexToPrevious();
		assertEquals("/c", list.getFilePath());
		list.indexToNext();
		assertEquals("/a", list.getFilePath());
	}

	@Test
	public void sampleRateSnapsToTheNearestSupportedOneAndTiesGoUp() {
		// 11025 is 3025 from 8000 and 4975 from 16000, so it snaps to 8000; 24000 is 8000 from
		// both 16000 and 32000, so the tie goes up to 32000; 96000 lies above every supported rate
		// and drops to 48000.
		int[][] cases = { { 44100, 44100 }, { 11025, 8000 }, { 22050, 16000 }, { 24000, 32000 },
				{ 96000, 48000 } };
		for (int[] c : cases) {
			assertEquals(c[1], Utils.getInstance().calculateSampleRate(c[0]));
		}
	}
}
