/*
 * Single-method callback with no arguments and no result, so the implementer learns only that the
 * confirm button was pressed.
 */
package com.ixnomex.iVMS.ui.control.images;

/**
 * 删除确认对话框中点击确定的回调
 */
public interface OnConfirmListener {
    void onConfirm();
}
