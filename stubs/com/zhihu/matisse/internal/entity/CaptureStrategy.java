/*
 * Stand-in for CaptureStrategy (com.zhihu.matisse, not served by any registry): where a photo
 * taken from the picker would be stored (public or not, and the FileProvider authority). The
 * stand-in picker takes no photos, so nothing is kept.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
