/*
 * Stand-in for WXAPIFactory (WeChat open SDK, com.tencent.mm.opensdk; a payment service, so a
 * plain stand-in): the API it makes takes no payment, every order stays unpaid (sendReq answers
 * false).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
