/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package com.teltetix.dynamicloadviewlibrary.reflect;

public class NULL {

}
