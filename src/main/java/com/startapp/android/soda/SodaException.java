/*
 * An SdkException with no cause that carries an integer code alongside its message, returned by
 * getCode.
 */
package com.startapp.android.soda;

import com.startapp.android.common.info.SdkException;

public class SodaException extends SdkException {

    private static final long serialVersionUID = 1L;

    private int code;

    public SodaException(String msg, int code) {
        super(msg, null);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
