// Stand-in for the share SDK's QZone content.
package com.umeng.socialize.media;

public class f_2 extends BaseShareContent {
}
