// Stand-in for the share SDK's image (drawable or URL).
package com.umeng.socialize.media;

import android.app.Activity;

public class m implements UMediaObject {
    public m(Activity activity, int drawableRes) {
    }

    public m(Activity activity, String url) {
    }
}
