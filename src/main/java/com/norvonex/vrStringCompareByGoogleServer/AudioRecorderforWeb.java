/*
 * Records 16 kHz mono 16-bit PCM from the voice-recognition microphone into a raw file on a
 * background thread, then wraps those bytes as a WAV file. startRecording builds the AudioRecord,
 * sets the volatile isRecording flag and starts a thread running a RecordingRunnable given this
 * object. The static writeRecording is the public way into the private recordToRawFile loop, which
 * writes buffers to fileName.raw until the flag clears. stopRecording clears the flag, joins the
 * thread, releases the recorder, then copies the raw bytes behind a 44-byte header into
 * fileName.wav, deleting the raw file only when that copy succeeds.
 */
package com.norvonex.vrStringCompareByGoogleServer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorderforWeb {
	private AudioRecord recorder = null;
	
    private static final int RECORDER_BPP = 16;
    private static final String RAW_EXTENSION = ".raw";
    private static final String WAV_EXTENSION = ".wav";
    private static final int SAMPLE_RATE      = 16000;
    private static final int MONO_CHANNEL_CONFIG   = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT     = AudioFormat.ENCODING_PCM_16BIT;
    
    /**
     * Minimum buffer size for the format, set once in the constructor. It sizes the AudioRecord,
     * each read from it and the copy buffer used during conversion.
     */
    private int bufferSize = 0;
    private Thread recordingThread = null;
    /**
     * Written by stopRecording on the caller's thread and read in the recording loop on another
     * thread; volatile makes the false write visible so the loop ends.
     */
    private volatile boolean isRecording = false;
    
    /**
     * Path prefix without extension; the raw and WAV paths are built by appending the two
     * extensions.
     */
    private String fileName    = "";
    
    private static final int CHANNEL_CONFIG = MONO_CHANNEL_CONFIG;
    
    private String getWavPath() { return this.fileName + WAV_EXTENSION; }

    public AudioRecorderforWeb(String fileName) { this.bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT); this.fileName = fileName;
    }
	
    public static void writeRecording(AudioRecorderforWeb recorder){
    	recorder.recordToRawFile();
    }
    
    /**
     * Every multi-byte field is written little-endian, lowest byte first, by shifting and masking.
     * For example, a sample rate of 16000 (0x3E80) becomes bytes 0x80, 0x3E, 0, 0 at offsets 24 to
     * 27.
     */
    private void writeWavHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) 
    		throws IOException {
		//wav header는 44byte
		byte[] header = new byte[44];
		
		header[0] = 'R'; header[1] = 'I'; header[2] = 'F'; header[3] = 'F';  //ChunkID
		header[4] = (byte) (totalDataLen & 0xff);  //ChunkSize=데이터크기+36
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);  
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W'; header[9] = 'A'; header[10] = 'V'; header[11] = 'E'; //Format
		header[12] = 'f'; header[13] = 'm'; header[14] = 't'; header[15] = ' ';  //Subchunk1ID
		header[16] = 16;  //Subchunk1Size('fmt ' 청크의 크기)     
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1;  //AudioFormat : PCM
		header[21] = 0;
		header[22] = (byte) channels;   //녹음 시 설정한 채널에 따라
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xff);  //SampleRate : 샘플링 주파수(1초 동안 저장되는 데이터의 양: 예를 들어 8000이면 1초에 8000개의 샘플)   
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		header[28] = (byte) (byteRate & 0xff);  //ByteRate(byte per sec) ; 1초 동안 저장되는 바이트 수(byte per sec) : 예를 들어 PCM이면 SampleRate * NumChannel * BitsPerSample/8)   
		header[29] = (byte) ((byteRate >> 8) & 0xff);   
		header[30] = (byte) ((byteRate >> 16) & 0xff);  
		header[31] = (byte) ((byteRate >> 24) & 0xff);   
		header[32] = (byte) (channels * RECORDER_BPP / 8);  //BlockAlign : 하나의 샘플에 대해 모든 채널(Number-Of-Channels를 참고)의 바이트 수(일반적으로 채널 수만큼의 샘플이 저장됨)
		header[33] = 0;
		header[34] = RECORDER_BPP;  //BitsPerSample
		header[35] = 0;
		header[36] = 'd'; header[37] = 'a'; header[38] = 't'; header[39] = 'a'; //wave  Subchunk2ID
		header[40] = (byte) (totalAudioLen & 0xff);  //Subchunk2Size(데이터 크기)   
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);   
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

		out.write(header, 0, 44);  //파일 가장 앞부분에 위에서 적은 정보를 쓴다.
    }	

    private boolean convertRawToWav(String inPath, String outPath){
    	long totalAudioLen = 0;
		// Placeholder only; both lengths are recomputed once the raw file's size is known.
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = SAMPLE_RATE;
		int channels = 1;
		// With the constants this gives 16 * 16000 * 1 / 8 = 32000 bytes per second. One second of
		// audio therefore gives totalAudioLen 32000 and ChunkSize 32036.
		long byteRate = RECORDER_BPP * longSampleRate * channels/8;
		
		byte[] data = new byte[bufferSize]; 
		
		try (FileInputStream in = new FileInputStream(new File(inPath));
				FileOutputStream out = new FileOutputStream(new File(outPath))) {
			// The raw file holds only sample bytes, so its size is exactly the data chunk length.
			// It must be known before the header is written, because the header comes first.
			totalAudioLen = in.getChannel().size();
			totalDataLen = totalAudioLen + 36;
			
			writeWavHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate); //wav 파일에다가 44byte의 헤더정보를 쓴다.
			int read;
			while((read = in.read(data)) != -1){  //bufferSize 단위로 raw파일을 읽는다.
				out.write(data, 0, read);  //읽은 raw파일을 wav파일에 복사한다.
			}
			return true;  //in, out은 try가 끝나면 닫힌다.
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    }
    
    private String getRawPath() {
        return this.fileName + RAW_EXTENSION;
    }
    
    private void recordToRawFile() {
    	byte audioData[] = new byte[bufferSize];
    	FileOutputStream os = null;
        String filePath = getRawPath();  //recording file name
        try {
			os = new FileOutputStream(filePath);  //create file
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

        int read = 0;

        if (os != null) {
            // Runs until stopRecording clears the flag. A read result of zero or below writes
            // nothing and the loop simply tries again.
            while (isRecording) {
                read = recorder.read(audioData, 0, bufferSize);  //리코딩한 음성데이터를 bufferSize크기의 buffer에 계속 읽어 들임
                
                if (read > 0) {
                    try {
                        os.write(audioData, 0, read);  //읽은 정보를 raw 파일에 계속해서 write함.
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                os.close();  //파일닫기
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteRawFile() {
        File file = new File(getRawPath());
        file.delete();
    }

    public void startRecording() {
        //AudioRecord의 생성자(오디오 input에 사용되는 마이크, 샘플링 주파수, 채널, 비트 수, bufferSize)
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE, 
        		CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);  //recorder 초기화
        
        recorder.startRecording();
        isRecording = true;

        recordingThread = new Thread(new RecordingRunnable(this), "AudioRecorder Thread");

        recordingThread.start();
    }

    public void stopRecording() {
        // With no active recorder the stop steps are skipped, but conversion is still attempted. A
        // missing raw file makes conversion return false, so nothing is deleted.
        if (recorder != null) {
            isRecording = false;
            try {
                // Joining before stop and release keeps the thread from reading a released
                // recorder, and ensures the raw file is complete before it is converted.
                recordingThread.join();  //녹음 스레드가 raw 파일을 닫을 때까지 기다림
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recorder.stop();
            recorder.release();
            recorder = null;
            recordingThread = null;
        }

        if (convertRawToWav(getRawPath(), getWavPath())) {
            deleteRawFile();  //변환에 실패하면 녹음을 잃지 않도록 raw 파일을 남긴다
        }
    }
}
