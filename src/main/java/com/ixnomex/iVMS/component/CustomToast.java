/*
 * Builds Toasts centered on the screen with no offset. Every factory and show method goes through
 * one of the two makeText overloads, which also store the new toast in the shared static mToast,
 * so that field always holds the most recently created toast. The show variants create and display
 * a toast in one call and do not return it.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {
	
	/**
	 * Overwritten by each makeText call, including the calls made through the show methods.
	 */
	static Toast mToast;
	public static Toast makeText(Context context, int resId, int duration){
		mToast = Toast.makeText(context, resId, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}
	public static Toast makeText(Context context, CharSequence text, int duration){
		mToast = Toast.makeText(context, text, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}
	public static Toast makeToast(Context context, int resId, int duration){
		return makeText(context, resId, duration);
	}
	public static Toast makeToast(Context context, CharSequence text, int duration){
		return makeText(context, text, duration);
	}
	public static Toast makeTextFromResource(Context context, int resId, int duration){
		return makeText(context, resId, duration);
	}
	// 创建并立即显示
	public static void show(Context context, int resId, int duration){
		makeText(context, resId, duration).show();
	}
	public static void show(Context context, CharSequence text, int duration){
		makeText(context, text, duration).show();
	}
	public static void showToast(Context context, int resId, int duration){
		makeText(context, resId, duration).show();
	}
	public static void showToast(Context context, CharSequence text, int duration){
		makeText(context, text, duration).show();
	}
	public static void showText(Context context, int resId, int duration){
		makeText(context, resId, duration).show();
	}
	public static void showMessage(Context context, CharSequence text, int duration){
		makeText(context, text, duration).show();
	}
}
