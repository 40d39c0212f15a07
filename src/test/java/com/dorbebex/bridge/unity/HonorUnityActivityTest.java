/*
 * Exercises the activity's bridge from Unity calls to the platform SDK and Android services:
 * lifecycle callbacks, account and payment flows, role uploads, expand functions, platform
 * queries, notifications, clipboard and layout on configuration change. Checks go through
 * HostDevice, which reads Unity replies and SDK calls back from the log. setGameObjectName in
 * start makes set_game_object_name_success the first reply in every test.
 */
package com.dorbebex.bridge.unity;

import static com.dorbebex.bridge.HostDevice.heads;
import static com.dorbebex.bridge.HostDevice.sdkCalls;
import static com.dorbebex.bridge.HostDevice.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorbebex.platform.HonorSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HonorUnityActivityTest {
    private ActivityController<HonorCustomUnityActivity> controller;
    private HonorCustomUnityActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(HonorCustomUnityActivity.class).setup();
        activity = controller.get();
        activity.setGameObjectName("Game");
    }

    /**
     * Returns the body of the first message under head, and fails listing every message when none
     * has it.
     */
    private String body(String head) throws Exception {
        for (JSONObject message : unityMessages()) {
            if (message.getString("head").equals(head)) {
                return message.getString("body");
            }
        }
        throw new AssertionError("no " + head + " in " + unityMessages());
    }

    private String lastSdkCall() {
        List<String> calls = sdkCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // Setup already sets the fullscreen window flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // restart between stop and resume shows up as onRestart followed by a second onStart and
        // onResume.
        controller.pause().stop().restart().resume().newIntent(new Intent("open"));
        activity.onActivityResult(5, -1, null);
        activity.onRequestPermissionsResult(6, new String[]{"p"}, new int[]{0});
        controller.pause().stop().destroy();
        // Setup logs tool.getNotchScreenInfo right after onCreate; activity results reach gameLife
        // with request and result codes, while permission results go to api instead.
        assertEquals(Arrays.asList("gameLife.onCreate", "tool.getNotchScreenInfo", "gameLife.onStart", "gameLife.onResume",
                "gameLife.onPause", "gameLife.onStop", "gameLife.onRestart", "gameLife.onStart", "gameLife.onResume",
                "gameLife.onNewIntent Intent { act=open }", "gameLife.onActivityResult 5,-1", "api.onRequestPermissionsResult 6",
                "gameLife.onPause", "gameLife.onStop", "gameLife.onDestroy"), sdkCalls());
    }

    @Test
    public void unityMessagesGoToTheNamedObjectWithAStringBody() throws Exception {
        // A null body is sent as an empty string, and the head passes through unchanged.
        activity.sendUnityMessage("anything", null);
        assertEquals("{\"head\":\"anything\",\"body\":\"\"}", unityMessages().get(1).toString());
        assertEquals(Arrays.asList("set_game_object_name_success", "anything"), heads());
    }

    @Test
    public void accountJobsAnswerUnity() throws Exception {
        activity.init();
        activity.logout();
        // Before login the auth info has no token.
        assertFalse(activity.getAuthInfo().contains("token="));
        activity.login();
        String token = HonorSDK.api().getUserInfo().getAccessToken();
        // After login it opens with the token the SDK reports, then the OS field.
        assertTrue(activity.getAuthInfo().startsWith("token=" + token + "&OS=Android&"));
        // startNewGame yields a second login_success.
        activity.startNewGame();
        activity.switchAccount();
        assertFalse(activity.hasExitDialog());
        activity.exit();
        assertEquals(Arrays.asList("set_game_object_name_success", "init_success", "logout_success", "login_success",
                "login_success", "switch_account_success", "exit_success"), heads());
        assertEquals("{}", body("init_success"));
        assertEquals(token, new JSONObject(body("login_success")).getString("accessToken"));
    }

    @Test
    public void payFailsWhenUnpaidOrWhenItsInfoIsNoOrder() throws Exception {
        activity.pay("{\"cpOrderId\":\"o-1\",\"amount\":99}");
        // A well-formed order reaches api.pay verbatim, yet the reply is pay_failed with body
        // unpaid.
        assertEquals("api.pay {\"cpOrderId\":\"o-1\",\"amount\":99}", lastSdkCall());
        activity.pay("not json");
        // This input parses as JSON, but its non-numeric amount gets the same payInfo not json
        // string reply as plain text.
        activity.pay("{\"amount\":\"ninety\"}");
        assertEquals(Arrays.asList("set_game_object_name_success", "pay_failed", "pay_failed", "pay_failed"), heads());
        assertEquals("unpaid", unityMessages().get(1).getString("body"));
        assertEquals("payInfo not json string", unityMessages().get(2).getString("body"));
        assertEquals("payInfo not json string", unityMessages().get(3).getString("body"));
    }

    @Test
    public void roleInfoKeepsEarlierKeysAndANonNumericTypeBecomesTwo() {
        activity.uploadGameRoleInfo("{\"type\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Ann\"}");
        // The string type "1" is sent as the number 1.
        assertEquals("api.uploadGameRoleInfo {\"type\":1,\"roleId\":\"r1\",\"roleName\":\"Ann\"}", lastSdkCall());
        // The upload merges this call's keys into those kept from the first call, placing new ones
        // after them; boss is not a number and becomes type 2.
        activity.uploadGameRoleInfo("{\"type\":\"boss\",\"roleLevel\":\"7\",\"serverId\":\"s\",\"roleVip\":\"3\",\"extra\":\"e\"}");
        assertEquals("api.uploadGameRoleInfo {\"type\":2,\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"7\","
                + "\"serverId\":\"s\",\"roleVip\":\"3\",\"extra\":\"e\"}", lastSdkCall());
        activity.uploadGameRoleInfo("{broken");
        // Malformed input leaves the kept keys intact, so a later partial update changes only
        // roleName to Bo.
        activity.uploadGameRoleInfo("{\"roleName\":\"Bo\"}");
        assertEquals("api.uploadGameRoleInfo {\"type\":2,\"roleId\":\"r1\",\"roleName\":\"Bo\",\"roleLevel\":\"7\","
                + "\"serverId\":\"s\",\"roleVip\":\"3\",\"extra\":\"e\"}", lastSdkCall());
    }

    @Test
    public void expandFunctionAnswersOnceUnderItsHeadOnlyWithAHeadAndValidJson() throws Exception {
        activity.expandFunction("share", "{\"to\":\"x\"}", "shared");
        assertEquals(Arrays.asList("set_game_object_name_success", "shared"), heads());
        // The body wraps the SDK result: success plus originResult holding the function name and
        // parsed params.
        JSONObject wrapper = new JSONObject(unityMessages().get(1).getString("body"));
        assertTrue(wrapper.getBoolean("success"));
        JSONObject origin = wrapper.getJSONObject("originResult");
        assertEquals("share", origin.getString("functionName"));
        assertEquals("x", origin.getJSONObject("params").getString("to"));

        // Without a head the SDK is still called but Unity gets no reply.
        activity.expandFunction("share", "", null);
        assertEquals("api.expand share", lastSdkCall());
        // Invalid JSON stops the call before the SDK, so the last call stays api.expand share and
        // the message count stays at two.
        activity.expandFunction("rate", "{bad", "rated");
        assertEquals("api.expand share", lastSdkCall());
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void platformQueriesAnswerUnderTheirHeads() throws Exception {
        activity.sendGuideFinish();
        activity.startBind();
        activity.gameStepInfo("tutorial", "1");
        activity.reportError("boom", "crash");
        activity.getAppInfo();
        activity.getCountryAndLanguage();
        activity.getMemory();
        activity.getBattery();
        activity.getNotchScreenInfo();
        activity.getNoticeList("s1", "en", "US", "1");
        activity.getServerList();
        activity.getGoodsList("s1", "gems", "USD");
        activity.getHardwareInfo();
        activity.getABTestVer();
        // sendGuideFinish, gameStepInfo and reportError add no head, so fourteen calls yield
        // eleven replies after the name confirmation.
        assertEquals(Arrays.asList("set_game_object_name_success", "bind_success", "get_app_info", "get_country_code",
                "get_memory", "current_battery", "get_notch_screen_info_success", "get_notice_success",
                "get_server_list_success", "get_goods_list_success", "get_hardware_info", "get_ab_test_ver_finish"), heads());
        // reportError logs its type before the message: crash, then boom.
        assertTrue(sdkCalls().containsAll(Arrays.asList("api.expand tutorial complete", "tool.uploadGameStep tutorial,1",
                "tool.reportLog type=crash boom")));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                new JSONObject(body("get_app_info")).getString("packageName"));
        // Country and language come back as one JSON object, and the A/B test version as the
        // string 0.
        assertEquals("{\"country\":\"US\",\"language\":\"en\"}", body("get_country_code"));
        assertEquals("0", body("get_ab_test_ver_finish"));
    }

    @Test
    public void notificationsAndClipboardReachAndroid() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.pushNotification("full", 60, 7);
        // Notifications 7 and 8 are set up, then only 7 is cancelled, leaving the one with text
        // ready.
        activity.pushNotification("ready", 5, 8);
        activity.cleanNotification(7);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("ready", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        // cleanAllNotification cancels the rest.
        activity.cleanAllNotification();
        assertEquals(0, shadowOf(notifications).size());
        activity.setClipboard("code-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void configurationChangeFillsTheParentInLandscapeElseTakesTheStartSizeLongSideWide() {
        // params is the first content child's LayoutParams; the activity changes this same object,
        // so later reads show each new layout.
        ViewGroup.LayoutParams params = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getLayoutParams();
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        // In portrait the width is at least the height, and the height stays a fixed value rather
        // than MATCH_PARENT.
        assertEquals(Math.max(params.width, params.height), params.width);
        assertNotEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        // Switching to landscape qualifiers makes both dimensions fill the parent.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
    }
}
