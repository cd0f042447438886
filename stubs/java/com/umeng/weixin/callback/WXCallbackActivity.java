/*
 * Stand-in for Umeng share's WeChat callback activity, which no registry serves, written from the
 * app's calls: a plain Activity, the base of the app's WXEntryActivity. Sharing and sign-in
 * complete at once in this stand-in (see com.umeng.socialize.UMShareAPI), so WeChat never calls
 * back here.
 */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
