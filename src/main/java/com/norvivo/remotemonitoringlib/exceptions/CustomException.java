/*
 * A checked exception that keeps its text in its own field, read through getMsg.
 */
package com.norvivo.remotemonitoringlib.exceptions;

public class CustomException extends Exception{
    private final String msg;

    public CustomException(String msg)
    {
        this.msg = msg;
    }
    public String getMsg() {
        return msg;
    }
}
