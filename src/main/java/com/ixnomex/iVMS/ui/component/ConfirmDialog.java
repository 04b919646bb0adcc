/*
 * An AlertDialog put together by PromptDialog, which collects a title, message, custom view and
 * positive and negative buttons. create starts from createCustom, which sets only the custom view,
 * then adds whichever of title, message and buttons were set. show creates the dialog and displays
 * it. Builder is PromptDialog under a second name.
 */
package com.ixnomex.iVMS.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 应用的提示对话框，由PromptDialog（或Builder）创建
 */
public class ConfirmDialog extends AlertDialog {

	protected ConfirmDialog(Context context) {
		super(context);
	}

	/**
	 * 对话框的创建器：标题、内容、自定义视图、确定/取消按钮
	 */
	public static class PromptDialog {
		private final Context context;
		private CharSequence title = null;
		private CharSequence message = null;
		private View view = null;
		/**
		 * A text id of 0 means no button; create adds a button only when its id is non-zero.
		 */
		private int positiveTextId = 0;
		private int negativeTextId = 0;
		private DialogInterface.OnClickListener positiveListener = null;
		private DialogInterface.OnClickListener negativeListener = null;

		public PromptDialog(Context context) {
			this.context = context;
		}

		public PromptDialog setTitle(int titleId) {
			title = context.getString(titleId);
			return this;
		}

		public PromptDialog setTitle(String title) {
			this.title = title;
			return this;
		}

		public PromptDialog setMessage(int messageId) {
			message = context.getString(messageId);
			return this;
		}

		public PromptDialog setMessage(String message) {
			this.message = message;
			return this;
		}

		public PromptDialog setView(View view) {
			this.view = view;
			return this;
		}

		/**
		 * Same as setView.
		 */
		public PromptDialog setContentView(View view) {
			return setView(view);
		}

		public PromptDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveTextId = textId;
			positiveListener = listener;
			return this;
		}

		public PromptDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeTextId = textId;
			negativeListener = listener;
			return this;
		}

		/** 带标题、内容和按钮的对话框 */
		public ConfirmDialog create() {
			// Building on createCustom lets one dialog combine a custom view with a title, message
			// and buttons.
			ConfirmDialog dialog = createCustom();
			if (null != title) {
				dialog.setTitle(title);
			}
			if (null != message) {
				dialog.setMessage(message);
			}
			if (0 != positiveTextId) {
				// The listener may be null; only the text id decides whether the button is added.
				dialog.setButton(BUTTON_POSITIVE, context.getString(positiveTextId), positiveListener);
			}
			if (0 != negativeTextId) {
				dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeTextId), negativeListener);
			}
			return dialog;
		}

		/** 只有自定义视图的对话框 */
		public ConfirmDialog createCustom() {
			ConfirmDialog dialog = new ConfirmDialog(context);
			if (null != view) {
				dialog.setView(view);
			}
			return dialog;
		}

		/** 创建并显示 */
		public ConfirmDialog show() {
			ConfirmDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

	/** 与PromptDialog相同的创建器 */
	public static class Builder extends PromptDialog {
		public Builder(Context context) {
			super(context);
		}
	}
}
