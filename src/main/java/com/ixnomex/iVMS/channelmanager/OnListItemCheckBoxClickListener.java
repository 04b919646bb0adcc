/*
 * Callback for a row checkbox tap, given group flag, row index and current state.
 */
package com.ixnomex.iVMS.channelmanager;

public interface OnListItemCheckBoxClickListener
{	
	public void onCheckBoxClick(boolean isGroup,int index,int state);
}
