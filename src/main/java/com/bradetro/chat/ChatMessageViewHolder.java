/*
 * Caches the views of one chat message row, so ChatAdapter can bind text, image, reply preview and
 * audio player without searching the layout on every bind.
 */
package com.bradetro.chat;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.masoudss.lib.WaveformSeekBar;

/** One message row of recycler_item_nchat, as ChatAdapter binds it. */
public final class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * The ChatAdapter passed in by whoever creates the holder; this class only stores it.
     */
    public final ChatAdapter adapter;
    public final TextView rcyclr_tv, rcyclr_rpname_tv, rcyclr_rptv, rcyclr_tv2;
    public final ImageView rcyclr_iv;
    public final View audiolyt, rpplyt, parentView, plyt, rcyclr_chckvie;
    public final CompoundButton audio_btn;
    public final WaveformSeekBar audio_seekbar;

    /**
     * Looks up each view once. An id missing from the inflated layout leaves that field null, and
     * because the fields are final they cannot be filled in later.
     */
    public ChatMessageViewHolder(ChatAdapter adapter, @NonNull View itemView) {
        super(itemView);
        this.adapter = adapter;
        rcyclr_tv = itemView.findViewById(R.id.rcyclr_tv);
        rcyclr_iv = itemView.findViewById(R.id.rcyclr_iv);
        audiolyt = itemView.findViewById(R.id.audiolyt);
        rpplyt = itemView.findViewById(R.id.rpplyt);
        rcyclr_rpname_tv = itemView.findViewById(R.id.rcyclr_rpname_tv);
        rcyclr_rptv = itemView.findViewById(R.id.rcyclr_rptv);
        audio_btn = itemView.findViewById(R.id.audio_btn);
        audio_seekbar = itemView.findViewById(R.id.audio_seekbar);
        rcyclr_tv2 = itemView.findViewById(R.id.rcyclr_tv2);
        parentView = itemView.findViewById(R.id.parentView);
        plyt = itemView.findViewById(R.id.plyt);
        rcyclr_chckvie = itemView.findViewById(R.id.rcyclr_chckvie);
    }
}
