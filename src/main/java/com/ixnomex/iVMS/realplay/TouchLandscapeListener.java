package com.ixnomex.iVMS.realplay;

/**
 * With touch-listeners in landscape orientation.
 */
public interface TouchLandscapeListener {
	/**
	 * Carries no event data; the implementer only learns that a touch happened.
	 */
	public void onTouchLandscape();
}
