// Stand-in for the share SDK's share entity passed to the post listener.
package com.umeng.socialize.bean;

public class o {
}
