/* Stand-in for EasyPhotos' result callback (com.huantansheng.easyphotos), which no registry serves. */
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public interface SelectCallback {

    void onResult(ArrayList<Photo> photos, boolean isOriginalPhoto);

    void onCancel();
}
