// Stand-in for the share SDK's WeChat content.
package com.umeng.socialize.d.b;

import com.umeng.socialize.media.BaseShareContent;

public class b_2 extends BaseShareContent {
}
