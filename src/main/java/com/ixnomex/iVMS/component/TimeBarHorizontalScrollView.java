/*
 * Horizontal scroll view that passes each scroll position change to one optional listener, so
 * other code can follow the time bar as it moves. Each set call replaces the previous listener.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class TimeBarHorizontalScrollView extends HorizontalScrollView{
	/**
	 * Stays null until a listener is set, and scroll changes are not forwarded while it is null.
	 */
	private TimeScrollBarScrollListener m_oTimeScrollBarScrollListener;
	
	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public TimeBarHorizontalScrollView(Context context) {
		super(context);
		init();
	}
	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setTimeScrollBarScrollListener(TimeScrollBarScrollListener  Listener){
		m_oTimeScrollBarScrollListener = Listener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener gets the new and previous offsets before the base class handles the change.
		if(m_oTimeScrollBarScrollListener !=null){
			m_oTimeScrollBarScrollListener.onScrollChange(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	private void init(){
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					
				}
				// Returning false leaves the touch unconsumed, so the scroll view still does its
				// own dragging and flinging.
				return false;
			}
		});
	}
	
	public interface TimeScrollBarScrollListener{
		/**
		 * l and t are the new scroll offsets in pixels, and oldl and oldt are the previous ones.
		 */
		public void onScrollChange(int l, int t, int oldl, int oldt);
	}
	
}
