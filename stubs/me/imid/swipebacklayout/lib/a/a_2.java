// Stand-in for the swipe-back activity base: a plain RxAppCompatActivity without the swipe gesture.
package me.imid.swipebacklayout.lib.a;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public class a_2 extends RxAppCompatActivity {
    public void setSwipeBackEnable(boolean enable) {
    }
}
