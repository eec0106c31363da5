/*
 * Runs AudioRecorderforWeb.writeRecording with the given recorder on whatever thread runs it; that
 * static call does all the writing.
 */
package com.norvonex.vrStringCompareByGoogleServer;

/**
 * The recording thread's body: writes the microphone's data until the recorder stops.
 */
public class RecordingRunnable implements Runnable {
	private final AudioRecorderforWeb mRecorder;

	public RecordingRunnable(AudioRecorderforWeb recorder) {
		mRecorder = recorder;
	}

	@Override
	public void run() {
		AudioRecorderforWeb.writeRecording(mRecorder);
	}
}
