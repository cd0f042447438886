/*
 * Stand-in for Umeng share's Weibo callback activity, which no registry serves, written from the
 * app's calls: a plain Activity, the base of the app's WBShareActivity. Sharing completes at once
 * in this stand-in (see com.umeng.socialize.ShareAction), so Weibo never calls back here.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
