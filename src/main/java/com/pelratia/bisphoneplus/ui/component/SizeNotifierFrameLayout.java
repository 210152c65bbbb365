package com.pelratia.bisphoneplus.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Chat root that watches the soft keyboard. Each layout pass compares the window's visible frame
 * with the root view, remembers the keyboard height and tells the delegate when the keyboard
 * appears or goes. While an emoji or attachment panel takes the keyboard's place the height is
 * pinned, so the list does not jump when the keyboard closes.
 */
public class SizeNotifierFrameLayout extends FrameLayout {
    /**
     * Set once by the chat screen; the visible frame starts below the status bar.
     */
    public static int statusBarHeight;

    private final Rect visibleFrame = new Rect();
    private KeyboardVisibilityListener delegate;
    private float keyboardHeight;
    private boolean keyboardVisible;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }

    public SizeNotifierFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeNotifierFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(KeyboardVisibilityListener delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getWindowVisibleDisplayFrame(visibleFrame);
        int hidden = getRootView().getHeight() - visibleFrame.bottom;
        // Anything under 100 dp is a navigation bar, not a keyboard.
        boolean visible = hidden > 100 * getResources().getDisplayMetrics().density;
        if (visible) {
            keyboardHeight = hidden;
        }
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            if (delegate != null) {
                delegate.onKeyboardVisibilityChanged(visible);
            }
        }
    }

    /**
     * The last keyboard height seen, or a third of the screen before the keyboard was ever shown.
     */
    public float getSavedKeyboardHeight() {
        if (keyboardHeight > 0) {
            return keyboardHeight;
        }
        return getResources().getDisplayMetrics().heightPixels / 3f;
    }

    /**
     * Pins the layout to the screen height while a panel replaces the keyboard; the window stops
     * resizing for the keyboard until the chat sets its soft input mode back.
     */
    public void adjustHeight(Activity activity, int screenHeight) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setCustomHeight(screenHeight - statusBarHeight);
    }

    public void setCustomHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    public void resetHeight() {
        setCustomHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Undoes adjustHeight once no panel is shown: the window resizes for the keyboard again and
     * the layout follows it.
     */
    public void hidePanel() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        resetHeight();
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }
}
