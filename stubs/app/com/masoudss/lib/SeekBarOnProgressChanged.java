package com.masoudss.lib;

/** Stand-in for waveformSeekBar's progress listener (see WaveformSeekBar). */
public interface SeekBarOnProgressChanged {
    void onProgressChanged(WaveformSeekBar waveformSeekBar, float progress, boolean fromUser);
}
