/*
 * Uploads local files to an OSS bucket with temporary credentials held in the application's token
 * object. The constructor builds a client only when that object exists. The credential provider
 * reads key id, secret, security token and expiration from the object on demand, and the put and
 * the CDN address read the bucket and prefix from it too. Callers build a dated path with
 * getUploadPath, derive the public address with getFileCdn, then call asyncPutFile, which deletes
 * the local file only after a successful put.
 */
package com.kt.mobile.utils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.kt.mobile.activity.MainActivity;
import com.kt.mobile.application.MyApplication;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @package: com.kt.mobile.utils
 * @Description:上传文件到OSS工具类
 */
public class OssUpload {

    private MainActivity mainActivity;
    /**
     * Null when the token object was missing at construction; asyncPutFile then does nothing and
     * getFileCdn returns null.
     */
    private OSS oss;
    public OssUpload(MainActivity mainActivity){
        this.mainActivity = mainActivity;
        //临时授权凭证提供者
        STSGetter stsGetter = new STSGetter();
        ClientConfiguration conf = new ClientConfiguration();
        // Timeouts are in milliseconds: 15 * 1000 is 15 seconds.
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        if (MyApplication.getmInstance().getOssTokenObject()==null){
            Logger.e("获取授权失败");
        }else {
            // The endpoint comes from the same token object that later supplies the bucket,
            // credentials and CDN prefix.
            oss = new OSSClient(mainActivity, MyApplication.getmInstance().getOssTokenObject().getString("endpoint"), stsGetter, conf);

        }
    }

    /**
     * 上传到Oss
     * @param localFile  本地文件路径
     * @param remotePath oss 上传路径
     * @param uploadListener 上传完成回调
     */
    public void asyncPutFile(String localFile, String remotePath, UploadListener uploadListener){
        // Without a client the listener is never called and the local file stays on disk.
        if (oss == null) return; //未获取授权, 不上传, 保留本地文件
        PutObjectRequest put = new PutObjectRequest(MyApplication.getmInstance().getOssTokenObject().getString("bucket"), remotePath, localFile);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The listener runs before the local file is deleted and receives no result, so
                // callers prepare what they report beforehand.
                if (uploadListener!=null){
                    //上传完成调用前端
                    uploadListener.onComplete();
                }
                Logger.e("上传成功");
                //删除本地文件
                new File(localFile).delete();
            }

            // On failure the local file is kept, the listener is not called, and only the logs
            // record the error.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                Logger.e("文件上传失败");
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger.e("ErrorCode==" + serviceException.getErrorCode());
                    Logger.e("RequestId==" + serviceException.getRequestId());
                    Logger.e("HostId==" + serviceException.getHostId());
                    Logger.e("RawMessage==" + serviceException.getRawMessage());
                }
            }
        });
    }


    /**
     * Builds credentials from the application's token object each time one is requested, instead
     * of caching them here.
     */
    private class STSGetter extends OSSFederationCredentialProvider {
        @Override
        public OSSFederationToken getFederationToken() {
            return new OSSFederationToken(MyApplication.getmInstance().getOssTokenObject().getString("accesskeyid"),
                    MyApplication.getmInstance().getOssTokenObject().getString("accesskeysecret"),
                    MyApplication.getmInstance().getOssTokenObject().getString("securitytoken"),
                    MyApplication.getmInstance().getOssTokenObject().getString("expiration"));
        }
    }

    /**
     * 获取图片上传路径
     * @param file 图片
     * @return path
     */
    public String getUploadPath(File file){
        //项目目录/当前年份/月/日/文件名称
        return Constant.APP_MARK + new SimpleDateFormat("/yyyy/MM/dd/").format(new Date(System.currentTimeMillis())) + file.getName();
    }

    /**
     * 拼接图片或者音频网络路径
     * @param path 上传路径
     * @return 网络地址
     */
    public String getFileCdn(String path){
        // The CDN prefix is joined straight to the path with no separator, so the prefix must end
        // with one, e.g. prefix + "kt_mobile/<year>/<month>/<day>/a.png".
        if (oss == null) return null;
        return MyApplication.getmInstance().getOssTokenObject().getString("oss_cdn")+path;
    }

    /**
     * Called only after a successful upload.
     */
    public interface UploadListener { void onComplete();}


}
