/*
 * Records the microphone into the file at filePath through MediaRecorder. start() creates or
 * truncates the file, sets up a mono AAC recorder in an MPEG-4 container at sampleRate, and writes
 * through the file's descriptor. stop() first works out the elapsed whole seconds, then stops the
 * recorder and releases it. A non-null mediaRecorder marks a recording in progress, so a repeated
 * start() or an unmatched stop() returns at once. release() frees the recorder and closes the file
 * on both the success and the failure paths.
 */
package cn.torvenia.app.ui.custom.sound;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 按住录音: start() 开始把麦克风录到指定文件, stop() 结束并在 second 里记下录了几秒.
 * 设备上没有 MP3 编码器, 所以文件内容是 AAC(MPEG-4 封装), 文件名沿用调用方给的 .mp3.
 * start()/stop() 不抛受检异常: 失败只记日志, 文件照样留下(可能为空).
 */
public class MP3Recorder {
    private static final String TAG = "MP3Recorder";

    /**
     * 录音时长(秒), stop() 后有效
     */
    public int second = 0;

    private String filePath;
    private int sampleRate;
    private MediaRecorder mediaRecorder;
    private RandomAccessFile outFile;
    private long startTime;

    public MP3Recorder(String filePath, int sampleRate) {
        this.filePath = filePath;
        this.sampleRate = sampleRate;
    }

    /**
     * 开始录音, 目录不存在时先建好
     */
    public void start() {
        if (mediaRecorder != null) {
            return;
        }
        second = 0;
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Opening with "rw" does not shorten an existing file, so setLength(0) drops the bytes
            // of any earlier recording before the new one is written.
            outFile = new RandomAccessFile(file, "rw");
            outFile.setLength(0);
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder and its
            // settings, then output, then prepare() and start().
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(sampleRate);
            // The recorder writes through this descriptor, so outFile must stay open until
            // release().
            mediaRecorder.setOutputFile(outFile.getFD());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The start time is taken only after start() succeeds, so setup time is not counted in
            // second.
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            // 没有录音权限或麦克风被占用
            Log.e(TAG, "start " + filePath, e);
            // release() sets mediaRecorder back to null, so a later stop() does nothing and second
            // stays 0.
            release();
        }
    }

    /**
     * 结束录音, 计算时长
     */
    public void stop() {
        if (mediaRecorder == null) {
            return;
        }
        // Integer division truncates, so a 2300 ms hold gives 2300 / 1000 = 2 seconds; it runs
        // before stop() so the stop call's own time is not counted.
        second = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录得太短时没有数据可写
            Log.e(TAG, "stop " + filePath, e);
        }
        // This runs even when stop() threw, so the file is closed in every case.
        release();
    }

    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            // A released MediaRecorder cannot be reused, and nulling it lets the next start()
            // build a fresh one.
            mediaRecorder = null;
        }
        if (outFile != null) {
            try {
                outFile.close();
            } catch (IOException e) {
                Log.e(TAG, "close " + filePath, e);
            }
            outFile = null;
        }
    }
}
