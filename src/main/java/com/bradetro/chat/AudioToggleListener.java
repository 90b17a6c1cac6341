package com.bradetro.chat;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.CompoundButton;

import java.io.IOException;

import org.json.JSONException;

/**
 * One listener per bound bubble, but the activity holds a single player and a single current
 * button, so only one voice message plays at a time.
 */
public final class AudioToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ChatAdapter adapter;
    public final ChatMessageViewHolder holder;
    public final int position;

    public AudioToggleListener(ChatAdapter adapter, ChatMessageViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        NewChatActivity activity = adapter.activity;
        //====================================================================================================
        // if another voice message bubble was the current one, uncheck its button
        if (activity.playingAudioButton != null && activity.playingAudioButton != holder.audio_btn) {
            // Unchecking the previous button fires that button's own listener with isChecked false. That
            // listener stops and releases the shared player before this one continues.
            activity.playingAudioButton.setChecked(false);
        }
        // remember this bubble's button as the current one
        activity.playingAudioButton = holder.audio_btn;
        //====================================================================================================
        // check if the user just played or paused the audio bubble, if it just played the audio (it's checked)
        // it'll start a new media player instance and play it
        if (isChecked) {
            // Stops, releases and clears the old player and its progress loop before a new player
            // replaces it.
            if (activity.Vplayer != null) {
                activity.Vplayer.stop();
                activity.Vplayer.release();
                activity.Vplayer = null;
                activity.mvHandler.removeCallbacks(activity.runnable);
            }
            //--------------------------------------------------------------------------------------------------
            // code snippet below initializes a new media player instance and prepares it for the playback
            activity.Vplayer = new MediaPlayer();
            activity.Vplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // The source is the audio base link plus this position's stored path.
                activity.Vplayer.setDataSource(Globals.getAudioLink(activity) + adapter.audioUrls.getString(position));
            } catch (JSONException | IOException e) {
                // no playable source: the new player is released and the button turned off
                activity.Vplayer.release();
                activity.Vplayer = null;
                holder.audio_btn.setChecked(false);
                return;
            }
            //--------------------------------------------------------------------------------------------------
            // code prepares the audio off the UI thread, and a onPrepared listener sets the audio's length to be the
            // seekbar's total length so it can move, then starts the playback
            activity.Vplayer.setOnPreparedListener(new AudioPreparedListener(adapter, holder));
            //--------------------------------------------------------------------------------------------------
            // once the audio finishes, the completion listener unchecks the button and stops the progress loop;
            // with no error listener, a failed preparation or playback reaches it too
            activity.Vplayer.setOnCompletionListener(new AudioCompletionListener(adapter, holder));
            activity.Vplayer.prepareAsync();
            //--------------------------------------------------------------------------------------------------
            // code block below handles when the checked status is on pause; isChecked is false
            // when it's pressed to pause the audio
        } else {
            // stop the media player from playing if it's already playing
            if (activity.Vplayer != null) {
                // A released player cannot be reused. Setting it to null keeps later null checks
                // from touching it.
                activity.Vplayer.stop();
                activity.Vplayer.release();
                activity.Vplayer = null;
                // stop the progress loop
                activity.mvHandler.removeCallbacks(activity.runnable);
            }
            // uncheck the view's play btn
            holder.audio_btn.setChecked(false);
        }
    }
}
