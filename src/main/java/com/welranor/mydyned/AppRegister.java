/*
 * Creates an IWXAPI through WXAPIFactory and registers Constant.WECHAT_APP_ID with it each time
 * any broadcast reaches this receiver; the intent's contents are ignored.
 */
package com.welranor.mydyned;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welranor.mydyned.common.Constant;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// register wechat
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null, true);

		msgApi.registerApp(Constant.WECHAT_APP_ID);
	}
}
