/*
 * Reports a request's outcome with its state: either the response or the failing exceptions.
 */
package com.aliyun.emas.apm.remote.log;

public interface ResultCallback {
   void onSuccess(StateHolder state, Response response);

   void onFailure(StateHolder state, ClientException clientException, ServiceException serviceException);
}
