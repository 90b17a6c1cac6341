/*
 * Turns an image loaded by Glide into a posted message notification. Glide first calls getSize,
 * which asks for the image at its original size, and then onResourceReady. That method chooses the
 * launch intent by mode and builds the notification with the image as its large icon. It then
 * posts the notification under notificationId and sets prefKey to true in the activity's
 * preferences. All other callbacks do nothing, so a failed load posts nothing and leaves prefKey
 * untouched.
 */
package com.bradetro.chat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public final class MessageNotificationTarget implements Target<Drawable> {
    public final String title, prefKey, text;
    /**
     * notificationId is used as the notification id and as the PendingIntent request code, and in
     * mode 1 also as the user2 extra.
     */
    public final int notificationId, mode;
    public final MainActivity activity;

    public MessageNotificationTarget(MainActivity activity, int mode, int notificationId, String title, String text, String prefKey) {
        this.activity = activity;
        this.mode = mode;
        this.notificationId = notificationId;
        this.title = title;
        this.text = text;
        this.prefKey = prefKey;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {}

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {}
    
    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // Mode 1 opens MainActivity with selected 3, selected2 1 and the id as text in user2. Mode
        // 2 opens it with selected 3 and selected2 0. Any other mode opens it with no extras.
        Intent intent;
        // pick the screen to open from the mode
        if (mode == 1) {
            intent = new Intent(activity.getApplicationContext(), MainActivity.class);
            intent.putExtra("selected", 3);
            intent.putExtra("selected2", 1);
            intent.putExtra("user2", String.valueOf(notificationId));
        }
        else if (mode == 2) {
            intent = new Intent(activity.getApplicationContext(), MainActivity.class);
            intent.putExtra("selected", 3);
            intent.putExtra("selected2", 0);
        }
        else intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        
        // NEW_TASK combined with CLEAR_TASK starts MainActivity in a fresh task and removes the
        // activities already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the notification id, so each notification keeps its own extras
        // (FLAG_UPDATE_CURRENT gives the latest ones to the notification that replaces it).
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The cast needs the loaded drawable to be a BitmapDrawable; any other type throws
        // ClassCastException. On Android 8 and later, the notification appears only if a channel
        // with this id exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "mChannelId")
                .setSmallIcon(R.mipmap.notif)
                .setLargeIcon(((BitmapDrawable) resource).getBitmap())
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true);
        
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        Notification notification = builder.build();
        // if notification is not granted just leave
        if (ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS")!=0) return;
        // checkSelfPermission returns 0 when the permission is granted, so this line runs only
        // when posting is allowed. When it is denied, the built notification is dropped and
        // prefKey stays unset.
        notificationManager.notify(notificationId, notification);
        // The flag is written only after notify, and apply saves it asynchronously.
        activity.preferences.edit().putBoolean(prefKey, true).apply();
    }
    
    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        // Glide starts loading only once the target reports a size.
        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }
    
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {}
    
    @Override
    public void onStart() {}

    @Override
    public void onStop() {}
    
    @Override
    public void onDestroy() {}
    
    /**
     * No request is stored, so getRequest returns null.
     */
    @Override
    public void setRequest(@Nullable Request request) {}
    
    @Nullable
    @Override
    public Request getRequest() {return null;}
    
    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {}
}
