/*
 * Wraps a Future that produces a Response and maps its failures onto the two exception types; get
 * blocks the caller until the result is ready.
 */
package com.aliyun.emas.apm.remote.log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ResponseFuture {
    private Future future;
    private ComponentContext callback;

    public static ResponseFuture of(Future future, ComponentContext handlerContext) {
        ResponseFuture responseFuture = new ResponseFuture();
        responseFuture.future = future;
        responseFuture.callback = handlerContext;
        return responseFuture;
    }

    public Response get() throws ServiceException, ClientException {
        try {
            Response response = (Response)this.future.get();
            return response;
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported as a ClientException that carries the
            // interrupt's message.
            throw new ClientException(" InterruptedException and message : " + e.getMessage(), e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // A ClientException or ServiceException raised inside the task is rethrown unchanged,
            // so callers see the original type.
            if (cause instanceof ClientException) {
                throw (ClientException) cause;
            } else if (cause instanceof ServiceException) {
                throw (ServiceException) cause;
            } else {
                // Any other cause is printed and wrapped in a new ClientException whose message is
                // the fixed prefix followed by the cause's message.
                cause.printStackTrace();
                throw new ClientException("Unexpected exception!" + cause.getMessage());
            }
        }
    }
}
