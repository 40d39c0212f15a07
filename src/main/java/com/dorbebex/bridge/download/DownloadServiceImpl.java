/*
 * Runs a background download queue behind a binder. download() turns parallel arrays into one task
 * of file ranges, pushes it onto a shared 16-slot deque and starts a worker thread if none is
 * running. The worker takes a task and asks for all its ranges in one HTTP Range request. It then
 * splits the single, possibly multipart, body into local files under resRoot. Progress, failures
 * and error reports all go to the handler given to init, which must run before download.
 */
package com.dorbebex.bridge.download;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;

import com.dorbebex.common.net.FileHttpClient;
import com.dorbebex.common.net.HttpConfig;
import com.dorbebex.common.net.Response;
import com.dorbebex.common.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class DownloadServiceImpl extends Binder {

    public static final int CAPACITY = 16;

    /**
     * Static, so every instance and the worker share one queue. Each element holds the files of
     * one download() call.
     */
    private static ArrayDeque<ListWrapper> downloadDeque = new ArrayDeque<>(CAPACITY);

    private volatile DownloadThread thread;

    private String urlRoot;
    /**
     * Static because the static nested ListWrapper and isInsideResRoot read it; init sets it.
     */
    private static String resRoot;
    private Context context;
    private Handler handler;

    /**
     * Each download() call sets this, and the worker clears it when it takes a task. While it is
     * set, the copy loop abandons the file it is writing so the newer task can run.
     */
    private volatile boolean hasNewTask;
    /**
     * pauseDownload clears this, and the copy loop then sleeps in 10 ms steps until it is true
     * again. download() also sets it, so a new call ends a pause.
     */
    private volatile boolean downloading;

    public static int CODE_DOWNLOAD_TIMEOUT = -101;
    public static int CODE_DISK_FULL = -102;
    public static int CODE_FILE_NOT_EXIST = -103;
    public static int CODE_DOWNLOAD_UNCOMPLETE = -106;
    public static int DOWNLOAD_QUEUE_FULL = -107;
    public static int WRITE_FILE_FAILED = -150;

    /**
     * Must run before download(): it supplies the handler for every message and the root used to
     * check and build each local path. mkdirs also creates any missing parents.
     */
    public void init(Handler handler, String urlRoot, String pathRoot) {
        this.urlRoot = urlRoot;
        DownloadServiceImpl.resRoot = pathRoot;
        this.handler = handler;
        File resRootFile = new File(resRoot);
        resRootFile.mkdirs();
    }

    public DownloadServiceImpl(Context context) {
        this.context = context;
        // downloadRecords is declared further down, but its field initializer runs before this
        // body. The map is filled with every filename and CRC of the undownload table.
        downloadRecords.clear();
        DataBaseManager.getInstance(context, DownloadServiceImpl.TABLE_NAME_UNDOWNLOAD).queryAllCrc(downloadRecords);
    }

    /**
     * The six arrays are parallel, with index i describing one file. The loop runs over paths, so
     * the other arrays must be at least as long.
     */
    public void download(int[] seqIds, String[] paths, int[] offsets,
                         int[] lengths, long[] crcs, int[] fileIds) {

        // An empty call neither sets the flags nor queues anything, so a running download is not
        // interrupted.
        if ( seqIds.length == 0) {
            return;
        }
        hasNewTask = true;
        downloading = true;

        ListWrapper list = new ListWrapper();
        List<DownloadInfo> downLists = list.itemList;
        for (int i = 0; i < paths.length; i++) {
            // A path that resolves outside resRoot is reported at once with WRITE_FILE_FAILED and
            // its seqId, and left out. If every path is rejected, an empty task is still queued,
            // and httpDownLoad removes it without a request.
            if (!isInsideResRoot(paths[i])) {
                Message message = handler.obtainMessage();
                message.what = UpdateManager.WHAT_FAILED;
                message.arg1 = WRITE_FILE_FAILED;
                message.arg2 = seqIds[i];
                handler.sendMessage(message);
                continue;
            }
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.seqId = seqIds[i];
            downloadInfo.path = paths[i];
            downloadInfo.offset = offsets[i];
            downloadInfo.length = lengths[i];
            downloadInfo.crc = crcs[i];
            downloadInfo.fileId = fileIds[i];
            downLists.add(downloadInfo);
        }
        // With CAPACITY tasks already queued, the task at the tail, the end opposite where new
        // tasks enter, is dropped. Each of its files is reported with DOWNLOAD_QUEUE_FULL.
        if (downloadDeque.size() == CAPACITY) {
            ListWrapper droppedTask = downloadDeque.removeTail();
            for (int i=0; i < droppedTask.itemList.size(); i++) {
                DownloadInfo downloadInfo = droppedTask.itemList.get(i);
                Message message = handler.obtainMessage();
                message.what = UpdateManager.WHAT_FAILED;
                message.arg1 = DOWNLOAD_QUEUE_FULL;
                message.arg2 = downloadInfo.seqId;
                handler.sendMessage(message);
            }
        }
        downloadDeque.addHead(list);

        // Only one worker runs at a time. It clears this field when the queue empties, so the next
        // call starts a new one.
        if (thread == null) {
            thread = new DownloadThread();
            thread.start();
        }
    }

    public void pauseDownload() {
        downloading = false;
    }

    public void resumeDownload() {
        downloading = true;
    }

    class DownloadThread extends Thread {

        @Override
        public void run() {
            // A task stays queued after a request failure other than 404, or when a newer task
            // interrupts it, so the loop comes back to it.
            while (downloadDeque.size() != 0) {
                ListWrapper task = downloadDeque.get();
                // The flag is cleared before the pause. A download() arriving within the 100 ms
                // leaves it set, and the copy loop gives way to the newer task on its first pass.
                hasNewTask = false;
                try {
                    Thread.sleep(100);//wait new task in allow time
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                httpDownLoad(task);
            }
            thread = null;
        }

    }

    static class DiskFullException extends RuntimeException {

    }

    static class DownloadUnCompleteException extends RuntimeException {
    }

    /**
     * Fetches every file of one task from a single response and writes them in list order,
     * removing each from the list once its size checks out. Any exception ends the task: every
     * file still listed gets a failure message, and the task is removed.
     */
    private void httpDownLoad(ListWrapper task) {
        List<DownloadInfo> downLists = task.itemList;
        // check() drops files already present with the expected CRC and shortens partly written
        // ones. It also computes the Range value and the total byte count used in the part
        // headers.
        task.check(context);
        if (downLists.isEmpty()) {
            // every file of this task is already downloaded
            removeTask(task);
            return;
        }
        String ranges = task.getRanges();
        int totalSize = task.getTotalSize();
        HttpConfig config = FileHttpClient.getDefault();
        config.addHeader("Range","bytes="+ranges);
        FileHttpClient httpClient = new FileHttpClient(config);
        // Only the first item's fileId is used, so every file in a task is read as a byte range of
        // that one remote file.
        String url = urlRoot + "/" + downLists.get(0).fileId;
        Response response = new Response();
        response = httpClient.downloadFileSync(url, response);

        // A failed request is always reported, but only a 404 fails the files and removes the
        // task. Any other failure returns with the task still queued, so the worker requests it
        // again.
        if(!response.success()) {

            Message message = handler.obtainMessage();
            message.what = UpdateManager.WHAT_FAILED;
            int responseCode = response.getResponseCode();
            if (response.getThrowable() == null) {
                reportDynamicError(context, "code=" + message.arg1
                        +"\nresponseCode=" + responseCode
                        +"\nerrorMsg=" + response.getErrorMessage());
            } else {
                reportDynamicError(context, "code=" + message.arg1
                        +"\nresponseCode=" + responseCode
                        +"\n" + Utils.getStackTrace(response.getThrowable()));
            }

            if (responseCode == 404) {
                message.arg1 = CODE_FILE_NOT_EXIST;
                message.obj = response.getErrorMessage();
                for (int i=0; i < downLists.size(); i++) {
                    message.arg2 = downLists.get(i).seqId;
                    handler.sendMessage(Message.obtain(message));
                }
                removeTask(task);
            }
            return;
        }

        // A boundary parameter marks a multipart body, in which each file's bytes follow their own
        // part header. Without one, the ranges are taken as lying back to back.
        String boundary = null;
        String[] strings = response.getContentType().split(";");
        for (int i =0; i< strings.length; i++) {
            String contentType = strings[i];
            contentType = contentType.trim();
            if (contentType.startsWith("boundary=")) {
                boundary = contentType.split("=")[1].trim();
            }
        }

        // length is the byte count of the last read into data. remain counts the bytes at the end
        // of that read that lie past the previous file and belong to the next one.
        int length = 0;
        int remain = 0;
        InputStream input = response.body().getInputStream();
        byte data[] = new byte[4096];
        BufferedOutputStream bos = null;

        while (downLists.size() != 0) {
            DownloadInfo info = downLists.get(0);
            int fileSize = info.length;
            String filePath = resRoot + "/" + info.path;
            File file = new File(filePath);
            try {
                // Free space is checked against this file's size only, before anything is written.
                if (UpdateManager.getDiskInfo().availSize < fileSize) {
                    throw new DiskFullException();
                }
                // Bytes already on disk from an earlier partial download; new data is appended
                // after them.
                int resumed = getFileSize(file);
                bos = new BufferedOutputStream(new FileOutputStream(file, true));
                int offset = 0;
                // offset is the size of this part's header, rebuilt from the template with the
                // boundary, this file's range and the task total. For boundary abc, range 0-99 and
                // total 300, the header is 82 bytes.
                if (boundary != null) {
                    String content = String.format(BOUNDARY_TEMPLATE, boundary, info.range, String.valueOf(totalSize));
                    offset = content.getBytes("utf-8").length;
                }
                int send = 0;
                // bytes of this file left over at the end of the previous read
                if (remain > 0) {
                    // The header is skipped first out of the leftover bytes, and whatever they
                    // don't cover stays in offset for the next reads. For example, 4096 bytes read
                    // with 1000 for the previous file leaves remain 3096. An 82-byte header cuts
                    // that to 3014, and writing starts at index 1082.
                    if (offset > 0) {
                        if (offset > remain) {
                            offset -= remain;
                            remain = 0;
                        } else {
                            remain -= offset;
                            offset = 0;
                        }
                    }
                    int len = Math.min(remain, fileSize);
                    // The leftover bytes are the last remain bytes of the buffer, so they start at
                    // length-remain.
                    bos.write(data, length-remain, len);
                    send += len;
                    remain -= len;
                    if (len > 0) {
                        handler.obtainMessage(UpdateManager.WHAT_SUCCESS, send, info.seqId).sendToTarget();
                    }
                }
                while(send < fileSize) {
                    // A download() arrived after this task was taken. The partly written file is
                    // deleted and its path and CRC stored in the undownload table. The method then
                    // returns without removing the task, so the worker moves on to the newer one.
                    if (hasNewTask) {
                        bos.close();
                        input.close();
                        file.delete();
                        DataBaseManager.getInstance(context, DownloadServiceImpl.TABLE_NAME_UNDOWNLOAD).put("filename", info.path)
                                .put("crc", info.crc).insert();
                        return;
                    }
                    // While paused, nothing is read from the stream.
                    while (!downloading) {
                        Thread.sleep(10);
                    }
                    length = input.read(data);
                    // If the stream ends before the file is full, the size check below fails the
                    // file as incomplete.
                    if (length == -1) {
                        break;
                    }
                    int start = 0;
                    int contentSize = length;
                    // A read made entirely of header bytes is skipped whole; otherwise writing
                    // starts just past the header.
                    if (offset > 0) {
                        if (offset > length) {
                            offset -= length;
                            continue;
                        }
                        start = offset;
                        contentSize = length - offset;
                        offset = 0;
                    }
                    int len = contentSize;
                    // When the read runs past this file, only its missing bytes are written and
                    // the rest is kept in remain for the next file. For example, with 600 bytes
                    // needed and 4096 read without a header, 600 are written and remain becomes
                    // 3496.
                    if (fileSize-send < contentSize) {
                        len = fileSize-send;
                        remain = contentSize - len;
                    }
                    bos.write(data, start, len);
                    send += len;
                    // Progress counts the bytes of this file written in this run, not the resumed
                    // ones.
                    Message message = handler.obtainMessage();
                    message.what = UpdateManager.WHAT_SUCCESS;
                    message.arg1 = send;
                    message.arg2 = info.seqId;
                    handler.sendMessage(message);
                }
                // The flush comes first so buffered bytes count in the size on disk. check() cut
                // length by the bytes already present, so the sum must equal the original length:
                // 400 on disk plus 600 fetched must make 1000.
                bos.flush();
                int size = getFileSize(file);
                if (size != resumed + fileSize) {
                    throw new DownloadUnCompleteException();
                }
                // On success the file's record moves from the undownload table to the main CRC
                // table. The file then leaves the list, so the next pass handles the next one.
                DataBaseManager.getInstance(context).put("filename", info.path)
                        .put("crc", info.crc).insert();
                DataBaseManager.getInstance(context, DownloadServiceImpl.TABLE_NAME_UNDOWNLOAD).delete(info.path);
                downLists.remove(0);
            } catch (Exception e) {
                // Maps the exception to an error code, reports it, and fails this file and every
                // file after it with that code.
                Message message = handler.obtainMessage();
                message.what = UpdateManager.WHAT_FAILED;
                if (e instanceof TimeoutException) {
                    message.arg1 = CODE_DOWNLOAD_TIMEOUT;
                } else if (e instanceof DiskFullException) {
                    message.arg1 = CODE_DISK_FULL;
                } else if (e instanceof DownloadUnCompleteException) {
                    message.arg1 = CODE_DOWNLOAD_UNCOMPLETE;
                } else {
                    message.arg1 = WRITE_FILE_FAILED;
                }
                message.obj = e.getMessage();
                reportDynamicError(context, "code=" + message.arg1 + "\n" + Utils.getStackTrace(e));

                for (int i=0; i < downLists.size(); i++) {
                    message.arg2 = downLists.get(i).seqId;
                    handler.sendMessage(Message.obtain(message));
                }
                // Only the file being written is deleted; finished files stay. The break skips the
                // rest of the task, which is removed below.
                file.delete();
                break;
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when every file succeeds or one fails; an interrupted task returns earlier and
        // stays queued.
        removeTask(task);
    }

    /**
     * A task queued since the worker took this one stands at the head, so only the task that ran
     * is removed. One that is no longer at the head is emptied, and leaves when the worker comes
     * back to it.
     */
    private void removeTask(ListWrapper task) {
        // The deque's methods lock on the deque itself, so holding this lock keeps download() from
        // adding a task between the comparison and the removal.
        synchronized (downloadDeque) {
            if (downloadDeque.get() == task) {
                downloadDeque.remove();
            } else {
                task.itemList.clear();
            }
        }
    }

    private void reportDynamicError(Context context, String errorTrace) {
        handler.obtainMessage(UpdateManager.REPORT_ERROR, errorTrace).sendToTarget();
    }

    /**
     * Both paths are made canonical, which resolves .. and links. The target must start with the
     * root plus a separator and be longer than that prefix.
     */
    private static boolean isInsideResRoot(String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = new File(resRoot + "/").getCanonicalPath();
            String target = new File(resRoot + "/" + path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // With root /data/res, a/b.bin is accepted as /data/res/a/b.bin. But ../x, an empty
            // path (the root itself) and ../res2/x are all rejected.
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns 0 for a missing file; otherwise the bytes available from a new stream, which for a
     * regular file is its size.
     */
    private int getFileSize(File file) throws Exception {
        int size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        }
        return size;
    }

    /**
     * One file of a task. seqId tags every message about it, and offset and length give its byte
     * range in the remote file fileId. check() shifts both when a partial copy exists.
     */
    static class DownloadInfo {
        public int seqId;
        public String path;
        public int offset;
        public int length;
        public long crc;
        public int fileId;
        /**
         * Inclusive range text built by check(): offset 100 with length 50 gives 100-149.
         */
        public String range;
    }

    private HashMap<String, Long> downloadRecords = new HashMap<>();
    /**
     * Part header expected before each file in a multipart body. It is filled with the boundary,
     * the file's range and the task total, and only its byte length is used.
     */
    private static final String BOUNDARY_TEMPLATE = "\r\n--%s\r\nContent-Type: application/octet-stream\r\nContent-Range: bytes %s/%s\r\n\r\n";
    static final String TABLE_NAME_UNDOWNLOAD = DataBaseHelper.TABLE_RESOURCE_CRC_UNDOWNLOAD;

    /**
     * Holds the files of one download() call, plus the Range value and total size that check()
     * derives from them.
     */
    static class ListWrapper {
        List<DownloadInfo> itemList = new ArrayList<>();

        private String ranges;
        private int totalSize;

        public String getRanges() {
            return ranges;
        }

        public int getTotalSize() {
            return totalSize;
        }

        /**
         * Must run before getRanges and getTotalSize, since it recomputes both and may remove
         * items.
         */
        public void check(Context context) {
            StringBuilder stringBuilder = new StringBuilder();
            totalSize = 0;
            Iterator<DownloadInfo> iterator = itemList.iterator();
            while (iterator.hasNext()) {
                DownloadInfo downloadInfo = iterator.next();
                if (checkFileDownload(context, downloadInfo)) {
                    iterator.remove();
                    continue;
                }
                long crc = DataBaseManager.getInstance(context, DownloadServiceImpl.TABLE_NAME_UNDOWNLOAD).queryCrc(downloadInfo.path);
                File file = new File(resRoot + "/" + downloadInfo.path);
                // If the undownload CRC differs from the expected one (it is 0 when there is no
                // record), the file and its record are deleted and it is fetched whole. If they
                // match, the range starts after the bytes present: offset 0, length 1000 with 400
                // bytes on disk gives offset 400, length 600, range 400-999.
                if (file.exists()) {
                    if (crc != downloadInfo.crc) {
                        file.delete();
                        DataBaseManager.getInstance(context, DownloadServiceImpl.TABLE_NAME_UNDOWNLOAD).delete(downloadInfo.path);
                    } else {
                        downloadInfo.offset += file.length();
                        downloadInfo.length -= file.length();
                    }
                }
                downloadInfo.range = downloadInfo.offset + "-" + (downloadInfo.offset + downloadInfo.length - 1);
                // A comma goes before each range but the first, so files dropped last leave none.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(downloadInfo.range);
                totalSize += downloadInfo.length;
            }

            ranges = stringBuilder.toString();
        }

        /**
         * True when UpdateManager.getResCrc gives the expected CRC for this path and the file
         * exists, so it needs no download.
         */
        public boolean checkFileDownload(Context context, DownloadServiceImpl.DownloadInfo info) {
            String filePath = DownloadServiceImpl.resRoot + "/" + info.path;
            return UpdateManager.getResCrc(context, info.path) == info.crc &&  new File(filePath).exists();
        }
    }
}
