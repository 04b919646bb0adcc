/*
 * Callback for a refresh tap on the play window at the given index.
 */
package com.ixnomex.iVMS.realplay;

public interface OnRefreshClickListener
{
	void onReFresh(int windowIndex);
	
}
