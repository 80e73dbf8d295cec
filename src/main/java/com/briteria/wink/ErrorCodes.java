package com.briteria.wink;

/**
 * Result codes of the engine: 0 for success, negative for a failed transfer, 4096 and above for
 * the answers of WinkClient.download that start no new transfer.
 */
public final class ErrorCodes {
    public static final int OK = 0;
    public static final int UNKNOWN = -1;
    public static final int NOT_FOUND = -3;
    public static final int IO = -4;
    public static final int CANCELED = -5;
    public static final int NO_NETWORK = -6;
    public static final int TIMEOUT = -7;
    /** The file is already downloaded and intact. */
    public static final int ALREADY_COMPLETED = 4096;
    /** The download is already in the list and unfinished; it was queued again. */
    public static final int EXISTS = 4097;
    /** The resource has no key. */
    public static final int INVALID = 4098;
    /** The download folder lacks the free space. */
    public static final int INSUFFICIENT_SPACE = 4099;

    /**
     * 2xx gives OK, 404 and 410 NOT_FOUND, 408 and 504 TIMEOUT, any other status UNKNOWN.
     */
    public static int fromHttpStatus(int status) {
        // Any 2xx counts as success, 206 included, which a server answering a RANGE request sends.
        if (status >= 200 && status < 300) {
            return OK;
        }
        // Statuses not listed here, 403 or 500 for example, give UNKNOWN (-1).
        switch (status) {
            case 404:
            case 410:
                return NOT_FOUND;
            case 408:
            case 504:
                return TIMEOUT;
            default:
                return UNKNOWN;
        }
    }
}
