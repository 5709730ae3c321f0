/*
 * Keeps one shared AudioRecord: micOpen builds it on first use and starts it, the pause and resume
 * hooks stop or restart it only from the matching state, and unInit releases it so that a later
 * micOpen builds a fresh one.
 */
package shell.thirdpart.tencentaudio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** 游戏语音的本地部分: 打开麦克风录音, 随界面暂停、恢复, 退出时释放 (语音服务器不在此处) */
public class GameVoiceSystem {
    private static final int SAMPLE_RATE = 16000;
    private static AudioRecord record;

    public static void micOpen() {
        if (record == null) {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, SAMPLE_RATE));
        }
        record.startRecording();
    }

    public static void onPause(Activity activity) {
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
        }
    }

    public static void onResume(Activity activity) {
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            record.startRecording();
        }
    }

    public static void unInit() {
        if (record != null) {
            record.release();
            record = null;
        }
    }
}
