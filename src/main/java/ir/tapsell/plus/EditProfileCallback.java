/*
 * Routes network responses, network errors and activity results for the profile-editing screen to
 * static handlers on EditProfileActivity, with mode choosing the handler. Responses use modes 0, 2
 * and the default; errors use 1, 3 and the default; results use 4 and the default. Each instance
 * holds one mode, so when it is registered under an interface its mode does not target, that call
 * lands in the default branch.
 */
package ir.tapsell.plus;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.bradetro.chat.EditProfileActivity;

public final class EditProfileCallback implements ResponseCallback, ErrorCallback, ActivityResultCallback {
    public final int mode;
    public final EditProfileActivity activity;

    public EditProfileCallback(EditProfileActivity editProfileActivity, int mode) {
        this.mode = mode;
        this.activity = editProfileActivity;
    }

    @Override
    public final void onResponse(String str) {
        switch (this.mode) {
            case 0:
                EditProfileActivity.onLoadResponse(this.activity, str);
                return;
            case 2:
                EditProfileActivity.onCompleteResponse(this.activity, str);
                return;
            // Every mode except 0 and 2 goes to the remove-image handler.
            default:
                EditProfileActivity.onRemoveImageResponse(this.activity, str);
                return;
        }
    }

    @Override
    public final void onError(RequestError error) {
        switch (this.mode) {
            case 1:
                EditProfileActivity.onLoadError(this.activity, error);
                return;
            case 3:
                EditProfileActivity.onCompleteError(this.activity, error);
                return;
            // Every mode except 1 and 3 goes to the remove-image error handler.
            default:
                EditProfileActivity.onRemoveImageError(this.activity, error);
                return;
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.mode) {
            case 4:
                EditProfileActivity.onGalleryResult(this.activity, (ActivityResult) obj);
                return;
            // Any mode but 4 casts the result to a Uri, so the launcher must deliver one or the
            // cast fails.
            default:
                EditProfileActivity.onUriPicked(this.activity, (Uri) obj);
                return;
        }
    }
}
