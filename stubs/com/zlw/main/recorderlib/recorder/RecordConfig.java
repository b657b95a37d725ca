/* Stand-in for ZlwAudioRecorder's settings (com.zlw.main.recorderlib), which no registry serves. */
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {

    public enum RecordFormat {
        MP3, WAV, PCM
    }
}
