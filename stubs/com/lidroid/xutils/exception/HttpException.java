// Stands in for xUtils 2 (com.lidroid.xutils): failure of an HTTP request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
