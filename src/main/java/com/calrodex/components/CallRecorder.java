package com.calrodex.components;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the call's audio into one file: quality 1 and 2 as 3GP (AMR narrow and wide band),
 * quality 3 as MPEG-4 with AAC.
 */
public class CallRecorder {
    private final String path;
    private final int quality;
    private MediaRecorder recorder;

    public CallRecorder(String path, int quality) {
        this.path = path;
        this.quality = quality;
    }

    /**
     * The order is the one MediaRecorder requires: source, then format, encoder and file, then
     * prepare and start.
     */
    public void start() throws IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
        switch (quality) {
            case 2:
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                break;
            case 3:
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                break;
            // Any quality other than 2 or 3, including 1 or an unset value, records AMR narrow
            // band.
            default:
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                break;
        }
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
    }

    /**
     * Valid only after start succeeded. recorder is null before start and after stop, so a second
     * stop throws NullPointerException.
     */
    public String stop() throws IOException {
        recorder.stop();
        recorder.release();
        recorder = null;
        return path;
    }
}
