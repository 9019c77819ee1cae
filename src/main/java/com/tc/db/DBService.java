/*
 * Plays a guide point's tracks: clients call play or playIndex with a point from DBData, and each
 * track is prepared synchronously from the current guide's root on one reused MediaPlayer. Four
 * fields hold the state that every method shares: currentPoint and currentIndex name what is
 * loaded, isPrepared says whether position and duration may be read, and isPlaying whether sound
 * is running. Listeners get onPlay from start(), and onPause from stop(), from the end of a track
 * and from a failed load.
 */
package com.tc.db;

import android.media.MediaPlayer;

import com.tc.TCService;

import java.util.ArrayList;

/**
 * The audio guide: plays the audio files of one point of the current guide with a MediaPlayer and
 * tells its DBAudioListeners when playback starts or pauses. stop() pauses and keeps the point,
 * track and position, so a later play() of the same point goes on from there.
 */
public class DBService extends TCService {

	public interface DBAudioListener {
		void onPlay();

		void onPause();
	}

	/**
	 * Callbacks run over copies of this list, so a listener may add or remove itself while it is
	 * being notified.
	 */
	private ArrayList<DBAudioListener> audioListeners = new ArrayList<DBAudioListener>();

	private MediaPlayer mediaPlayer;

	/** true once the current track is prepared, so position and duration can be read */
	private boolean isPrepared = false;

	/**
	 * Goes false after a pause, the end of a track or a failed load, while isPrepared can stay
	 * true.
	 */
	private boolean isPlaying = false;

	private DBData.Point currentPoint;

	/**
	 * Index into currentPoint.audios of the loaded track; it is kept after a pause or the end of a
	 * track.
	 */
	private int currentIndex = 0;

	public void addDBLAudioListener(DBAudioListener audioListener) {
		// A listener added twice is kept once, so each event reaches it once.
		if (!audioListeners.contains(audioListener)) {
			audioListeners.add(audioListener);
		}
	}

	public void removeDBLAudioListener(DBAudioListener audioListener) {
		audioListeners.remove(audioListener);
	}

	public boolean isAnythingplaying() {
		return isPlaying;
	}

	/**
	 * True for the point the service holds, playing or paused.
	 */
	public boolean isThisPointCurrent(DBData.Point point) {
		return currentPoint != null && currentPoint.equals(point);
	}

	public boolean isThisPointPlaying(DBData.Point point) {
		return isPlaying && isThisPointCurrent(point);
	}

	public int getCurrentPalyingIndex() {
		return currentIndex;
	}

	/**
	 * A new point starts at its first track; the current point goes on where it stopped.
	 */
	public void play(DBData.Point point) {
		// Going on needs a prepared track, so when the last load failed the same point starts
		// again from track 0.
		if (isThisPointCurrent(point) && isPrepared) {
			if (!isPlaying) {
				start();
			}
		} else {
			currentPoint = point;
			playIndex(0);
		}
	}

	/**
	 * Plays track index of the current point from its start; an index outside the point's tracks
	 * is ignored.
	 */
	public void playIndex(int index) {
		// An invalid index changes nothing here; a point without tracks is still made current by
		// play() but never plays.
		if (currentPoint == null || index < 0 || index >= currentPoint.audios.size()) {
			return;
		}
		currentIndex = index;
		// Created once and reused for every track until onDestroy releases it.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// A later play() of this point starts the finished track again.
					isPlaying = false;
					notifyPause();
				}
			});
		}
		// reset returns the player to its idle state, which setDataSource needs after a previous
		// track; while isPrepared is false, position and duration read 0.
		mediaPlayer.reset();
		isPrepared = false;
		try {
			// Audio paths are relative to the guide's root, as in DBPOIActivity.
			mediaPlayer.setDataSource(DBData.getCurrentDB(getApplicationContext()).getCurrentDBRoot()
					+ currentPoint.audios.get(index).audiourl);
			// prepare is synchronous, so the caller waits until the file is opened.
			mediaPlayer.prepare();
			isPrepared = true;
			start();
		} catch (Exception e) {
			// Any failure, such as a missing file, leaves the track unprepared and tells listeners
			// that playback paused.
			e.printStackTrace();
			isPlaying = false;
			notifyPause();
		}
	}

	private void start() {
		mediaPlayer.start();
		isPlaying = true;
		for (DBAudioListener audioListener : new ArrayList<DBAudioListener>(audioListeners)) {
			audioListener.onPlay();
		}
	}

	public void stop() {
		if (isPlaying) {
			mediaPlayer.pause();
			isPlaying = false;
			notifyPause();
		}
	}

	private void notifyPause() {
		for (DBAudioListener audioListener : new ArrayList<DBAudioListener>(audioListeners)) {
			audioListener.onPause();
		}
	}

	public void back30s() {
		if (isPrepared) {
			// Goes back 30000 ms but not past the start: at 95 s it seeks to 65 s, at 20 s to 0.
			mediaPlayer.seekTo(Math.max(0, mediaPlayer.getCurrentPosition() - 30000));
		}
	}

	private int getPosition() {
		return isPrepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	private int getDuration() {
		return isPrepared ? mediaPlayer.getDuration() : 0;
	}

	/**
	 * Played part of the current track, 0 to 100.
	 */
	public int getPlayedPercent() {
		// The product is a long, so a long track cannot overflow int; 30000 ms of 120000 ms gives
		// 25.
		return getDuration() > 0 ? (int) (getPosition() * 100L / getDuration()) : 0;
	}

	public String getPlayedTime() {
		return ms2String(getPosition());
	}

	public String getRemainTime() {
		return ms2String(getDuration() - getPosition());
	}

	/**
	 * Length of the current track.
	 */
	public String getDuring() {
		return ms2String(getDuration());
	}

	/**
	 * "mm:ss", e.g. 75000 gives "01:15".
	 */
	public String ms2String(int ms) {
		int seconds = Math.max(0, ms) / 1000;
		// A negative time shows as "00:00", and minutes are not wrapped into hours: 3725000 ms
		// gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			// Released and cleared, so a later playIndex builds a new player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPrepared = false;
		isPlaying = false;
		super.onDestroy();
	}
}
