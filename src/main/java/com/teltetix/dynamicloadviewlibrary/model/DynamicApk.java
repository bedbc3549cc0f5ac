/*
 * Plain data holder; version starts at 1, and viewInfo starts as an empty list, not null.
 */
package com.teltetix.dynamicloadviewlibrary.model;

import java.util.ArrayList;
import java.util.List;

public class DynamicApk {
   public int version = 1;
   public String fileName;
   public String downLoadPath;
   public List<DynamicViewInfo> viewInfo =  new ArrayList<>();
}
