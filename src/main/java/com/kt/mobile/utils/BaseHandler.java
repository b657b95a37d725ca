/*
 * Turns numbered messages, most carrying a JSON string in obj, into native actions for the page
 * hosted by MainActivity: scanning, audio recording, speech evaluation, camera or album photos,
 * base64 image upload, APK download and dialing. Photos are compressed on a worker thread, then
 * either sent to a square crop started for an activity result or uploaded to OSS. After a
 * successful upload the CDN address goes back to the page through the webview's callHandler.
 * Finished recordings reach a listener registered once in the constructor, which renames, uploads
 * and reports the audio file the same way.
 */
package com.kt.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kt.mobile.activity.MainActivity;
import com.kt.mobile.activity.ScanCodeActivity;
import com.nanchen.compresshelper.CompressHelper;
import com.orhanobut.logger.Logger;
import com.yalantis.ucrop.UCrop;
import com.zlw.main.recorderlib.RecordManager;

import java.io.File;
import java.util.ArrayList;

import static com.kt.mobile.utils.Constant.ACTIVITY_REQUEST_ALBUM_CROP;
import static com.kt.mobile.utils.Constant.ACTIVITY_REQUEST_CODE_SCAN;
import static com.kt.mobile.utils.Constant.ACTIVITY_REQUEST_TAKE_PICTURE_CROP;
import static com.kt.mobile.utils.Constant.FILE_PATH;
import static com.kt.mobile.utils.Constant.HANDLER_BASE64;
import static com.kt.mobile.utils.Constant.HANDLER_CLOSEWEL;
import static com.kt.mobile.utils.Constant.HANDLER_DOWNAPK;
import static com.kt.mobile.utils.Constant.HANDLER_EVALUATION_START;
import static com.kt.mobile.utils.Constant.HANDLER_EVALUATION_STOP;
import static com.kt.mobile.utils.Constant.HANDLER_OPEN_ALBUM;
import static com.kt.mobile.utils.Constant.HANDLER_RECORD_START;
import static com.kt.mobile.utils.Constant.HANDLER_RECORD_STOP;
import static com.kt.mobile.utils.Constant.HANDLER_SCAN_CODE;
import static com.kt.mobile.utils.Constant.HANDLER_TAKE_PICTURE;
import static com.kt.mobile.utils.Constant.HANDLER_TEL;
import static com.kt.mobile.utils.Constant.SP_CROP_IMAGE_PATH;

/**
 * @package: com.kt.mobile.utils
 * @Description: handler基类，基础功能放这个
 */
