/*
 * Byte-progress callback that both download managers attach to each response body.
 */
package com.sydera.gimeiwallper.model_comment.utils_http.down;

/**
 * <p>下载进度监听接口
 */

public interface ProgressListener {

    void  onProgress(long progress,long  total ,boolean  done);

}
