/*
 * Stand-in for GlideEngine (com.zhihu.matisse, not served by any registry): the thumbnail loader
 * handed to the picker; the stand-in picker shows no thumbnails of its own.
 */
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
