/*
 * Keeps the row position and kind given at bind time. For an image tap, it loads the full image as
 * a bitmap through Glide into SaveImageTarget.
 */
package ir.tapsell.plus;

import android.view.View;

import com.bradetro.chat.ChatAdapter;
import com.bradetro.chat.Globals;
import com.bradetro.chat.SaveImageTarget;
import com.bumptech.glide.Glide;

import org.json.JSONException;

/** A chat row's taps: kind 0 (the message's image) saves the image to the gallery; kind 1 (the bubble) does nothing. */
public final class ChatRowClickListener implements View.OnClickListener {
    public final ChatAdapter adapter;
    public final int position;
    public final int kind;

    public ChatRowClickListener(ChatAdapter adapter, int position, int kind) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            try {
                // The link is the media base from Globals plus the file name at this position. If
                // imageUrls has no string there, getString throws and the tap has no effect.
                Glide.with(adapter.activity).asBitmap()
                        .load(Globals.getMediaImageLink(adapter.activity) + adapter.imageUrls.getString(position))
                        .into(new SaveImageTarget(adapter));
            } catch (JSONException ignored) {
            }
        }
    }
}
