/*
 * Checked exception that carries only a message, passed to Exception's constructor.
 */
package com.teltetix.dynamicloadviewlibrary.exception;

public class DynamicLoadViewException extends Exception{

    public DynamicLoadViewException(String msg){
        super(msg);
    }

}
