// Stand-in for the share SDK's QQ content.
package com.umeng.socialize.media;

public class e_2 extends BaseShareContent {
}
