/*
 * Drives the download path end to end under Robolectric. A local ResourceServer serves 20000
 * seeded random bytes as file 7, the activity hands requestDownload to the bound download service,
 * and a worker thread fetches byte ranges, writes files under getResFilePath and records their
 * CRCs. Each test waits for that thread with finish or await, then reads what Unity received and
 * what the platform logged. start must clear the static helper and connection before
 * HostDevice.prepare binds a fresh service, and stop shuts the server and clears the update
 * address.
 */
package com.dorbebex.bridge.download;

import static com.dorbebex.bridge.HostDevice.await;
import static com.dorbebex.bridge.HostDevice.heads;
import static com.dorbebex.bridge.HostDevice.sdkCalls;
import static com.dorbebex.bridge.HostDevice.unityMessages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.dorbebex.bridge.HostDevice;
import com.dorbebex.bridge.unity.DownloadInfo;
import com.dorbebex.bridge.unity.HonorCustomUnityActivity;
import com.dorbebex.platform.HonorApi;
import com.dorbebex.server.ResourceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] resource = new byte[20000];
    private ResourceServer server;
    private ActivityController<HonorCustomUnityActivity> controller;
    private HonorCustomUnityActivity activity;

    @Before
    public void start() throws Exception {
        // These statics outlive a single test in the same JVM; without the reset a new test would
        // reuse the previous test's database helper and service connection.
        DataBaseManager.instance.dataBaseHelper = null;
        UpdateManager.downloadServiceImpl = null;
        UpdateManager.connection = null;
        // Seed 7 yields the same bytes every run, so offsets, slices and CRCs are reproducible.
        new Random(7).nextBytes(resource);
        Files.write(folder.getRoot().toPath().resolve("7"), resource);
        // Port 0 lets the server take any free port, and server.port() reads it back for the
        // address below.
        server = ResourceServer.start(0, folder.getRoot().toPath());
        System.setProperty(HonorApi.UPDATE_ADDRESS, "http://127.0.0.1:" + server.port());
        HostDevice.prepare();
        controller = Robolectric.buildActivity(HonorCustomUnityActivity.class).setup();
        activity = controller.get();
        activity.setGameObjectName("Game");
        activity.registerDownloadListener();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(HonorApi.UPDATE_ADDRESS);
    }

    private long crc(int offset, int length) {
        return CrcUtils.getCrc(resource, offset, length);
    }

    /** Asks for one file per entry of resource 7, each with its true CRC, then waits for the worker. */
    private void download(int seqId, String path, int offset, int length) throws Exception {
        DownloadInfo info = DownloadInfo.create(1);
        // The CRC covers only bytes that exist: offset 19900 with length 200 hashes the last 100
        // bytes, and a length past the free space hashes all 20000.
        info.put(seqId, path, offset, length, crc(offset, Math.min(length, resource.length - offset)), 7);
        request(info);
    }

    private void request(DownloadInfo info) throws Exception {
        activity.requestDownload(info.seqIds, info.paths, info.offsets, info.lengths, info.crcs, info.fileIds);
        finish();
    }

    /** Connects the service, waits for the worker to empty the queue and delivers what it sent. */
    private static void finish() throws Exception {
        // Idling first runs posted main-thread work, such as the service connection, before the
        // loop looks for worker threads.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DownloadServiceImpl.DownloadThread) {
                // Each worker gets at most ten seconds; join returns early once it ends.
                thread.join(10000);
            }
        }
        // Messages the worker posted to the main looper reach Unity only on this second idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] saved(String path) throws Exception {
        return Files.readAllBytes(new File(activity.getResFilePath(), path).toPath());
    }

    private byte[] slice(int offset, int length) {
        return Arrays.copyOfRange(resource, offset, offset + length);
    }

    private List<Integer> succeeded() throws Exception {
        List<Integer> seqIds = new ArrayList<>();
        for (JSONObject message : unityMessages()) {
            if (message.getString("head").equals("download_success")) {
                seqIds.add(new JSONObject(message.getString("body")).getInt("seqId"));
            }
        }
        return seqIds;
    }

    @Test
    public void filesCutFromOneResourceLandWithTheirBytesAndCrcs() throws Exception {
        // The first read ends 10 bytes into the second part's header.
        int[] offsets = {0, 6000, 9000, 19000};
        int[] lengths = {3981, 60, 5000, 123};
        DownloadInfo info = DownloadInfo.create(4);
        for (int i = 0; i < 4; i++) {
            info.put(i + 1, "f" + i, offsets[i], lengths[i], crc(offsets[i], lengths[i]), 7);
        }
        request(info);
        for (int i = 0; i < 4; i++) {
            // downloadSize equals the requested length because nothing for these paths was on disk
            // beforehand.
            await("download_success", "\"seqId\":" + (i + 1) + ",\"downloadSize\":" + lengths[i]);
            assertArrayEquals(slice(offsets[i], lengths[i]), saved("f" + i));
        }
        assertFalse(heads().contains("download_failed"));
        // The stored CRC for f1 is the one the request passed; getAllResCrc lists path,crc pairs
        // in request order.
        assertEquals(crc(6000, 60), activity.getResCrc("f1"));
        assertEquals("f0," + crc(0, 3981) + ",f1," + crc(6000, 60) + ",f2," + crc(9000, 5000) + ",f3," + crc(19000, 123),
                activity.getAllResCrc());
        // Clearing f0 and f2 leaves the other two pairs in order; after clearAllCrc the list is
        // empty and a cleared path reads 0.
        activity.clearCrc(new String[]{"f0", "f2"});
        assertEquals("f1," + crc(6000, 60) + ",f3," + crc(19000, 123), activity.getAllResCrc());
        activity.clearAllCrc();
        assertEquals("", activity.getAllResCrc());
        assertEquals(0, activity.getResCrc("f1"));
    }

    @Test
    public void eachFailureReachesUnityWithItsCodeAndTheNextDownloadRuns() throws Exception {
        DownloadInfo missing = DownloadInfo.create(1);
        // The server has no file 99, so the request draws a 404 that is reported through
        // tool.reportLog as well as failing with -103.
        missing.put(1, "missing", 0, 10, 0, 99);
        request(missing);
        assertTrue(await("download_failed", "\"seqId\":1,").contains("\"code\":\"-103\""));
        assertTrue(sdkCalls().toString().contains("tool.reportLog type=honor_dynamic code=0\nresponseCode=404"));
        // A path climbing out of the resource folder fails with -150.
        download(2, "../outside", 0, 10);
        assertTrue(await("download_failed", "\"seqId\":2,").contains("\"code\":\"-150\""));
        // 19900 plus 200 runs 100 bytes past the 20000-byte resource; this fails with -106 and
        // leaves no partial file behind.
        download(3, "short", 19900, 200);
        assertTrue(await("download_failed", "\"seqId\":3,").contains("\"code\":\"-106\""));
        assertFalse(new File(activity.getResFilePath(), "short").exists());
        // 100 free blocks of 4096 bytes are 409600 bytes, so 409601 asks for one byte more than
        // the free space and fails with -102.
        download(4, "huge", 0, HostDevice.AVAILABLE_BLOCKS * 4096 + 1);
        assertTrue(await("download_failed", "\"seqId\":4,").contains("\"code\":\"-102\""));
        // After four failures in a row the worker still takes the next task and completes it.
        download(5, "after", 100, 50);
        await("download_success", "\"seqId\":5,\"downloadSize\":50");
        assertArrayEquals(slice(100, 50), saved("after"));
    }

    @Test
    public void aFullQueueDropsTheOldestTaskAndTheNewestRunsFirst() throws Exception {
        download(1, "warm", 0, 10);
        // CAPACITY+1 tasks go in without waiting, one more than the queue holds, so the oldest,
        // seqId 10, is dropped with -107.
        for (int i = 0; i < DownloadServiceImpl.CAPACITY + 1; i++) {
            DownloadInfo info = DownloadInfo.create(1);
            info.put(10 + i, "q" + i, i * 100, 100, crc(i * 100, 100), 7);
            activity.requestDownload(info.seqIds, info.paths, info.offsets, info.lengths, info.crcs, info.fileIds);
        }
        finish();
        assertTrue(await("download_failed", "\"seqId\":10,").contains("\"code\":\"-107\""));
        List<Integer> expected = new ArrayList<>(Arrays.asList(1));
        // Expected successes: the warm-up seqId 1, then 10+CAPACITY down to 11, newest first.
        for (int seqId = 10 + DownloadServiceImpl.CAPACITY; seqId > 10; seqId--) {
            expected.add(seqId);
        }
        assertEquals(expected, succeeded());
        // q16 is task i = 16 with offset 1600, one of the tasks that ran.
        assertArrayEquals(slice(1600, 100), saved("q16"));
    }

    @Test
    public void aPartialFileResumesAfterItsBytesOnlyWithTheSameCrc() throws Exception {
        File root = new File(activity.getResFilePath());
        root.mkdirs();
        // same holds the first 1000 of its 3000 bytes, and its unfinished-table row carries the
        // CRC the request will send.
        Files.write(new File(root, "same").toPath(), slice(2000, 1000));
        Files.write(new File(root, "other").toPath(), slice(0, 700));
        DataBaseManager.getInstance(activity, DownloadServiceImpl.TABLE_NAME_UNDOWNLOAD)
                .put("filename", "same").put("crc", crc(2000, 3000)).insert();
        // other holds 700 bytes, but its row's CRC of 1 differs from the requested one.
        DataBaseManager.getInstance(activity, DownloadServiceImpl.TABLE_NAME_UNDOWNLOAD)
                .put("filename", "other").put("crc", 1L).insert();
        download(1, "same", 2000, 3000);
        // downloadSize 2000 is 3000 minus the 1000 bytes already on disk: only the rest is fetched
        // after them.
        await("download_success", "\"seqId\":1,\"downloadSize\":2000");
        assertArrayEquals(slice(2000, 3000), saved("same"));
        download(2, "other", 8000, 1500);
        // The CRC mismatch makes all 1500 bytes download again, and the old 700 bytes do not
        // survive in the file.
        await("download_success", "\"seqId\":2,\"downloadSize\":1500");
        assertArrayEquals(slice(8000, 1500), saved("other"));
    }

    @Test
    public void aFinishedFileLeavesTheRangesAndATaskQueuedMeanwhileStillRuns() throws Exception {
        download(1, "done", 0, 10);
        // The same finished file is requested again without waiting; the task queued behind it
        // must still succeed.
        activity.requestDownload(new int[]{1}, new String[]{"done"}, new int[]{0}, new int[]{10},
                new long[]{crc(0, 10)}, new int[]{7});
        // The worker holds the finished task in its pause before the transfer.
        Thread.sleep(50);
        download(2, "next", 10, 20);
        await("download_success", "\"seqId\":2,\"downloadSize\":20");

        // check gets a task with an unfinished new and the finished done, both 10 bytes with the
        // CRC done was saved with.
        DownloadServiceImpl.ListWrapper task = new DownloadServiceImpl.ListWrapper();
        for (String path : new String[]{"new", "done"}) {
            DownloadServiceImpl.DownloadInfo info = new DownloadServiceImpl.DownloadInfo();
            info.path = path;
            info.length = 10;
            info.crc = crc(0, 10);
            task.itemList.add(info);
        }
        task.check(activity);
        // Ranges are inclusive byte bounds, so 0-9 is the single 10-byte item left; done, already
        // on disk with that CRC, adds none.
        assertEquals("0-9", task.getRanges());
    }

    @Test
    public void pauseHoldsARunningDownloadUntilResume() throws Exception {
        activity.requestDownload(new int[]{1}, new String[]{"held"}, new int[]{0}, new int[]{500},
                new long[]{crc(0, 500)}, new int[]{7});
        shadowOf(Looper.getMainLooper()).idle();
        activity.pauseDownload();
        // Half a second with no reply but the name confirmation shows the paused transfer stays
        // held.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("set_game_object_name_success"), heads());
        activity.resumeDownload();
        finish();
        await("download_success", "\"seqId\":1,\"downloadSize\":500");
        assertArrayEquals(slice(0, 500), saved("held"));
    }

    @Test
    public void diskInfoAndResourceFolderComeFromTheDevice() throws Exception {
        // totalSize is the 1,000,000 registered blocks times 4096; availSize is the 100 free
        // blocks times 4096, 409600.
        assertEquals("{\"totalSize\":4096000000,\"availSize\":" + HostDevice.AVAILABLE_BLOCKS * 4096 + "}", activity.getDiskInfo());
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir("HonorGame").getAbsolutePath(),
                activity.getResFilePath());
    }

    @Test
    public void downloadTextSendsTheBodyInBase64OrTheErrorAfterRetries() throws Exception {
        activity.downloadText("http://127.0.0.1:" + server.port() + "/7");
        // The success body is the whole 20000-byte file in Base64, and decoding it gives the
        // seeded bytes back.
        assertArrayEquals(resource, Base64.decode(await("download_text_success", ""), Base64.DEFAULT));
        activity.downloadText("http://127.0.0.1:" + server.port() + "/none");
        // For an absent path the failure body is the HTTP status text.
        assertEquals("HTTP 404 Not Found", await("download_text_failed", ""));
    }

    @Test
    public void destroyUnbindsTheDownloadService() throws Exception {
        download(1, "a", 0, 10);
        Object connection = UpdateManager.connection;
        controller.pause().stop().destroy();
        // Destroying hands that same connection to unbind and clears the static reference.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
        assertEquals(null, UpdateManager.connection);
    }
}
