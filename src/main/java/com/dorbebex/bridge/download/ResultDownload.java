/*
 * Extends Result with a task sequence id and a count of downloaded bytes, each a plain field
 * behind a getter and setter with no checks.
 */
package com.dorbebex.bridge.download;

import com.dorbebex.common.entity.Result;

public class ResultDownload extends Result {

    private int seqId;
    private int downloadSize;

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }
}
