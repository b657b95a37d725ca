/*
 * Stand-in for EasyPhotos (com.huantansheng.easyphotos), which no registry serves. In place of its own camera and
 * album screens it hands over to the system's image capture intent (output through the given FileProvider
 * authority) and pick intent, and calls SelectCallback back with the file's path, or onCancel.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EasyPhotos {

    private final Activity activity;
    private final boolean camera;
    private String fileProviderAuthority;

    private EasyPhotos(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public static EasyPhotos createCamera(Activity activity, boolean useSystemCamera) {
        return new EasyPhotos(activity, true);
    }

    public static EasyPhotos createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new EasyPhotos(activity, false);
    }

    public EasyPhotos setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
        return this;
    }

    public EasyPhotos setPuzzleMenu(boolean show) {
        return this;
    }

    public EasyPhotos setCleanMenu(boolean show) {
        return this;
    }

    public void start(SelectCallback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.request = this;
        fragment.callback = callback;
        activity.runOnUiThread(() -> activity.getFragmentManager().beginTransaction().add(fragment, "EasyPhotos").commitNow());
    }

    /** Starts the system's screen and takes its answer. */
    public static class ResultFragment extends Fragment {
        EasyPhotos request;
        SelectCallback callback;
        File photo;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
            if (request.camera) {
                photo = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/IMG_" + System.currentTimeMillis() + ".jpg");
                photo.getParentFile().mkdirs();
                Uri output = FileProvider.getUriForFile(getActivity(), request.fileProviderAuthority, photo);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commit();
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            if (!request.camera) {
                photo = new File(getActivity().getCacheDir(), "IMG_" + System.currentTimeMillis());
                try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(photo)) {
                    in.transferTo(out);
                } catch (IOException e) {
                    callback.onCancel();
                    return;
                }
            }
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(new Photo(photo.getAbsolutePath()));
            callback.onResult(photos, false);
        }
    }
}
