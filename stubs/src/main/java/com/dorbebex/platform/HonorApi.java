/*
 * Stand-in for the HonorSDK platform's account, billing and init calls. Sign-in hands out a fresh
 * token; billing always answers unpaid. The update source is the system property
 * honor.update.address.
 */
package com.dorbebex.platform;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.parser.JsonParser;
import com.dorbebex.platform.entity.GameRoleInfo;
import com.dorbebex.platform.entity.HpOrderInfo;
import com.dorbebex.platform.entity.HpPaymentInfo;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultBind;
import com.dorbebex.platform.entity.ResultInit;
import com.dorbebex.platform.entity.expand.BridgeBind;
import com.dorbebex.platform.entity.expand.BridgeExpand;
import com.dorbebex.platform.entity.expand.BridgeTutorialComplete;
import com.dorbebex.platform.entity.expand.ResultExpand;
import com.dorbebex.platform.entity.response.ResponseInit;
import com.dorbebex.platform.node.Api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class HonorApi {
    public static final String UPDATE_ADDRESS = "honor.update.address";

    private volatile HpUserInfo userInfo;

    public void init(Activity activity, Callback<ResultInit> callback) {
        HonorSDK.log("api.init");
        callback.onFinish(HonorSDK.success(new ResultInit()));
    }

    /** Update type 0 at the address in the system property honor.update.address; none when it is unset. */
    public ResponseInit getResponseInit() {
        String address = System.getProperty(UPDATE_ADDRESS);
        return new ResponseInit(address == null ? null : new ResponseInit.UpdateInfo(0, address));
    }

    public void login(Activity activity, Callback<HpUserInfo> callback) {
        login(activity, false, callback);
    }

    public void login(Activity activity, boolean newGame, Callback<HpUserInfo> callback) {
        HonorSDK.log("api.login newGame=" + newGame);
        signIn(callback);
    }

    public void switchAccount(Activity activity, Callback<HpUserInfo> callback) {
        HonorSDK.log("api.switchAccount");
        signIn(callback);
    }

    private void signIn(Callback<HpUserInfo> callback) {
        userInfo = HonorSDK.success(new HpUserInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
        callback.onFinish(userInfo);
    }

    /** The signed-in user, null before login and after logout. */
    public HpUserInfo getUserInfo() {
        return userInfo;
    }

    public void logout(Activity activity, Callback<Result> callback) {
        HonorSDK.log("api.logout");
        userInfo = null;
        callback.onFinish(HonorSDK.success(new Result()));
    }

    public void exit(Activity activity, Callback<Result> callback) {
        HonorSDK.log("api.exit");
        callback.onFinish(HonorSDK.success(new Result()));
    }

    public boolean hasExitDialog() {
        HonorSDK.log("api.hasExitDialog");
        return false;
    }

    public void uploadGameRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        HonorSDK.log("api.uploadGameRoleInfo " + JsonParser.toJson(roleInfo));
    }

    /** Billing answers unpaid. */
    public void pay(Activity activity, HpOrderInfo orderInfo, Callback<HpPaymentInfo> callback) {
        HonorSDK.log("api.pay " + JsonParser.toJson(orderInfo));
        HpPaymentInfo result = new HpPaymentInfo();
        result.setMessage("unpaid");
        callback.onFinish(result);
    }

    public void expand(Activity activity, BridgeTutorialComplete tutorialComplete) {
        HonorSDK.log("api.expand tutorial complete");
    }

    public void expand(Activity activity, BridgeBind bind) {
        HonorSDK.log("api.expand bind");
        bind.getCallback().onFinish(HonorSDK.success(new ResultBind()));
    }

    /** Answers with the function name and parameters given. */
    public void expand(Activity activity, BridgeExpand expand) {
        HonorSDK.log("api.expand " + expand.getParams().getFunctionName());
        JSONObject origin = new JSONObject();
        try {
            origin.put("functionName", expand.getParams().getFunctionName());
            origin.put("params", expand.getParams().getParams());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        expand.getCallback().onFinish(HonorSDK.success(new ResultExpand(origin)));
    }

    public boolean isSupportApi(Api api) {
        return true;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        HonorSDK.log("api.onRequestPermissionsResult " + requestCode);
    }
}
