/*
 * Contract with a single method, update, which takes and returns nothing.
 */
package com.teltetix.dynamicloadviewlibrary.delegate;

public interface IDynamic {

     void update();
}
