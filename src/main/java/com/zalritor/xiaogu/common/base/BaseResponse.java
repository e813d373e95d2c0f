/*
 * Base shape of a server reply: an int error code and a message.
 */
package com.zalritor.xiaogu.common.base;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    public int error;

    public String errorMessage;
}
