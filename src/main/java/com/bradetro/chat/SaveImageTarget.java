/*
 * Saves a bitmap loaded by Glide into the device gallery through MediaStore and reports the
 * outcome in a toast. The context for both is the chat activity reached through the given adapter.
 */
package com.bradetro.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Date;

public final class SaveImageTarget extends CustomTarget <Bitmap> {
    public final ChatAdapter adapter;

    public SaveImageTarget(ChatAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition <? super Bitmap> transition) {
        Context context = adapter.activity;
        // The title is "img_" plus the current time in milliseconds, so two saves rarely share a
        // title. A null URI means the gallery refused the image.
        String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), resource, "img_" + new Date().getTime(), "");
        Toast.makeText(context, context.getString(saved != null ? R.string.newchat_img_saved_gallery : R.string.newchat_act_error_save_img), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        Context context = adapter.activity;
        // A failed load shows the same error message as a refused insert.
        Toast.makeText(context, context.getString(R.string.newchat_act_error_save_img), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * This target holds no bitmap of its own, so clearing it needs no cleanup.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {}
}
