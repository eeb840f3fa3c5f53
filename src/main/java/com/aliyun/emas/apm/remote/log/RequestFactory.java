/*
 * Assembles request payloads from Params builders. buildHeaders and buildFileList produce parts
 * that createRequest can wrap in an envelope with type, version, headers and data. createRequest
 * then serializes the envelope, encodes it through StringCodec and stores it with the credentials
 * in a ResourceInfo.
 */
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.remote.log.internal.protocol.model.request.base.FileInfo;

public abstract class RequestFactory {

    public static ResourceInfo createRequest(Params.ParamBuilder params,
                                             Params.ParamBuilder headers, String opCode, String key, String token, String expire) {
        Params.ParamBuilder requestHandler = new Params.ParamBuilder(false);
        // ParamBuilder.put takes the value first and the field name second; here the op code goes
        // under "type".
        requestHandler.put(opCode, "type");
        requestHandler.put(LogConstants.ONE_VALUE, "version");
        requestHandler.put(headers, "headers");
        requestHandler.put(params, "data");

        // The encoded envelope goes into accessKeyId, while the key, token and expiry pass through
        // unchanged into the other fields.
        String json = StringCodec.encode(requestHandler.serialize());

        ResourceInfo request = new ResourceInfo();
        request.accessKeyId = json;
        request.accessKeySecret = key;
        request.securityToken = token;
        request.expiration = expire;
        return request;
    }

    public static Params.ParamList buildFileList(FileInfo[] fileInfos) {
        Params.ParamList files = new Params.ParamList();
        // A null array throws NullPointerException; an empty array yields an empty list.
        for (FileInfo fileInfo : fileInfos) {
            Params.ParamBuilder p = new Params.ParamBuilder(false);

            // Null fields are left out rather than written, so each file object carries only the
            // properties that are set.
            if (fileInfo.fileName != null)
                p.put(fileInfo.fileName, "fileName");

            if (fileInfo.absolutePath != null)
                p.put(fileInfo.absolutePath, "absolutePath");

            if (fileInfo.lastModified != null)
                p.put(fileInfo.lastModified, "lastModified");

            if (fileInfo.contentLength != null)
                p.put(fileInfo.contentLength, "contentLength");

            if (fileInfo.contentType != null)
                p.put(fileInfo.contentType, "contentType");

            if (fileInfo.contentMD5 != null)
                p.put(fileInfo.contentMD5, "contentMD5");

            if (fileInfo.contentEncoding != null)
                p.put(fileInfo.contentEncoding, "contentEncoding");

            files.add(p);
        }
        return files;
    }

    public static Params.ParamBuilder buildHeaders(ClientInfo clientInfo, String requestId, String sessionId) {
        Params.ParamBuilder headers = new Params.ParamBuilder(false);
        // Unlike buildFileList, header values are put without null checks, so a missing session id
        // is still passed to put.
        headers.put(clientInfo.appKey, "X-Rdwp-App-Key");
        headers.put(clientInfo.appId, "X-Rdwp-App-Id");
        headers.put(clientInfo.deviceId, "X-Rdwp-Device-Id");
        headers.put(sessionId, "X-Rdwp-Session-Id");
        headers.put(requestId, "X-Rdwp-Request-Id");
        headers.put(clientInfo.opCode, "X-Rdwp-Op-Code");
        return headers;
    }
}
