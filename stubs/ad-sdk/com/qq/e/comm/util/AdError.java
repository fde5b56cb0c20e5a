// Stand-in for the ad SDK (no registry serves it): the error handed to onNoAD.
package com.qq.e.comm.util;

/**
 * Unlike the real class, this has no getErrorCode or getErrorMsg.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