public class BaseHandler extends Handler {
    /**
     * The constructor casts the given Context to this type, so passing anything but a MainActivity
     * fails with a ClassCastException.
     */
    private MainActivity mainActivity;
    private IseUtil iseUtil;
    public BaseHandler(Context context){
        this.mainActivity = (MainActivity) context;
        iseUtil = new IseUtil(mainActivity);
        // Registered during construction, so a recording stopped through this handler already has
        // the upload listener in place.
        initRecordMonitor();
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each case that reads msg.obj expects it to hold a JSON string, and a null obj fails at
        // toString; any other what value matches no case and does nothing.
        switch (msg.what) {
            case HANDLER_CLOSEWEL:
                mainActivity.hideWelcomeImg();
                break;

            case HANDLER_SCAN_CODE:
                // The scan result returns to MainActivity's onActivityResult under
                // ACTIVITY_REQUEST_CODE_SCAN, not to this handler.
                mainActivity.startActivityForResult(new Intent(mainActivity, ScanCodeActivity.class), ACTIVITY_REQUEST_CODE_SCAN);
                break;

            case HANDLER_RECORD_START:
                RecordManager.getInstance().start();
                break;

            case HANDLER_RECORD_STOP:
                RecordManager.getInstance().stop();
                break;

            case HANDLER_EVALUATION_START:
                // Expects {"text": ..., "type": ...}; getIntValue yields 0 when "type" is absent.
                JSONObject iseObject = JSON.parseObject(msg.obj.toString());
                String text = iseObject.getString("text");
                int category = iseObject.getIntValue("type");
                iseUtil.startIse(text,category);
                break;

            case HANDLER_EVALUATION_STOP:
                iseUtil.stopIse();
                break;

            case HANDLER_TAKE_PICTURE:
                JSONObject cameraObject = JSON.parseObject(msg.obj.toString());
                // Only isCrop equal to 1 turns cropping on; a missing key reads as 0, so the
                // default is a direct upload.
                boolean isTakeCrop = cameraObject.getIntValue("isCrop")==1;
                // The authority is the package name plus ".fileprovider", e.g. a package "a.b"
                // gives "a.b.fileprovider".
                EasyPhotos.createCamera(mainActivity, false).setFileProviderAuthority(mainActivity.getPackageName() + ".fileprovider").start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginalPhoto) {
                        // Compression and upload run on a new thread to keep file work off the
                        // handler's thread. Only the first photo is used, scaled to fit within
                        // 1000 by 2000 and written as JPEG into FILE_PATH under a random name.
                        new Thread(() -> {
                            //压缩图片
                            File compressToFile = new CompressHelper.Builder(mainActivity)
                                    .setMaxWidth(1000)
                                    .setMaxHeight(2000)
                                    .setFileName(SystemUtil.getRandomStr())
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(FILE_PATH)
                                    .build()
                                    .compressToFile(new File(photos.get(0).path));
                            // With crop on, nothing is uploaded here; the compressed file goes to
                            // the crop screen and the result returns under
                            // ACTIVITY_REQUEST_TAKE_PICTURE_CROP.
                            if (isTakeCrop){
                                cropImage(compressToFile,ACTIVITY_REQUEST_TAKE_PICTURE_CROP);
                            }else {
                                //上传图片到OSS
                                OssUpload ossUpload = new OssUpload(mainActivity);
                                String uploadPath = ossUpload.getUploadPath(compressToFile);
                                // The address is derived from the upload path before the put, so
                                // it is ready once the upload succeeds; it is null when no OSS
                                // client exists, but then asyncPutFile returns at once and the
                                // page is never called.
                                String fileCdn = ossUpload.getFileCdn(uploadPath);
                                JSONObject object = new JSONObject();
                                object.put("file_url", fileCdn);
                                // The page hears takePictureResult only after a successful upload;
                                // a failed upload is only logged.
                                ossUpload.asyncPutFile(compressToFile.getAbsolutePath(), uploadPath, new OssUpload.UploadListener() {
                                    @Override
                                    public void onComplete() {
                                        //上传完成，回调前端，返回图片地址
                                        mainActivity.getmWebView().callHandler("takePictureResult",new Object[]{object});
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case HANDLER_OPEN_ALBUM:
                JSONObject openAlbumObject = JSON.parseObject(msg.obj.toString());
                boolean isAlbumCrop = openAlbumObject.getIntValue("isCrop")==1;
                // Album picker with the puzzle and clean menus hidden. It follows the camera path,
                // but the file name ends in ".jpeg" and crop results use
                // ACTIVITY_REQUEST_ALBUM_CROP.
                EasyPhotos.createAlbum(mainActivity, false, true, GlideEngine.getInstance()).setPuzzleMenu(false).setCleanMenu(false).start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginalPhoto) {
                        new Thread(() -> {
                            //压缩图片
                            File compressToFile = new CompressHelper.Builder(mainActivity)
                                    .setMaxWidth(1000)
                                    .setMaxHeight(2000)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setFileName(SystemUtil.getRandomStr()+".jpeg")
                                    .setDestinationDirectoryPath(FILE_PATH)
                                    .build()
                                    .compressToFile(new File(photos.get(0).path));
                            if (isAlbumCrop){
                                cropImage(compressToFile,ACTIVITY_REQUEST_ALBUM_CROP);
                            }else {
                                //上传图片到OSS
                                OssUpload ossUpload = new OssUpload(mainActivity);
                                String uploadPath = ossUpload.getUploadPath(compressToFile);
                                String fileCdn = ossUpload.getFileCdn(uploadPath);
                                JSONObject object = new JSONObject();
                                object.put("file_url",fileCdn);
                                ossUpload.asyncPutFile(compressToFile.getAbsolutePath(), uploadPath, new OssUpload.UploadListener() {
                                    @Override
                                    public void onComplete() {
                                        //上传完成，回调前端，返回图片地址
                                        mainActivity.getmWebView().callHandler("openAlbumResult",new Object[]{object});
                                    }
                                });

                            }
                        }).start();

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case HANDLER_BASE64:
                JSONObject base64Object = JSON.parseObject(msg.obj.toString());
                String base64Content = base64Object.getString("content");
                // Unlike the photo cases, decoding and upload start on the handler's own thread,
                // with no compression or crop; expects {"content": base64 text}.
                File imageFile = ImageUtil.convertString64ToImage(base64Content);
                //上传图片到OSS
                OssUpload ossUpload = new OssUpload(mainActivity);
                String uploadPath = ossUpload.getUploadPath(imageFile);
                String fileCdn = ossUpload.getFileCdn(uploadPath);
                JSONObject takeObject = new JSONObject();
                takeObject.put("file_url", fileCdn);
                ossUpload.asyncPutFile(imageFile.getAbsolutePath(), uploadPath, new OssUpload.UploadListener() {
                    @Override
                    public void onComplete() {
                        // Reports through base64Result, and only after a successful upload.
                        mainActivity.getmWebView().callHandler("base64Result",new Object[]{takeObject});
                    }
                });
                break;

            case HANDLER_DOWNAPK:
                JSONObject downObject = JSON.parseObject(msg.obj.toString());
                String apkUrl = downObject.getString("down_url");
                // Each download gets a fresh random name under FILE_PATH, so repeated downloads do
                // not overwrite each other.
                String filePath = FILE_PATH + SystemUtil.getRandomStr()+".apk";
                // Every progress callback is forwarded to the page as {"percent": n} through
                // downResult.
                DownLoadUtils.startDownload(apkUrl,filePath,"",(file, percent)->{
                    JSONObject object = new JSONObject();
                    object.put("percent",percent);
                    mainActivity.getmWebView().callHandler("downResult",new Object[]{object});
                    Logger.e("下载中"+percent);
                    // Installation starts only when percent equals exactly 100; a download whose
                    // last report is 99 never installs.
                    if (percent==100){
                        //直接打开安装
                        SystemUtil.installApp(mainActivity,filePath);
                    }
                });
                break;

            case HANDLER_TEL:
                JSONObject telObject = JSON.parseObject(msg.obj.toString());
                String telPhone = telObject.getString("phone");
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, e.g. phone "123" becomes the URI "tel:123".
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + telPhone);
                intent.setData(data);
                mainActivity.startActivity(intent);
                break;
        }
    }

    /**
     * On each finished recording the file gets a random ".mp3" name in its own directory, is
     * uploaded, and the page receives the address through recordResult after success.
     */
    private void initRecordMonitor(){
        RecordManager.getInstance().setRecordResultListener(file ->{
            String fileRename =SystemUtil.getRandomStr()+ ".mp3";
            FileUtil.renameFile(file.getAbsolutePath(),fileRename);
            // The renamed file is looked up in FILE_PATH, so the recorder must have written into
            // that directory for the upload to find it.
            File renameFile = new File(FILE_PATH+fileRename);
            //上传文件到OSS
            OssUpload ossUpload = new OssUpload(mainActivity);
            String uploadPath = ossUpload.getUploadPath(renameFile);
            String fileCdn = ossUpload.getFileCdn(uploadPath);
            JSONObject object = new JSONObject();
            object.put("file_url", fileCdn);
            ossUpload.asyncPutFile(renameFile.getAbsolutePath(), uploadPath, new OssUpload.UploadListener() {
                @Override
                public void onComplete() {
                    //上传完成，回调前端，返回音频地址
                    mainActivity.getmWebView().callHandler("recordResult",new Object[]{object});
                }
            });
        });
    }

    /**
     * 裁剪图片
     * @param file 需要裁剪的图片
     * @param requestCode 裁剪结果的请求码
     */
    private void cropImage(File file,int requestCode){
        // Configures a crop screen with the bottom controls and grid hidden, an empty title and
        // PNG output.
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(1, 2, 3);
        //是否隐藏底部容器
        options.setHideBottomControls(true);
        //是否显示裁剪网格
        options.setShowCropGrid(false);
        //设置标题
        options.setToolbarTitle("");
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        String cropImagePath = FILE_PATH + SystemUtil.getRandomStr() + ".png";
        // The output path is saved in preferences before the crop starts, since the cropped image
        // is written later by the crop activity and this method returns nothing.
        SPUtils.put(mainActivity,SP_CROP_IMAGE_PATH,cropImagePath);
        Uri uriSrc = Uri.fromFile(file);
        Uri uriDest = Uri.fromFile(new File(cropImagePath));
        UCrop crop = UCrop.of(uriSrc, uriDest);
        crop.withOptions(options);
        // A 1:1 ratio fixes the crop box to a square.
        crop.withAspectRatio(1, 1);
        // The result is delivered to mainActivity under the given requestCode, which tells album
        // crops from camera crops.
        crop.start(mainActivity, requestCode);
    }


}
