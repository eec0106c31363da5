/*
 * Robolectric tests for the voice library's recorder and its static Util helpers. The recording
 * test replaces the microphone with a ShadowAudioRecord source and checks the resulting WAV file
 * byte by byte. The other tests feed parsed JSON, plain string inputs and shadowed connectivity
 * and Wi-Fi state to Util and compare its outputs.
 */
package com.norvonex.vrStringCompareByGoogleServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The voice-recognition helper library: recording to WAV, reading speech results, levels, network.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordingLeavesWavOfTheMicrophoneBytesAndNoRawFile() throws Exception {
        // 3001 bytes is not a multiple of the 700-byte blocks the source hands out, so the last
        // read returns only 201 bytes, and the header sizes are checked against an odd length.
        byte[] spoken = new byte[3001];
        for (int i = 0; i < spoken.length; i++) {
            spoken[i] = (byte) (i * 7);
        }
        AtomicInteger given = new AtomicInteger();
        CountDownLatch lastBlock = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                // Each read gives at most 700 bytes and never more than remain; once all 3001 have
                // been given, it returns 0.
                int n = Math.min(Math.min(size, 700), spoken.length - given.get());
                // The latch lets the test thread call stopRecording while this final read sleeps.
                // This shows that a block still in flight when recording stops is written anyway.
                if (n > 0 && given.get() + n == spoken.length) {
                    // The recorder is stopped while the microphone still fills the last block.
                    lastBlock.countDown();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                System.arraycopy(spoken, given.get(), audioData, offset, n);
                given.addAndGet(n);
                return n;
            }
        });
        String path = new File(app.getFilesDir(), "answer").getPath();
        AudioRecorderforWeb recorder = new AudioRecorderforWeb(path);
        recorder.startRecording();
        // Waits until the last block is being read, so stopRecording lands during that read and
        // not before any data arrives.
        assertTrue(lastBlock.await(10, TimeUnit.SECONDS));
        recorder.stopRecording();
        // Clearing the source keeps the stubbed microphone from reaching other tests.
        ShadowAudioRecord.clearSource();

        // No file named path plus .raw may remain once recording has stopped.
        assertFalse(new File(path + ".raw").exists());
        byte[] wav = Files.readAllBytes(new File(path + ".wav").toPath());
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size counts everything after its own first eight bytes: 36 header bytes plus
        // 3001 data bytes, 3037.
        assertEquals(36 + spoken.length, h.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        // The format chunk holds size 16, PCM format 1, one channel and 16000 samples per second.
        // A byte rate of 16000 × 1 × 2 = 32000 and a block align of 2 follow from 16-bit mono
        // samples.
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(16000, h.getInt(24));
        assertEquals(32000, h.getInt(28));
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        // The data length and the bytes after the 44-byte header must equal exactly what the
        // source gave, with nothing lost or padded.
        assertEquals(spoken.length, h.getInt(40));
        assertArrayEquals(spoken, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void speechResultGivesUtterancesByIndexAndTopConfidence() throws Exception {
        // The second hypothesis has a confidence but no utterance.
        JSONObject result = (JSONObject) new JSONParser().parse(
                "{\"hypotheses\": [{\"utterance\": \"I have a pen\", \"confidence\": 0.92}, {\"confidence\": 0.4}]}");

        Map<Integer, String> expected = new HashMap<>();
        expected.put(0, "I have a pen");
        expected.put(1, "");
        // Hypotheses are keyed by their position in the array, and a missing utterance becomes an
        // empty string instead of being skipped.
        assertEquals(expected, Util.getHypothesisMap(result));
        // The reported confidence is 0.92, which is both the first and the highest value here.
        assertEquals(0.92, Util.getTopConfidence(result), 0.0);

        // An empty hypotheses array gives an empty map and a confidence of 0.0, not an exception.
        result.put("hypotheses", new JSONArray());
        assertTrue(Util.getHypothesisMap(result).isEmpty());
        assertEquals(0.0, Util.getTopConfidence(result), 0.0);
    }

    @Test
    public void scaledValueIsCappedForQuietInputOrNoMaximum() {
        // These pin the cap at 8000. A level of -120 or an empty maximum string gives the cap.
        // With level 0 and maximum 1, 4000 comes back unchanged and 9000 is cut to 8000.
        assertEquals(8000, Util.computeScaledValue("-120", "1", 4000));
        assertEquals(8000, Util.computeScaledValue("0", "", 4000));
        assertEquals(4000, Util.computeScaledValue("0", "1", 4000));
        assertEquals(8000, Util.computeScaledValue("0", "1", 9000));
    }

    @Test
    public void networkStatusTellsMobileWifiSignalOrNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo mobileOn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobileOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo wifiOn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-60);
        shadowOf(info).setLinkSpeed(54);
        shadowOf(wm).setConnectionInfo(info);

        // With only mobile connected, the status is "0" and carries no Wi-Fi details.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileOn);
        assertEquals("0", Util.getNetworkStatus(app));
        // Mobile is set disconnected before Wi-Fi is connected, so only the Wi-Fi entry is up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileOff);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOn);
        // A connected Wi-Fi network gives the RSSI and the link speed joined by @.
        assertEquals("-60@54", Util.getNetworkStatus(app));
        // The same WifiInfo object is changed in place, and a weak signal of -95 turns the status
        // into "-1".
        shadowOf(info).setRssi(-95);
        assertEquals("-1", Util.getNetworkStatus(app));
    }
}
