/*
 * Stand-in for IWXAPI (WeChat open SDK, com.tencent.mm.opensdk; a payment service, so a plain
 * stand-in): sendReq hands a request to the payment app and tells whether it was taken.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean sendReq(BaseReq req);
}
