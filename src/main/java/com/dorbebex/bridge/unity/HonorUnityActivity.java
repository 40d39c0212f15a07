/*
 * Connects a Unity game to the HonorSDK platform layer. The activity extends the Unity player
 * activity and forwards its lifecycle callbacks (create through destroy, new intents and activity
 * results) to HonorSDK.gameLife(). It also exposes public bridge methods that Unity invokes. Most
 * of these log their arguments and then run the SDK call on the UI thread through runOnUiThread.
 * Asynchronous results arrive in Callback.onFinish and are wrapped by sendUnityMessage into a
 * head/body JSON string addressed to the Unity object named through setGameObjectName, so that
 * name must be set before any reply can reach Unity.
 */
package com.dorbebex.bridge.unity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.BatteryInfo;
import com.dorbebex.common.entity.MemoryInfo;
import com.dorbebex.common.entity.NotchScreenInfo;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.parser.JsonParser;
import com.dorbebex.platform.HonorSDK;
import com.dorbebex.platform.entity.GameRoleInfo;
import com.dorbebex.platform.entity.HpGoodsList;
import com.dorbebex.platform.entity.HpNoticeList;
import com.dorbebex.platform.entity.HpOrderInfo;
import com.dorbebex.platform.entity.HpPaymentInfo;
import com.dorbebex.platform.entity.HpServerList;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultBind;
import com.dorbebex.platform.entity.ResultInit;
import com.dorbebex.platform.entity.expand.BridgeBind;
import com.dorbebex.platform.entity.expand.BridgeExpand;
import com.dorbebex.platform.entity.expand.BridgeTutorialComplete;
import com.dorbebex.platform.entity.expand.ParamsExpand;
import com.dorbebex.platform.entity.expand.ResultExpand;
import com.dorbebex.platform.node.Api;
import com.dorbebex.platform.utils.HpLog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HonorUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // RGB_565 is a 16-bit pixel format, so the window surface uses two bytes per pixel instead
        // of the four of an ARGB_8888 surface.
        getWindow().setFormat(PixelFormat.RGB_565);

        // getBoolean falls back to true when the player settings lack "hide_status_bar", so the
        // window goes fullscreen unless that setting is explicitly false.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mUnityPlayer.requestFocus();

        // 记录初始分辨率，供onConfigurationChanged使用
        int[] screenSize = getFullScreenSize();
        // These are the only assignments to mWidth and mHeight, so they keep the orientation the
        // activity was created in for its whole life.
        mWidth = screenSize[0];
        mHeight = screenSize[1];

        // The SDK receives onCreate only after the Unity player's window and focus setup above has
        // finished.
        HonorSDK.gameLife().onCreate(this, savedInstanceState);
        // Holds an empty NotchScreenInfo, so notchScreenInfo is non-null until the callback
        // replaces it.
        notchScreenInfo = new NotchScreenInfo();
        // This callback is the only writer of notchScreenInfo; the public getNotchScreenInfo
        // method makes a fresh query and does not read this field.
        HonorSDK.tool().getNotchScreenInfo(this, new Callback<NotchScreenInfo>() {
            @Override
            public void onFinish(NotchScreenInfo result) {
                notchScreenInfo = result;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The SDK is notified first, and only then is the foreground check made.
        HonorSDK.gameLife().onStart(this);

        // 不在前台时手动恢复unity并调用一次onWindowFocusChanged(true)
        if (!isForeground(this)) {
            mUnityPlayer.resume();
            onWindowFocusChanged(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HonorSDK.gameLife().onRestart(this);
    }


    /**
     * 获取全面屏的尺寸
     * @return 宽高
     */
    private int[] getFullScreenSize() {
        // Returns {width, height} in pixels for the current orientation. For example, a 1080x2340
        // phone held upright gives {1080, 2340}, and the same phone rotated gives {2340, 1080}.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // From API 26 the real metrics include system areas such as the navigation bar; below
        // that, getMetrics reports the area available to the app, which can be smaller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 使用getRealMetrics获取完整屏幕尺寸
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 手动设置一次窗口焦点
        onWindowFocusChanged(true);
        // The window focus is set before the SDK gets onResume, mirroring onPause, where the SDK
        // is told first and focus is dropped last.
        HonorSDK.gameLife().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The order is: SDK pause, then Unity pause, then loss of focus.
        HonorSDK.gameLife().onPause(this);
        // 暂停unity
        mUnityPlayer.pause();
        // 手动取消一次窗口焦点
        onWindowFocusChanged(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HonorSDK.gameLife().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HonorSDK.gameLife().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HonorSDK.gameLife().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HonorSDK.gameLife().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 横竖屏切换时重置unity视图的尺寸
        int[] screenSize = getFullScreenSize();
        // In landscape the Unity view simply fills its parent. In portrait it is forced to
        // landscape proportions built from the start-up size: the larger stored value becomes the
        // width. Starting 1080x2340 in portrait gives width 2340 and height 1080, and starting
        // 2340x1080 gives the same result.
        if(screenSize[0] > screenSize[1]) {
            mUnityPlayer.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mUnityPlayer.getView().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if(mWidth < mHeight) {
                mUnityPlayer.getView().getLayoutParams().width = mHeight;
                mUnityPlayer.getView().getLayoutParams().height = mWidth;
            } else {
                mUnityPlayer.getView().getLayoutParams().width = mWidth;
                mUnityPlayer.getView().getLayoutParams().height = mHeight;
            }
        }
        // The layout params are edited in place before the base class handles the configuration
        // change.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 游戏步骤信息上传
     * @param step 游戏步骤
     * @param type 步骤类型
     */
    public void gameStepInfo(final String step, final String type) {
        // Fire-and-forget: the step and type go to uploadGameStep unchanged, and no message is
        // sent back to Unity.
        HpLog.getLog().d("UnityInvokeAndroid:gameStepInfo,step=" + step + ",type=" + type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().uploadGameStep(step, type);
            }
        });
    }

    /**
     * 获取应用信息
     */
    public void getAppInfo() {
        HpLog.getLog().d("UnityInvokeAndroid:getAppInfo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getAppInfo returns synchronously on the UI thread. Its string form is sent under
                // get_app_info with no failure head, so Unity always gets exactly one reply.
                String appInfo = HonorSDK.tool().getAppInfo(HonorUnityActivity.this).toString();
                sendUnityMessage("get_app_info", appInfo);
            }
        });
    }

    /**
     * 获取公告列表
     * @param serverId 服务器ID
     * @param language 语言
     * @param countryCode 国家
     * @param type 类型
     */
    public void getNoticeList(final String serverId, final String language, final String countryCode, final String type) {
        // The reply comes asynchronously as get_notice_success, carrying the whole list's string
        // form, or as get_notice_failed, carrying only the error message.
        HpLog.getLog().d("UnityInvokeAndroid:getNoticeList,serverId=" + serverId + ",language=" + language
                + ",countryCode=" + countryCode + ",type=" + type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().getNoticeList(HonorUnityActivity.this, serverId, language, countryCode, type, new Callback<HpNoticeList>() {
                    @Override
                    public void onFinish(HpNoticeList result) {
                        // success() alone picks the head. A failed result sends getMessage(),
                        // which may be null and then arrives as an empty body.
                        if (result.success()) {
                            sendUnityMessage("get_notice_success", result.toString());
                        } else {
                            sendUnityMessage("get_notice_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取游戏区服列表
     */
    public void getServerList() {
        HpLog.getLog().d("UnityInvokeAndroid:getServerList");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This follows the same success/failed pattern as the notice list but takes no
                // filter parameters.
                HonorSDK.expand().getServerList(HonorUnityActivity.this, new Callback<HpServerList>() {
                    @Override
                    public void onFinish(HpServerList result) {
                        if (result.success()) {
                            sendUnityMessage("get_server_list_success", result.toString());
                        } else {
                            sendUnityMessage("get_server_list_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取商品列表
     * @param serverId 服务器ID
     * @param category 商品类型
     * @param currency 货币类型
     */
    public void getGoodsList(final String serverId, final String category, final String currency) {
        // serverId is passed to the SDK but left out of this log line.
        HpLog.getLog().d("UnityInvokeAndroid:getGoodsList,category=" + category + ",currency=" + currency);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.expand().getGoodsList(HonorUnityActivity.this, serverId, category, currency,
                        new Callback<HpGoodsList>() {
                    @Override
                    public void onFinish(HpGoodsList result) {
                        // On success, Unity receives the goods list through its toString form, not
                        // as separate fields.
                        if (result.success()) {
                            sendUnityMessage("get_goods_list_success", result.toString());
                        } else {
                            sendUnityMessage("get_goods_list_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询刘海屏信息
     */
    public void getNotchScreenInfo() {
        HpLog.getLog().d("UnityInvokeAndroid:getNotchScreenInfo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There is no failure branch here: every result, whatever its content, is sent
                // under get_notch_screen_info_success.
                HonorSDK.tool().getNotchScreenInfo(HonorUnityActivity.this, new Callback<NotchScreenInfo>() {
                    @Override
                    public void onFinish(NotchScreenInfo result) {
                        sendUnityMessage("get_notch_screen_info_success", result.toString());
                    }
                });
            }
        });
    }

    /**
     * 获取国家码和语言
     */
    public void getCountryAndLanguage() {
        HpLog.getLog().d("UnityInvokeAndroid:getCountryAndLanguage");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both values are read synchronously on the UI thread and combined into a small
                // JSON object, for example {"country":"US","language":"en"}.
                String country = HonorSDK.tool().getCountry(HonorUnityActivity.this);
                String language = HonorSDK.tool().getLanguage();
                JSONObject json = new JSONObject();
                try {
                    json.put("country", country);
                    json.put("language", language);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendUnityMessage("get_country_code", json.toString());
            }
        });
    }

    /**
     * 上报游戏错误
     * @param error  错误信息
     * @param type  错误类型
     */
    public void reportError(final String error, final String type) {
        HpLog.getLog().d("UnityInvokeAndroid:reportError,error=" + error + ",type=" + type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The last argument to reportLog is passed as null, and no result or confirmation
                // is sent back to Unity.
                HonorSDK.tool().reportLog(HonorUnityActivity.this, error, type, null);
            }
        });
    }

    /**
     * 获取内存信息
     */
    public void getMemory() {
        HpLog.getLog().d("UnityInvokeAndroid:getMemory");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Memory info is fetched synchronously, unlike battery info, which comes through a
                // callback.
                MemoryInfo result = HonorSDK.tool().getMemory(HonorUnityActivity.this);

                sendUnityMessage("get_memory", result.toString());
            }
        });
    }

    /**
     * 获取电池信息
     */
    public void getBattery() {
        HpLog.getLog().d("UnityInvokeAndroid:getBattery");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reply head is current_battery regardless of the result's content, since
                // there is no success check.
                HonorSDK.tool().getBattery(HonorUnityActivity.this, new Callback<BatteryInfo>() {
                    @Override
                    public void onFinish(BatteryInfo result) {
                        sendUnityMessage("current_battery", result.toString());
                    }
                });
            }
        });
    }

    /**
     * 设置推送
     * @param content 消息内容
     * @param time  时间
     * @param id 通知id
     */
    public void pushNotification(final String content, final int time, final int id) {
        HpLog.getLog().d("UnityInvokeAndroid:pushNotification,content=" + content + ",time=" + time + ",id=" + id);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // content, time and id are passed through unchanged; id is the same kind of value
                // that cleanNotification later takes.
                HonorSDK.tool().pushNotification(HonorUnityActivity.this, content, time, id);
            }
        });
    }

    /**
     * 清除指定ID推送
     * @param id 通知id
     */
    public void cleanNotification(final int id) {
        HpLog.getLog().d("UnityInvokeAndroid:cleanNotification,id=" + id);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears only the notification with this id; cleanAllNotification below removes
                // every one.
                HonorSDK.tool().cleanNotification(HonorUnityActivity.this, id);
            }
        });
    }

    /**
     * 清除所有ID推送
     */
    public void cleanAllNotification() {
        HpLog.getLog().d("UnityInvokeAndroid:cleanAllNotification");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.tool().cleanAllNotification(HonorUnityActivity.this);
            }
        });
    }

    /**
     * 初始化SDK
     */
    public void init() {
        HpLog.getLog().d("UnityInvokeAndroid:init");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // init must complete before the other API calls; its result is cached in
                // resultInit for subclasses.
                HonorSDK.api().init(HonorUnityActivity.this, new Callback<ResultInit>() {
                    @Override
                    public void onFinish(ResultInit result) {
                        // The result is stored before the success check, so a failed init also
                        // replaces any earlier resultInit.
                        resultInit = result;
                        if (result.success()) {
                            // On success the body is only the custom parameters as a JSON string,
                            // not the whole init result.
                            sendUnityMessage("init_success", result.getCustomParams().toJsonString());
                        } else {
                            sendUnityMessage("init_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds the last init result, success or failure, and stays null until the first init callback
     * arrives.
     */
    protected ResultInit resultInit;

    /**
     * 登录
     */
    public void login() {
        HpLog.getLog().d("UnityInvokeAndroid:login");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.api().login(HonorUnityActivity.this, new Callback<HpUserInfo>() {
                    @Override
                    public void onFinish(HpUserInfo result) {
                        // Unlike switchAccount, a successful login does not update userInfo.
                        if (result.success()) {
                            sendUnityMessage("login_success", result.toString());
                        } else {
                            sendUnityMessage("login_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 以新游戏方式登录
     */
    public void startNewGame() {
        HpLog.getLog().d("UnityInvokeAndroid:startNewGame");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This calls the login overload with true, and the reply uses the same
                // login_success and login_failed heads as login, so Unity cannot tell the two
                // calls apart by head.
                HonorSDK.api().login(HonorUnityActivity.this, true, new Callback<HpUserInfo>() {
                    @Override
                    public void onFinish(HpUserInfo result) {
                        if (result.success()) {
                            sendUnityMessage("login_success", result.toString());
                        } else {
                            sendUnityMessage("login_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Written only when switchAccount succeeds; login and startNewGame leave it untouched.
     */
    private HpUserInfo userInfo;

    /**
     * 切换账号
     */
    public void switchAccount() {
        HpLog.getLog().d("UnityInvokeAndroid:switchAccount");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.api().switchAccount(HonorUnityActivity.this, new Callback<HpUserInfo>() {
                    @Override
                    public void onFinish(HpUserInfo result) {
                        if (result.success()) {
                            // userInfo is updated before Unity is told, so the field already holds
                            // the new account when the message is posted.
                            userInfo = result;
                            sendUnityMessage("switch_account_success", result.toString());
                        } else {
                            sendUnityMessage("switch_account_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 账号登出
     */
    public void logout() {
        HpLog.getLog().d("UnityInvokeAndroid:logout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.api().logout(HonorUnityActivity.this, new Callback<Result>() {
                    @Override
                    public void onFinish(Result result) {
                        if (result.success()) {
                            // Success carries an empty body; only the head tells Unity that logout
                            // worked.
                            sendUnityMessage("logout_success", "");
                        } else {
                            sendUnityMessage("logout_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 判断是否有退出弹窗
     *
     * @return 是否有退出弹窗
     */
    public boolean hasExitDialog() {
        // Runs on the calling thread and returns its answer directly instead of replying through
        // sendUnityMessage.
        HpLog.getLog().d("UnityInvokeAndroid:hasExitDialog");
        return HonorSDK.api().hasExitDialog();
    }

    /**
     * A single instance is reused by every uploadGameRoleInfo call, so any key missing from a
     * later JSON keeps the value from an earlier call.
     */
    GameRoleInfo gameRoleInfo = new GameRoleInfo();

    /**
     * Target of every UnitySendMessage call; it stays null until setGameObjectName runs.
     */
    private String gameObjectName;

    /**
     * 上传游戏角色信息
     */
    public void uploadGameRoleInfo(String roleInfo) {
        // Parsing happens on the calling thread, and only the upload is posted to the UI thread.
        // Keys are copied one by one, so {"roleName":"A"} changes the name and leaves the other
        // fields as they were.
        HpLog.getLog().d("UnityInvokeAndroid:uploadGameRoleInfo");
        try {
            JSONObject json = new JSONObject(roleInfo);
            if (json.has("type")) {
                String type = json.optString("type");
                // A type that cannot be parsed falls back to 2: "3" gives 3, while "abc" or ""
                // gives 2. If the key is missing, the stored type is not changed at all.
                int typeInt = 2;
                try {
                    typeInt = Integer.parseInt(type);
                } catch (Exception e) {
                    // 解析失败时使用默认值
                }
                gameRoleInfo.setType(typeInt);
            }
            if (json.has("roleId")) {
                gameRoleInfo.setRoleId(json.optString("roleId"));
            }
            if (json.has("roleName")) {
                gameRoleInfo.setRoleName(json.optString("roleName"));
            }
            if (json.has("roleLevel")) {
                gameRoleInfo.setRoleLevel(json.optString("roleLevel"));
            }
            if (json.has("serverId")) {
                gameRoleInfo.setServerId(json.optString("serverId"));
            }
            if (json.has("roleVip")) {
                gameRoleInfo.setRoleVip(json.optString("roleVip"));
            }
            if (json.has("extra")) {
                gameRoleInfo.setExtra(json.optString("extra"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; the upload below still runs with whatever the shared
            // object already holds.
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The upload has no callback, so Unity gets no confirmation.
                HonorSDK.api().uploadGameRoleInfo(HonorUnityActivity.this, gameRoleInfo);
            }
        });
    }

    /**
     * 支付
     */
    public void pay(final String payInfo) {
        HpLog.getLog().d("UnityInvokeAndroid:pay");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh order object is built for each payment, so unlike role info, nothing
                // carries over between calls.
                HpOrderInfo orderInfo = new HpOrderInfo();
                try {
                    JSONObject json = new JSONObject(payInfo);
                    // parseJson fills orderInfo from the parsed object. Any JSONException from the
                    // parse or the fill skips the pay call and reports pay_failed instead.
                    JsonParser.parseJson(orderInfo, json);

                    HonorSDK.api().pay(HonorUnityActivity.this, orderInfo, new Callback<HpPaymentInfo>() {
                        @Override
                        public void onFinish(HpPaymentInfo result) {
                            if (result.success()) {
                                sendUnityMessage("pay_success", result.toString());
                            } else {
                                sendUnityMessage("pay_failed", result.getMessage());
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unity receives this fixed text as the failure body, so a bad payload and a
                    // failed payment both use the pay_failed head.
                    sendUnityMessage("pay_failed", "payInfo not json string");
                }
            }
        });
    }

    /**
     * 退出游戏
     */
    public void exit() {
        HpLog.getLog().d("UnityInvokeAndroid:exit");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HonorSDK.api().exit(HonorUnityActivity.this, new Callback<Result>() {
                    @Override
                    public void onFinish(Result result) {
                        if (result.success()) {
                            // As with logout, a successful exit sends an empty body.
                            sendUnityMessage("exit_success", "");
                        } else {
                            sendUnityMessage("exit_failed", result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 上报新手引导完成
     */
    public void sendGuideFinish() {
        HpLog.getLog().d("UnityInvokeAndroid:sendGuideFinish");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tutorial completion is sent through the generic expand entry point with no
                // callback, so no reply goes to Unity.
                HonorSDK.api().expand(HonorUnityActivity.this, new BridgeTutorialComplete());
            }
        });
    }

    /**
     * 账号绑定
     */
    public void startBind() {
        HpLog.getLog().d("UnityInvokeAndroid:startBind");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bind request also goes through expand, but this bridge object carries a
                // callback that maps the result to bind_success or bind_failed.
                HonorSDK.api().expand(HonorUnityActivity.this, new BridgeBind(new Callback<ResultBind>() {
                    @Override
                    public void onFinish(ResultBind result) {
                        if (result.success()) {
                            sendUnityMessage("bind_success", result.toString());
                        } else {
                            sendUnityMessage("bind_failed", result.getMessage());
                        }
                    }
                }));
            }
        });
    }

    /**
     * 查询接口SDK是否支持
     */
    private boolean isSupportApi(int apiInt) {
        HpLog.getLog().d("UnityInvokeAndroid:isSupportApi");
        // Api.create turns the integer code into the SDK's Api value before the support check.
        return HonorSDK.api().isSupportApi(Api.create(apiInt));
    }

    // 判断应用是否在前台
    protected static boolean isForeground(Context context) {
        // Returns true only when this app's package is on top. On API 21 and above that means the
        // first running process is in the foreground and its name equals the package name; below
        // that, the package of the top task's top activity is checked.
        String packageName = context.getApplicationInfo().packageName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> pis = activityManager.getRunningAppProcesses();
            // The first entry of the process list is treated as the top app process.
            ActivityManager.RunningAppProcessInfo topAppProcess = pis.get(0);
            if (topAppProcess != null && topAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && packageName.equals(topAppProcess.processName)) {
                return true;
            }
        } else {
            // Only the single topmost task is requested, so the check looks at nothing beyond it.
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
            if (tasksInfo.size() > 0 && packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the SDK's api() module, not to gameLife() like the other
        // forwarded callbacks.
        HonorSDK.api().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 和原生bridge进行交互的方法
     *
     * @param functionName 功能名称
     * @param jsonParameter 参数，json格式的字符串
     * @param headName 回调方法的head
     */
    public void expandFunction(final String functionName, final String jsonParameter, final String headName) {
        HpLog.getLog().d("UnityInvokeAndroid:expandFunction,functionName=" + functionName + ",jsonParameter=" + jsonParameter + ",headName=" + headName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The function name is passed through unchanged; the SDK side decides what each
                // name does.
                ParamsExpand paramsExpand = new ParamsExpand();
                paramsExpand.setFunctionName(functionName);

                JSONObject json = null;
                try {
                    // A null or empty parameter string becomes an empty JSON object, so "" and {}
                    // behave the same.
                    if (TextUtils.isEmpty(jsonParameter)) {
                        json = new JSONObject();
                    } else {
                        json = new JSONObject(jsonParameter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Invalid JSON ends the call here: the SDK is never invoked and Unity gets no
                    // reply, even when headName is set.
                    return;
                }

                paramsExpand.setParams(json);
                BridgeExpand bridgeExpand = new BridgeExpand(paramsExpand, new Callback<ResultExpand>() {
                    @Override
                    public void onFinish(ResultExpand result) {
                        // An empty or null headName makes the call one-way, and the result is
                        // dropped.
                        if (TextUtils.isEmpty(headName)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("success", result.success());
                            if (result.success()) {
                                // Unity receives one message under headName: the wrapper with
                                // "success" and "originResult", or on failure "errorMessage".
                                jsonObject.put("originResult", result.getOriginResult());
                            } else {
                                jsonObject.put("errorMessage", result.getMessage());
                            }

                            // The wrapper becomes the body string of the outer message. A success
                            // therefore arrives as
                            // {"head":headName,"body":"{\"success\":true,\"originResult\":...}"},
                            // with the inner JSON escaped as a string.
                            sendUnityMessage(headName, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                HonorSDK.api().expand(HonorUnityActivity.this, bridgeExpand);
            }
        });
    }

    /**
     * 设置剪切板
     *
     * @param content 内容
     */
    public void setClipboard(final String content) {
        HpLog.getLog().d("UnityInvokeAndroid:setClipboard,content=" + content);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The content is handed to the SDK unchanged, and no confirmation is sent to
                // Unity.
                HonorSDK.tool().setClipboard(HonorUnityActivity.this, content);
            }
        });
    }

    /**
     * 发送消息到unity
     *
     * @param functionName 方法名
     * @param param 参数
     */
    public void sendUnityMessage(String functionName, String param) {
        // Every reply has the shape {"head":functionName,"body":param}. For example, a logout
        // success becomes {"head":"logout_success","body":""}. The body is always a string, so
        // JSON results arrive escaped inside it.
        final JSONObject jsonObj = new JSONObject();
        String body = param;
        // A null param becomes "", so Unity never sees a missing or null body.
        if (body == null) {
            body = "";
        }
        try {
            jsonObj.put("head", functionName);
            jsonObj.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // runOnUiThread runs the action at once when called on the UI thread and queues it
        // otherwise. gameObjectName is read only when the action runs, not when the JSON is built.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HpLog.getLog().d("sendUnityMessage:" + jsonObj.toString());
                // Unity's side must have a method named OnGetMessage on the named object to
                // receive the string.
                UnityPlayer.UnitySendMessage(gameObjectName, "OnGetMessage", jsonObj.toString());
            }
        });
    }

    /**
     * Stores the target name and then confirms through sendUnityMessage. Because the confirmation
     * reads the field when it runs, it goes to the new name.
     */
    public void setGameObjectName(String gameObjectName) {
        HpLog.getLog().d("UnityInvokeAndroid:setGameObjectName,gameObjectName=" + gameObjectName);
        this.gameObjectName = gameObjectName;
        sendUnityMessage("set_game_object_name_success", "");
    }

    /**
     * Starts as an empty instance in onCreate and is replaced when the SDK's notch callback fires.
     */
    private NotchScreenInfo notchScreenInfo;
    /**
     * mWidth and mHeight hold the screen size from onCreate; onConfigurationChanged uses them to
     * size the view in portrait.
     */
    private int mWidth;
    private int mHeight;
}
