/*
 * Turns an apply-upload reply into an upload run: the body is parsed, and only a reply with at
 * least one file token starts UploadFileTask.
 */
package com.aliyun.emas.apm.remote.log;

public class ApplyUploadFileHandler implements TaskHandler {
	@Override
	public TaskHandler handle(RequestBase requestBase) {
		try {
			LogManager.getInstance().log(LogLevel.D,
					"start to handle apply upload file reply task");
			ApplyUploadReply reply = new ApplyUploadReply();
			reply.parse(requestBase.body);
			String uploadId = reply.uploadId;
			UploadFile[] tokenInfos = reply.tokenInfos;
			if (tokenInfos != null && tokenInfos.length > 0) {
				UploadFileTask.execute(requestBase, uploadId, reply.tokenType,
						tokenInfos);
			}
		} catch (Exception e) {
			// Any parse or start failure is logged at warning level and swallowed, and the handler
			// still returns itself.
			LogManager.getInstance().log(LogLevel.W,
					"handle apply upload file reply task failed", e);
		}
		return this;
	}
}
