package com.brirolor.qy;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * With the translucent status bar the window no longer resizes for the soft keyboard: on each layout this sets
 * the height of the content's child to the visible frame's, so the page's fields stay above the keyboard.
 */
public class SoftKeyboardResizer {
    private final View child;

    private SoftKeyboardResizer(Activity activity) {
        child = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static SoftKeyboardResizer getInstance(Activity activity) {
        return new SoftKeyboardResizer(activity);
    }

    public void attach() {
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                child.getWindowVisibleDisplayFrame(frame);
                // the child starts at the top of the screen, under the status bar
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params.height != frame.bottom) {
                    params.height = frame.bottom;
                    child.requestLayout();
                }
            }
        });
    }
}
