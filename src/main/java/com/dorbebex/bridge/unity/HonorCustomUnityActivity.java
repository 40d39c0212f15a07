/*
 * Exposes Android features to Unity: each public method is called from the game, logs the call and
 * mostly posts the SDK request to the UI thread, answering later through sendUnityMessage under a
 * success or failure event name. Updates, translation, video recording, headset state and hardware
 * info are relayed to HonorSDK, while resource downloads go through UpdateManager: the game
 * registers a listener, then sends batches whose URL root comes from getGameResUrl, and can pause,
 * resume or query CRCs and disk space. Some getters answer directly on the calling thread.
 * Destroying the activity releases the download service binding.
 */
package com.dorbebex.bridge.unity;

import android.os.Build;
import android.util.Base64;

import com.dorbebex.bridge.download.CrcUtils;
import com.dorbebex.bridge.download.UpdateManager;
import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.HardwareInfo;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.Body;
import com.dorbebex.common.net.FileHttpClient;
import com.dorbebex.common.net.HttpRetryService;
import com.dorbebex.common.net.Response;
import com.dorbebex.common.net.ResponseHandler;
import com.dorbebex.common.utils.Utils;
import com.dorbebex.platform.HonorSDK;
import com.dorbebex.platform.compnent.NetStateInfo;
import com.dorbebex.platform.compnent.WifiStateReceiver;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultDownload;
import com.dorbebex.platform.entity.ResultGetDynamic;
import com.dorbebex.platform.entity.ResultGetForce;
import com.dorbebex.platform.entity.ResultHeadsetState;
import com.dorbebex.platform.entity.ResultObbDownload;
import com.dorbebex.platform.entity.ResultTranslate;
import com.dorbebex.platform.entity.ResultVideoRecord;
import com.dorbebex.platform.entity.response.ResponseInit;
import com.dorbebex.platform.utils.HpLog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HonorCustomUnityActivity extends HonorUnityActivity {
    private WifiStateReceiver wifiStateReceiver;

    /**
     * Event names sent to Unity for downloadText results and for network state updates.
     */
    public static final String DOWNLOAD_TEXT_SUCCESS = "download_text_success";
    public static final String DOWNLOAD_TEXT_FAILED = "download_text_failed";
    public static final String GET_NET_STATE_INFO = "get_net_state_info";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the download service when the activity goes away, so no binding outlives it.
        UpdateManager.recycle(this);
    }

    /**
     * The update queries here share one pattern: run the SDK call on the UI thread, then send a
     * _success event with the result's toString text or a _failed event with its message.
     */
    public void getForceUpdate() {
        HpLog.getLog().d("UnityInvokeAndroid:getForceUpdate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().getForceUpdate(HonorCustomUnityActivity.this, new Callback<ResultGetForce>() {
                    @Override
                    public void onFinish(ResultGetForce result) {
                        if (result.success()) {
                            sendUnityMessage("get_force_update_success", result.toString());
                        } else {
                            sendUnityMessage("get_force_update_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    public void downForceUpdate() {
        HpLog.getLog().d("UnityInvokeAndroid:downForceUpdate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().downForceUpdate(HonorCustomUnityActivity.this, new Callback<ResultDownload>() {
                    @Override
                    public void onFinish(ResultDownload result) {
                        if (result.success()) {
                            sendUnityMessage("down_force_update_success", result.toString());
                        } else {
                            sendUnityMessage("down_force_update_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    public void getDynamicUpdate(final String type) {
        HpLog.getLog().d("UnityInvokeAndroid:getDynamicUpdate,type=" + type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().getDynamicUpdate(HonorCustomUnityActivity.this, type, new Callback<ResultGetDynamic>() {
                    @Override
                    public void onFinish(ResultGetDynamic result) {
                        if (result.success()) {
                            sendUnityMessage("get_dynamic_update_success", result.toString());
                        } else {
                            sendUnityMessage("get_dynamic_update_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    public void downDynamicUpdate() {
        HpLog.getLog().d("UnityInvokeAndroid:downDynamicUpdate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().downDynamicUpdate(HonorCustomUnityActivity.this, new Callback<ResultDownload>() {
                    @Override
                    public void onFinish(ResultDownload result) {
                        if (result.success()) {
                            sendUnityMessage("down_dynamic_update_success", result.toString());
                        } else {
                            sendUnityMessage("down_dynamic_update_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Nothing is sent back to Unity for a repair.
     */
    public void repairUpdateRes() {
        HpLog.getLog().d("UnityInvokeAndroid:repairUpdateRes");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().repairDynamicUpdate(HonorCustomUnityActivity.this);
            }
        });
    }

    /**
     * On failure the untranslated source text is returned under translate_failed, so the game
     * still receives text to show.
     */
    public void translateContent(final String srcContent, final String targetLan) {
        HpLog.getLog().d("UnityInvokeAndroid:translateContent,srcContent=" + srcContent + ",targetLan=" + targetLan);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().translate(HonorCustomUnityActivity.this, srcContent, targetLan, new Callback<ResultTranslate>() {
                    @Override
                    public void onFinish(ResultTranslate result) {
                        if (result.success()) {
                            sendUnityMessage("translate_success", result.getTargetContent());
                        } else {
                            sendUnityMessage("translate_failed", srcContent);
                        }
                    }
                });
            }
        });
    }

    /**
     * The port is forwarded as a string, and nothing is reported back.
     */
    public void udpPush(final String ip, final String port, final String userId) {
        HpLog.getLog().d("UnityInvokeAndroid:udpPush,ip=" + ip + ",port=" + port + ",userId=" + userId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().udpPush(HonorCustomUnityActivity.this, ip, port, userId);
            }
        });
    }

    /**
     * The result is sent on every callback, with no success check.
     */
    public void getHardwareInfo() {
        HpLog.getLog().d("UnityInvokeAndroid:getHardwareInfo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().getHardwareInfo(HonorCustomUnityActivity.this, new Callback<HardwareInfo>() {
                    @Override
                    public void onFinish(HardwareInfo result) {
                        sendUnityMessage("get_hardware_info", result.toString());
                    }
                });
            }
        });
    }

    /**
     * Starting gives no event; the outcome arrives only through stopRecordVideo as
     * record_video_success or record_video_failed.
     */
    public void startRecordVideo(final String serverURL, final int bit, final long recordMaxTime) {
        HpLog.getLog().d("UnityInvokeAndroid:startRecordVideo,serverURL=" + serverURL + ",bit=" + bit + ",recordMaxTime=" + recordMaxTime);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().startRecordVideo(HonorCustomUnityActivity.this, serverURL, bit, recordMaxTime);
            }
        });
    }

    public void stopRecordVideo() {
        HpLog.getLog().d("UnityInvokeAndroid:stopRecordVideo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().stopRecordVideo(HonorCustomUnityActivity.this, new Callback<ResultVideoRecord>() {
                    @Override
                    public void onFinish(ResultVideoRecord result) {
                        if (result.success()) {
                            sendUnityMessage("record_video_success", result.toString());
                        } else {
                            sendUnityMessage("record_video_failed", result.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * play_video is sent with an empty payload whatever the result.
     */
    public void playVideo(final String videoUrl) {
        HpLog.getLog().d("UnityInvokeAndroid:playVideo,videoUrl=" + videoUrl);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().playRecordVideo(HonorCustomUnityActivity.this, videoUrl, new Callback<Result>() {
                    @Override
                    public void onFinish(Result result) {
                        sendUnityMessage("play_video", "");
                    }
                });
            }
        });
    }

    public void getHeadsetState(final String notifyHeadsetChanged) {
        HpLog.getLog().d("UnityInvokeAndroid:getHeadsetState,notifyHeadsetChanged=" + notifyHeadsetChanged);
        // Only the exact string "true" enables change notifications; "TRUE", "1" or null all give
        // false.
        final boolean notifyHeadsetStateChanged = "true".equals(notifyHeadsetChanged);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().getHeadsetState(HonorCustomUnityActivity.this, notifyHeadsetStateChanged, new Callback<ResultHeadsetState>() {
                    @Override
                    public void onFinish(ResultHeadsetState result) {
                        sendUnityMessage("get_headset_state_success", result.getHeadsetState() + "");
                    }
                });
            }
        });
    }

    public void downObbUpdate() {
        HpLog.getLog().d("UnityInvokeAndroid:downObbUpdate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().downObbUpdate(HonorCustomUnityActivity.this, new Callback<ResultObbDownload>() {
                    @Override
                    public void onFinish(ResultObbDownload result) {
                        // State-change results are skipped, so only progress reaches Unity, as
                        // JSON where totalSize is text (1024 becomes "1024") and currentSize is
                        // put as returned.
                        if (result.isStateChanged()) {
                            return;
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("totalSize", result.getTotalSize() + "");
                            jsonObject.put("currentSize", result.getCurrentSize());

                            sendUnityMessage("down_obb_update_success", jsonObject.toString());
                        } catch (JSONException e) {
                            // A JSON failure is reported as a state change carrying the text
                            // JSONException.
                            result.setState("JSONException");
                            sendUnityMessage("down_obb_state_changed", result.getState());
                        }
                    }
                });
            }
        });
    }

    public void continueUpdateObb() {
        HpLog.getLog().d("UnityInvokeAndroid:continueUpdateObb");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().continueUpdateObb(HonorCustomUnityActivity.this);
            }
        });
    }

    /**
     * Answers synchronously on the calling thread, unlike the posted calls around it.
     */
    public boolean hasObbUpdate() {
        HpLog.getLog().d("UnityInvokeAndroid:hasObbUpdate");
        return HonorSDK.expand().hasObbUpdate(this);
    }

    public void reloadObb() {
        HpLog.getLog().d("UnityInvokeAndroid:reloadObb");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().reloadObb(HonorCustomUnityActivity.this);
            }
        });
    }

    public void getABTestVer() {
        HpLog.getLog().d("UnityInvokeAndroid:getABTestVer");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().getABTestVer(new Callback<Integer>() {
                    @Override
                    public void onFinish(Integer result) {
                        // The number is sent as decimal text; a null result would send the text
                        // null.
                        sendUnityMessage("get_ab_test_ver_finish", result + "");
                    }
                });
            }
        });
    }

    /**
     * Entry i of every array describes one resource, so each array must be at least as long as
     * seqIds, which bounds the logging loop.
     */
    public void requestDownload(int[] seqIds, String[] paths, int[] offsets, int[] lengths, long[] crcs, int[] fileIds) {
        HpLog.getLog().d("UnityInvokeAndroid:requestDownload");
        // log at most the first two entries
        for (int i = 0; i < Math.min(2, seqIds.length); i++) {
            HpLog.getLog().d("requestDownload.seqIds" + i + "=" + seqIds[i]);
            HpLog.getLog().d("requestDownload.offsets" + i + "=" + offsets[i]);
            HpLog.getLog().d("requestDownload.lengths" + i + "=" + lengths[i]);
            HpLog.getLog().d("requestDownload.crcs" + i + "=" + crcs[i]);
            HpLog.getLog().d("requestDownload.fileIds" + i + "=" + fileIds[i]);
        }

        // The URL root is read from the SDK init response on every call, and an empty root is
        // passed on as is when no address applies.
        UpdateManager.download(this, getGameResUrl(), seqIds, paths, offsets, lengths, crcs, fileIds);
    }

    /**
     * Must be called before requestDownload for results to arrive, because UpdateManager drops
     * them while no callback is set; calling it again replaces the earlier listener.
     */
    public void registerDownloadListener() {
        HpLog.getLog().d("UnityInvokeAndroid:registerDownloadListener");

        UpdateManager.registerDownloadCallback(new Callback<com.dorbebex.bridge.download.ResultDownload>() {
            @Override
            public void onFinish(com.dorbebex.bridge.download.ResultDownload result) {
                if (result.success()) {
                    sendUnityMessage("download_success", result.toString());
                } else {
                    // Failures send only seqId and code as JSON, for example seqId 7 with code
                    // 404; the error message is not forwarded.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("seqId", result.getSeqId());
                        json.put("code", result.getCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendUnityMessage("download_failed", json.toString());
                }
            }
        });
    }

    public String getDiskInfo() {
        HpLog.getLog().d("UnityInvokeAndroid:getDiskInfo");
        // The concatenation calls DiskInfo.toString, so Unity gets the JSON form with totalSize
        // and availSize.
        return UpdateManager.getDiskInfo() + "";
    }


    public String getResFilePath() {
        HpLog.getLog().d("UnityInvokeAndroid:getResFilePath");
        return UpdateManager.getResFilePath(this);
    }

    /**
     * Path, CRC and disk queries return directly on the calling thread instead of posting to the
     * UI thread.
     */
    public String getAllResCrc() {
        HpLog.getLog().d("UnityInvokeAndroid:getAllResCrc");
        return UpdateManager.getAllResCrc(this);
    }

    public long getResCrc(String filename) {
        HpLog.getLog().d("UnityInvokeAndroid:getResCrc,path=" + filename);
        return UpdateManager.getResCrc(this, filename);
    }

    public void pauseDownload() {
        HpLog.getLog().d("UnityInvokeAndroid:pauseDownload");
        UpdateManager.pauseDownload();
    }

    public void resumeDownload() {
        HpLog.getLog().d("UnityInvokeAndroid:resumeDownload");
        UpdateManager.resumeDownload();
    }

    public String getGameResUrl() {
        HpLog.getLog().d("UnityInvokeAndroid:getGameResUrl");
        ResponseInit responseInit = HonorSDK.api().getResponseInit();
        ResponseInit.UpdateInfo updateInfo = responseInit.getUpdate();
        // Only an update of type 0 supplies an address; a missing update section or any other type
        // yields an empty string.
        if (updateInfo != null && updateInfo.getType() == 0) {
            return updateInfo.getAddress();
        }
        return "";
    }

    /**
     * Builds a URL query string: token appears only for a logged-in user, push_id and cpsid are
     * fixed at 0, and only the model name is URL-encoded, so a model such as Pixel 7 becomes
     * Pixel+7 while the other values go in as returned.
     */
    public String getAuthInfo() {
        HpLog.getLog().d("UnityInvokeAndroid:getAuthInfo");
        StringBuilder sb = new StringBuilder();
        HpUserInfo userInfo = HonorSDK.api().getUserInfo();
        if (null != userInfo) {
            sb.append("token=").append(userInfo.getAccessToken()).append("&");
        }
        sb.append("OS=Android")
                .append("&phoneName=").append(URLEncoder.encode(Build.MODEL))
                .append("&memoryTotal=").append(Utils.getMemTotal(this))
                .append("&osVersion=").append(Build.VERSION.RELEASE)
                .append("&carrierType=").append(Utils.getCarrierType(this))
                .append("&networkType=").append(Utils.getNetworkType(this))
                .append("&push_id=0").append("&cpsid=0")
                .append("&deviceId=").append(Utils.getIMEI(this));
        return sb.toString();
    }

    public void downloadText(final String url) {
        HpLog.getLog().d("UnityInvokeAndroid:downloadText,url=" + url);
        // Each attempt fetches the whole file; on success the first getContentLength bytes are
        // logged as a CRC and sent to Unity as Base64, and on failure the attempt repeats through
        // retry until isFinish reports the retries used up, when the error message is sent.
        HttpRetryService.retry(3, 0, new Callback<HttpRetryService.Retry>() {
            @Override
            public void onFinish(final HttpRetryService.Retry retry) {
                FileHttpClient client = FileHttpClient.getFileHttpClient();
                client.downloadFile(url, new ResponseHandler<Response>() {
                    @Override
                    public void onFinish(Response result) {
                        if (result.success()) {
                            Body body = result.body();
                            HpLog.getLog().d(" CrcUtils.getCrc", "crc = " + CrcUtils.getCrc(body.data(), 0,
                                    (int) body.getContentLength()));
                            sendUnityMessage(DOWNLOAD_TEXT_SUCCESS, Base64.encodeToString(body.data(), 0,
                                    (int) body.getContentLength(), Base64.DEFAULT));
                        } else {
                            if (retry.isFinish()) {
                                sendUnityMessage(DOWNLOAD_TEXT_FAILED, result.getErrorMessage());
                            } else {
                                retry.retry();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears run on the calling thread and send no event back.
     */
    public void clearCrc(String[] filenames) {
        HpLog.getLog().d("UnityInvokeAndroid:clearCrc");
        UpdateManager.clearCrc(this, filenames);
    }

    public void clearAllCrc() {
        HpLog.getLog().d("UnityInvokeAndroid:clearAllCrc");
        UpdateManager.clearAllCrc(this);
    }

    public String getNetStateInfo(boolean notifyWhenStateChanged) {
        HpLog.getLog().d("UnityInvokeAndroid:getNetStateInfo,notifyWhenStateChanged=" + notifyWhenStateChanged);
        // With notifyWhenStateChanged false the current state comes back as text; with true a
        // listener is registered, updates arrive as get_net_state_info events, and the method
        // returns null.
        if (!notifyWhenStateChanged) {
            return HonorSDK.tool().getNetStateInfo(this).toString();
        } else {
            HonorSDK.tool().getNetStateInfo(this, new Callback<NetStateInfo>() {
                @Override
                public void onFinish(NetStateInfo result) {
                    sendUnityMessage(GET_NET_STATE_INFO, result.toString());
                }
            });
        }

        return null;
    }
}
