/*
 * Last pager page, for the profile picture. It shows the host's stored picture, checks media read
 * permission, lets the user pick an image and hands it to UCrop, then passes the confirm button to
 * the host. Picking takes one of two paths by SDK level: the system photo picker from 33, or an
 * ACTION_PICK intent below it. Both end in a crop whose output is a fixed file in the app cache.
 * The crop is started on the activity, so its result goes to the activity rather than to this
 * fragment.
 */
package com.bradetro.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class CompleteFragment5 extends Fragment {

    /**
     * Launcher for the ACTION_PICK path below SDK 33. It is registered as a field so registration
     * happens before the fragment is created, as the result API requires. A cancelled pick or a
     * result without a URI starts no crop.
     */
    ActivityResultLauncher<Intent> mGetContent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            UCrop.Options options = new UCrop.Options();
            options.setActiveControlsWidgetColor(getResources().getColor(R.color.colorPrimary));
            if (result.getData() != null) {
                if (result.getData().getData() != null) {
                    UCrop.of(result.getData().getData(), Uri.fromFile(new File(requireActivity().getCacheDir(), "myImageForUploadInBlueChat.jpg")))
                            .withOptions(options).start(requireActivity());
                }
            }
        }
    });

    /**
     * Photo picker launcher for SDK 33 and up; the picker returns null when the user backs out,
     * which startCrop ignores.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMediaImage = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> startCrop(uri));


    public CompleteFragment5() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complete5, container, false);

        ImageView profileImage = rootView.findViewById(R.id.profil_image);

        // The stored value is a path appended to the image base link from Globals.
        if (Globals.isValidText(((CompleteActivity) requireActivity()).def_profile))
            Glide.with(requireActivity()).load(Globals.getImageLink(requireActivity()) + ((CompleteActivity) requireActivity()).def_profile).into(profileImage);

        profileImage.setOnClickListener(view -> {
            if (isAllowedPermission())
                pickImage();
            else
                requestPermission();
        });

        Button next = rootView.findViewById(R.id.next_btn);
        // The host receives the button itself along with the confirm request.
        next.setOnClickListener(view -> ((CompleteActivity) requireActivity()).Confirm(next));

        rootView.findViewById(R.id.prev_btn).setOnClickListener(view -> ((CompleteActivity) requireActivity()).SetCurrentViewpagerItem(3));

        return rootView;
    }


    private boolean isAllowedPermission() {
        // On 34 and up, either full image access or the partial user-selected grant counts. The
        // single | evaluates both checks but gives the same result as ||.
        if (Build.VERSION.SDK_INT >= 34)
            return (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_IMAGES) ==
                    PackageManager.PERMISSION_GRANTED |
                    ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) ==
                            PackageManager.PERMISSION_GRANTED);
        else if (Build.VERSION.SDK_INT == 33) {
            return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_IMAGES) ==
                    PackageManager.PERMISSION_GRANTED;
        } else
            return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= 34) {
            // Request code 125 goes to the activity's permission callback, because the request is
            // made on the activity.
            ActivityCompat.requestPermissions(requireActivity(), new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED},
                    125);
        } else if (Build.VERSION.SDK_INT == 33) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                    125);
        } else {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    125);
        }
    }


    public void pickImage() {
        if (Build.VERSION.SDK_INT >= 33) {
            pickMediaImage.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mGetContent.launch(intent);
        }
    }

    /**
     * Crop step for the photo picker path; using the same cache file each time overwrites the
     * previous crop.
     */
    private void startCrop(Uri uri) {
        if (uri != null) {
            UCrop.Options options = new UCrop.Options();
            options.setActiveControlsWidgetColor(getResources().getColor(R.color.colorPrimary));
            UCrop.of(uri, Uri.fromFile(new File(requireActivity().getCacheDir(), "myImageForUploadInBlueChat.jpg")))
                    .withOptions(options)
                    .start(requireActivity());
        }
    }

}
