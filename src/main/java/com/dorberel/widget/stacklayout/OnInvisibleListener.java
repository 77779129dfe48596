/*
 * Declares a one-method callback that is handed an int stack item index.
 */
package com.dorberel.widget.stacklayout;

public interface OnInvisibleListener {
    public void onInvisible(int stackItemIndex);
}
