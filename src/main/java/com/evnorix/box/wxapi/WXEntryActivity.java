/*
 * Inherits all its behaviour from WXCallbackActivity and adds nothing.
 */
package com.evnorix.box.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
