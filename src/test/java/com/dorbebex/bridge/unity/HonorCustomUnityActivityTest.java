/*
 * Calls update, media, headset, resource-address and network methods on the activity, then checks
 * the Unity messages and platform calls that HostDevice reads back from the log. setGameObjectName
 * in start logs set_game_object_name_success first, so bodyAt counts replies from index 1.
 */
package com.dorbebex.bridge.unity;

import static com.dorbebex.bridge.HostDevice.heads;
import static com.dorbebex.bridge.HostDevice.sdkCalls;
import static com.dorbebex.bridge.HostDevice.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorbebex.platform.HonorApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HonorCustomUnityActivityTest {
    private HonorCustomUnityActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(HonorCustomUnityActivity.class).setup().get();
        activity.setGameObjectName("Game");
    }

    private String bodyAt(int index) throws Exception {
        return unityMessages().get(index).getString("body");
    }

    @Test
    public void updateAndMediaJobsAnswerUnderTheirHeads() throws Exception {
        activity.getForceUpdate();
        activity.downForceUpdate();
        activity.getDynamicUpdate("res");
        activity.downDynamicUpdate();
        activity.repairUpdateRes();
        activity.translateContent("Hello", "fr");
        activity.udpPush("127.0.0.1", "9000", "u1");
        activity.startRecordVideo("http://127.0.0.1/up", 2000, 30);
        activity.stopRecordVideo();
        activity.playVideo("http://127.0.0.1/v.mp4");
        activity.downObbUpdate();
        activity.continueUpdateObb();
        assertFalse(activity.hasObbUpdate());
        activity.reloadObb();
        // Repair, UDP push, stop recording, OBB continue and reload, and hasObbUpdate add no head,
        // so fourteen calls yield eight replies.
        assertEquals(Arrays.asList("set_game_object_name_success", "get_force_update_success", "down_force_update_success",
                "get_dynamic_update_success", "down_dynamic_update_success", "translate_failed", "record_video_success",
                "play_video", "down_obb_update_success"), heads());
        // Translation fails and the body at index 5 is the untranslated text.
        assertEquals("Hello", bodyAt(5));
        // The OBB reply carries totalSize as a string and currentSize as a number.
        assertEquals("{\"totalSize\":\"0\",\"currentSize\":0}", bodyAt(8));
        assertTrue(sdkCalls().containsAll(Arrays.asList("expand.repairDynamicUpdate", "tool.udpPush 127.0.0.1:9000,u1",
                "tool.startRecordVideo http://127.0.0.1/up,2000,30", "expand.continueUpdateObb", "expand.reloadObb")));
    }

    @Test
    public void headsetNotificationsTurnOnOnlyForExactTrue() throws Exception {
        activity.getHeadsetState("true");
        activity.getHeadsetState("True");
        activity.getHeadsetState(null);
        // Only the exact string true turns notifications on; True and null both map to false.
        assertEquals(Arrays.asList("tool.getHeadsetState notify=true", "tool.getHeadsetState notify=false",
                "tool.getHeadsetState notify=false"), sdkCalls().subList(sdkCalls().size() - 3, sdkCalls().size()));
        // The first reply is false even though that call asked for notifications, so the body is
        // not the notify flag.
        assertEquals("false", bodyAt(1));
    }

    @Test
    public void gameResUrlIsTheUpdateAddressOrEmpty() {
        System.setProperty(HonorApi.UPDATE_ADDRESS, "http://127.0.0.1:1/res");
        try {
            assertEquals("http://127.0.0.1:1/res", activity.getGameResUrl());
        } finally {
            System.clearProperty(HonorApi.UPDATE_ADDRESS);
        }
        // With the property unset the URL is the empty string, not null.
        assertEquals("", activity.getGameResUrl());
    }

    @Test
    public void netStateIsReturnedAtOnceOrSentLater() throws Exception {
        JSONObject now = new JSONObject(activity.getNetStateInfo(false));
        assertTrue(now.getBoolean("success"));
        // Passing true returns null and instead sends the same JSON as a get_net_state_info
        // message.
        assertNull(activity.getNetStateInfo(true));
        assertEquals("get_net_state_info", unityMessages().get(1).getString("head"));
        assertEquals(now.toString(), bodyAt(1));
    }
}
