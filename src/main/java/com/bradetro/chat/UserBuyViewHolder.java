/*
 * Reuses ProfileBuyViewHolder's fields unchanged, under its own type for the own-profile picker.
 */
package com.bradetro.chat;

import android.view.View;

import androidx.annotation.NonNull;

/** The plan card of the own-profile tab's picker; the same card as on a profile. */
public final class UserBuyViewHolder extends ProfileBuyViewHolder {
    public UserBuyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
