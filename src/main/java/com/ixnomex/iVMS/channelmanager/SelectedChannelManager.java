/*
 * Keeps the global selected-channel list in GlobalAppManager and its database copy in step. It can
 * rewrite the stored selection from memory, reload memory from the database, and drop one device's
 * entries from a list.
 */
package com.ixnomex.iVMS.channelmanager;

import com.ixnomex.iVMS.global.GlobalAppManager;

import java.util.ArrayList;

public class SelectedChannelManager 
{
	/**
	 * With isInsertDB false nothing happens; otherwise the stored selection is wiped and the whole
	 * in-memory list written back, with the write skipped when the list is empty.
	 */
	public void reCreateAllSelected(boolean isInsertDB)
	{
		ArrayList<SelectedItemInfo> toBeSavedVector = GlobalAppManager.getInstance().getSelectedList();
		
		if(isInsertDB)
		{
			GlobalAppManager.getInstance().getDbEngine().removeAllSelected();
			
			if(toBeSavedVector.size() > 0)
				GlobalAppManager.getInstance().getDbEngine().addAllSelected(toBeSavedVector);
		}
	}
	
	public boolean getAllSelected()
	{
		ArrayList<SelectedItemInfo> selectedList = GlobalAppManager.getInstance().getSelectedList();
		// Fills the global list in place and returns whatever the database engine reports.
		return GlobalAppManager.getInstance().getDbEngine().getAllSelected(selectedList);
	}
	
    public void deleteDevice(long deviceID)
    {    	
    	// Matches are gathered first and removed after the loop, since removing inside a for-each
    	// over an ArrayList throws ConcurrentModificationException; SelectedItemInfo does not
    	// override equals, so removeAll drops exactly the collected objects.
    	ArrayList<SelectedItemInfo> tobeRemoveVector = new ArrayList<SelectedItemInfo>();
    	
    	for(SelectedItemInfo selectedItem : GlobalAppManager.getInstance().getSelectedList())
        {
        	if(selectedItem.getDeviceID() == deviceID)
        	{
        		tobeRemoveVector.add(selectedItem);
        	}
        }
      	
        if(tobeRemoveVector.size() > 0)
        {
        	GlobalAppManager.getInstance().getSelectedList().removeAll(tobeRemoveVector);
        }
    }
    
    /**
     * Same filtering, applied to the caller's list instead of the global one.
     */
    public void deleteDevice(long deviceID,ArrayList<SelectedItemInfo> tempSelectedVector)
    {
    	ArrayList<SelectedItemInfo> tobeRemoveVector = new ArrayList<SelectedItemInfo>();
    	
        for(SelectedItemInfo selectedItem : tempSelectedVector)
        {
        	if(selectedItem.getDeviceID() == deviceID)
        	{
        		tobeRemoveVector.add(selectedItem);
        	}
        }
         
        if(tobeRemoveVector.size() > 0)
        {
        	tempSelectedVector.removeAll(tobeRemoveVector);
        }
    }
}
