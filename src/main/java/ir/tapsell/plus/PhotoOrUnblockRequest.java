/*
 * Four POST requests share one class. Each public constructor fixes a kind and what that kind
 * carries, and the private one picks the endpoint from URLS by kind. getParams builds the body
 * from the same kind and casts target back to the caller that supplied it. Kinds 1 and 2 encode
 * the bitmap through the caller's getStringImageFromBitmap when the body is built.
 */
package ir.tapsell.plus;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bradetro.chat.BlocksFragment;
import com.bradetro.chat.CompleteActivity;
import com.bradetro.chat.EditProfileActivity;
import com.bradetro.chat.Globals;

import java.util.HashMap;

/**
 * Kind 0 unblocks a user, 1 uploads the profile wizard's photo as the main photo, 2 adds a photo
 * from the profile editor, 3 removes one of the user's photos.
 */
public final class PhotoOrUnblockRequest extends StringRequest {
    /**
     * Indexed by kind, so the order has to stay 0 unblock, 1 upload profile, 2 upload image, 3
     * remove image; a kind outside 0 to 3 throws in the constructor.
     */
    private static final String[] URLS = {"unblock.php", "uploadprofile.php", "uploadimage.php", "removeimage.php"};
    public final int kind;
    /**
     * The calling fragment or activity for kinds 0 to 2, cast back in getParams; null for kind 3.
     */
    public final Object target;
    public final Bitmap bitmap;
    public final String user;
    /**
     * Holds the other user's name for kind 0 and the file name for kind 3.
     */
    public final String value;

    public PhotoOrUnblockRequest(BlocksFragment blocksFragment, Response.Listener<String> listener, Response.ErrorListener errorListener, String othname) {
        this(0, blocksFragment, listener, errorListener, null, null, othname);
    }

    /**
     * kind comes from the caller. getParams casts target to CompleteActivity only for kind 1 and
     * to EditProfileActivity for kind 2, so a mismatched pair throws ClassCastException.
     */
    public PhotoOrUnblockRequest(CompleteActivity completeActivity, Response.Listener<String> listener, Response.ErrorListener errorListener, Bitmap bitmap, int kind) {
        this(kind, completeActivity, listener, errorListener, bitmap, null, null);
    }

    public PhotoOrUnblockRequest(EditProfileActivity editProfileActivity, Response.Listener<String> listener, Response.ErrorListener errorListener, Bitmap bitmap, int kind) {
        this(kind, editProfileActivity, listener, errorListener, bitmap, null, null);
    }

    /**
     * Kind 3 needs no caller object; the user and file name are sent as given.
     */
    public PhotoOrUnblockRequest(Response.Listener<String> listener, Response.ErrorListener errorListener, String user, String filename) {
        this(3, null, listener, errorListener, null, user, filename);
    }

    private PhotoOrUnblockRequest(int kind, Object target, Response.Listener<String> listener, Response.ErrorListener errorListener, Bitmap bitmap, String user, String value) {
        super(1, "https://messenger.example/app/" + URLS[kind], listener, errorListener);
        this.kind = kind;
        this.target = target;
        this.bitmap = bitmap;
        this.user = user;
        this.value = value;
    }

    @Override
    public final HashMap getParams() {
        HashMap params = new HashMap();
        switch (kind) {
            case 0: {
                // The sender's name comes from Globals through the fragment's activity, so the
                // fragment must still be attached when Volley builds the body.
                params.put("user", Globals.getMyUserName(((BlocksFragment) target).requireActivity()));
                params.put("user2", value);
                return params;
            }
            case 1: {
                CompleteActivity completeActivity = (CompleteActivity) target;
                params.put("user", Globals.getMyUserName(completeActivity));
                // Encoding runs when Volley asks for the body, so the bitmap has to stay usable
                // until then.
                params.put("image", completeActivity.getStringImageFromBitmap(bitmap));
                return params;
            }
            case 2: {
                EditProfileActivity editProfileActivity = (EditProfileActivity) target;
                params.put("user", Globals.getMyUserName(editProfileActivity));
                params.put("image", editProfileActivity.getStringImageFromBitmap(bitmap));
                return params;
            }
            // Serves kind 3.
            default: {
                params.put("user", user);
                params.put("filename", value);
                return params;
            }
        }
    }
}
