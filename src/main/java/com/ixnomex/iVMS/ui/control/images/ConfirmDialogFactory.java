/*
 * Builds the delete confirmation prompt shared by the image list and the viewer; only the confirm
 * button is wired, and it calls the caller's listener.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.content.Context;
import android.content.DialogInterface;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;

/**
 * 图片列表和图片浏览共用的删除确认对话框
 */
public class ConfirmDialogFactory {

    /**
     * 确定删除时回调listener，取消则关闭
     */
    public static ConfirmDialog createDeleteDialog(Context context, final OnConfirmListener listener) {
        return new ConfirmDialog.PromptDialog(context)
                .setTitle(R.string.kPrompt)
                .setMessage(R.string.kConformDelete)
                .setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is called without a null check, so callers must pass one;
                        // the negative button has no handler of its own.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.kCancel, null)
                .create();
    }
}
