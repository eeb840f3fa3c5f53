/*
 * Extends the request-side file description with where a remote file is stored, as a storage
 * object plus type string.
 */
package com.aliyun.emas.apm.remote.log.internal.protocol.model.reply.base;

import androidx.annotation.Keep;

import com.aliyun.emas.apm.remote.log.StorageInfo;
import com.aliyun.emas.apm.remote.log.internal.protocol.model.request.base.FileInfo;

@Keep
public class RemoteFileInfo extends FileInfo {
    public StorageInfo storageInfo;
    public String storageType;
}
