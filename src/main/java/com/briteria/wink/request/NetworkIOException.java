package com.briteria.wink.request;

import java.io.IOException;

/**
 * A failed request, carrying the ErrorCodes value it maps to.
 */
public class NetworkIOException extends IOException {
    /**
     * The ErrorCodes value run() reports in place of the generic IO code.
     */
    private final int code;

    public NetworkIOException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
