/*
 * Adds nothing to the inherited WXCallbackActivity; all callback handling comes from the
 * superclass.
 */
package com.vc.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	//微信分享

}
