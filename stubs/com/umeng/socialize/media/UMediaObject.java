// Stand-in for the share SDK's media supertype.
package com.umeng.socialize.media;

public interface UMediaObject {
}
