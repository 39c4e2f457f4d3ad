/*
 * After every layout pass of the content view's first child, resize compares the window's visible
 * frame with the root view's height. While a large part of the window is hidden, it sets the
 * child's height to the visible bottom; otherwise it sets the height back to MATCH_PARENT.
 */
package com.zallerio.iceberg.webclient.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window the soft keyboard does not resize the content, so the page's input
 * stays under it. This fits the content's height to the part of the window left visible.
 */
public class AndroidBug5497Workaround {
    private final View mChild;
    private final FrameLayout.LayoutParams mParams;
    private int mUsableHeight;

    public static void assistActivity(Activity activity) {
        // The new object is not stored anywhere; the layout listener registered in the constructor
        // keeps it reachable.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChild = content.getChildAt(0);
        mParams = (FrameLayout.LayoutParams) mChild.getLayoutParams();
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        mChild.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        // Skips layouts where the frame has not changed, which also stops requestLayout from
        // starting endless passes.
        if (usableHeight == mUsableHeight) {
            return;
        }
        // For example, with a root height of 2000 and a visible bottom of 1200, 800 is hidden,
        // which is more than 500, so the child gets height 1200. A bottom of 1900 hides only 100,
        // so MATCH_PARENT comes back.
        int fullHeight = mChild.getRootView().getHeight();
        // More than a quarter of the screen hidden means the keyboard is up.
        mParams.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
        mChild.requestLayout();
        mUsableHeight = usableHeight;
    }
}
