/* Stand-in for the HonorSDK platform's lists and game updates: empty lists, no updates waiting. */
package com.dorbebex.platform;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.platform.entity.HpGoodsList;
import com.dorbebex.platform.entity.HpNoticeList;
import com.dorbebex.platform.entity.HpServerList;
import com.dorbebex.platform.entity.ResultDownload;
import com.dorbebex.platform.entity.ResultGetDynamic;
import com.dorbebex.platform.entity.ResultGetForce;
import com.dorbebex.platform.entity.ResultObbDownload;

public class HonorExpand {

    public void getNoticeList(Activity activity, String serverId, String language, String countryCode, String type,
                              Callback<HpNoticeList> callback) {
        HonorSDK.log("expand.getNoticeList " + serverId + "," + language + "," + countryCode + "," + type);
        callback.onFinish(HonorSDK.success(new HpNoticeList()));
    }

    public void getServerList(Activity activity, Callback<HpServerList> callback) {
        HonorSDK.log("expand.getServerList");
        callback.onFinish(HonorSDK.success(new HpServerList()));
    }

    public void getGoodsList(Activity activity, String serverId, String category, String currency,
                             Callback<HpGoodsList> callback) {
        HonorSDK.log("expand.getGoodsList " + serverId + "," + category + "," + currency);
        callback.onFinish(HonorSDK.success(new HpGoodsList()));
    }

    public void getForceUpdate(Activity activity, Callback<ResultGetForce> callback) {
        HonorSDK.log("expand.getForceUpdate");
        callback.onFinish(HonorSDK.success(new ResultGetForce()));
    }

    public void downForceUpdate(Activity activity, Callback<ResultDownload> callback) {
        HonorSDK.log("expand.downForceUpdate");
        callback.onFinish(HonorSDK.success(new ResultDownload()));
    }

    public void getDynamicUpdate(Activity activity, String type, Callback<ResultGetDynamic> callback) {
        HonorSDK.log("expand.getDynamicUpdate " + type);
        callback.onFinish(HonorSDK.success(new ResultGetDynamic()));
    }

    public void downDynamicUpdate(Activity activity, Callback<ResultDownload> callback) {
        HonorSDK.log("expand.downDynamicUpdate");
        callback.onFinish(HonorSDK.success(new ResultDownload()));
    }

    public void repairDynamicUpdate(Activity activity) {
        HonorSDK.log("expand.repairDynamicUpdate");
    }

    public boolean hasObbUpdate(Activity activity) {
        HonorSDK.log("expand.hasObbUpdate");
        return false;
    }

    /** One progress report, both sizes 0. */
    public void downObbUpdate(Activity activity, Callback<ResultObbDownload> callback) {
        HonorSDK.log("expand.downObbUpdate");
        callback.onFinish(HonorSDK.success(new ResultObbDownload()));
    }

    public void continueUpdateObb(Activity activity) {
        HonorSDK.log("expand.continueUpdateObb");
    }

    public void reloadObb(Activity activity) {
        HonorSDK.log("expand.reloadObb");
    }
}
