package kr.cysavik.photoping.android.listener;

/**
 * Told when the soft keyboard opens (true) or closes (false).
 */
public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
