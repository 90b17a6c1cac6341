/*
 * A Runnable that reposts itself on the chat activity's mvHandler, so the waveform follows one
 * MediaPlayer while it plays.
 */
package ir.tapsell.plus;

import android.media.MediaPlayer;

import com.bradetro.chat.ChatAdapter;
import com.masoudss.lib.WaveformSeekBar;

/**
 * The voice message progress loop (kind 3): moves the waveform to the player's position every
 * 100 ms for as long as this player is the chat's current one.
 */
public final class VoiceProgressLoop implements Runnable {
    public final ChatAdapter adapter;
    public final MediaPlayer player;
    public final WaveformSeekBar seekBar;
    public final int kind;
    public final boolean flag;

    public VoiceProgressLoop(ChatAdapter adapter, MediaPlayer player, WaveformSeekBar seekBar, int kind, boolean flag) {
        this.adapter = adapter;
        this.player = player;
        this.seekBar = seekBar;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // The loop ends on its own once the activity's Vplayer is cleared or replaced by another
        // player. Starting a new voice message therefore stops the old message's loop without any
        // cancel call.
        if (player != null && adapter.activity.Vplayer == player) {
            seekBar.setProgress(player.getCurrentPosition());
            // Each run posts exactly one follow-up, so a loop never has more than one pending run.
            adapter.activity.mvHandler.postDelayed(this, 100);
        }
    }
}
