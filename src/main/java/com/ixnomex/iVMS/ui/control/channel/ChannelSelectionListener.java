package com.ixnomex.iVMS.ui.control.channel;

/**
 * Told when the check box of a group is tapped.
 */
public interface ChannelSelectionListener {
    /**
     * @param isGroupClick true when the group's check box was tapped
     * @param groupPosition the group
     * @param style the check box state before the tap: 0 all, 1 some, 2 none selected
     */
    void onGroupSelectionChanged(boolean isGroupClick, int groupPosition, int style);
}
