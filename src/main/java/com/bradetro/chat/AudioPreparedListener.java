package com.bradetro.chat;

import android.media.MediaPlayer;

import com.masoudss.lib.WaveformSeekBar;

import ir.tapsell.plus.VoiceProgressLoop;

/**
 * Sizes the bubble's waveform to the track length, starts the playback and its progress loop.
 */
public final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ChatAdapter adapter;
    public final ChatMessageViewHolder holder;

    public AudioPreparedListener(ChatAdapter adapter, ChatMessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        MediaPlayer player = adapter.activity.Vplayer;
        WaveformSeekBar seekBar = holder.audio_seekbar;
        if (player != null) {
            // get the duration of the audio and set it to the seekbar max value
            int maxPrg = player.getDuration();
            // getDuration is in milliseconds, so seekbar progress is measured in milliseconds too.
            seekBar.setMaxProgress(maxPrg);
            player.start();
        }
        // create the progress runnable for this player and seekbar and run it on the UI thread
        // Kept on the activity so the stop paths can remove it. Replacing it drops the only
        // reference to an older loop.
        adapter.activity.runnable = new VoiceProgressLoop(adapter, player, seekBar, 3, false);
        adapter.activity.runOnUiThread(adapter.activity.runnable);
    }
}
