package com.bradetro.chat;

import android.media.MediaPlayer;

public final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ChatAdapter adapter;
    public final ChatMessageViewHolder holder;

    public AudioCompletionListener(ChatAdapter adapter, ChatMessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Unchecking fires AudioToggleListener with isChecked false, which stops and releases the shared
     * player and also removes the loop.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // unset the playing audio view's play button
        holder.audio_btn.setChecked(false);
        // stop the progress loop
        adapter.activity.mvHandler.removeCallbacks(adapter.activity.runnable);
    }
}
