// Stand-in for the share SDK's WeChat moments content.
package com.umeng.socialize.d.b;

import com.umeng.socialize.media.BaseShareContent;

public class a_2 extends BaseShareContent {
}
