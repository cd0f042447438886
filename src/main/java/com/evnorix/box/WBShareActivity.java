/*
 * Weibo share callback screen; inherits all behavior from its SDK base class.
 */
package com.evnorix.box;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
