/*
 * Describes a named group of child channel entries with a group type that defaults to DEVICE, and
 * answers selection questions by scanning the children's isItemSelected flags. The child list is
 * stored as given, so a caller that changes the list also changes the group.
 */
package com.ixnomex.iVMS.channelmanager;

import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.List;

public class ShowGroupInfo
{
	// this group's name
	private String mGroupItemName;

	private ArrayList<ShowChildInfo> mChildArrayList = null;

	private FinalInfo.GROUPTYPE mGroupType = FinalInfo.GROUPTYPE.DEVICE;

	public ShowGroupInfo(String groupItemName, ArrayList<ShowChildInfo> childInfoList, FinalInfo.GROUPTYPE groupType)
	{
		mGroupItemName = groupItemName;
		mChildArrayList = childInfoList;
		mGroupType = groupType;
	}

	public String getName()
	{
		return mGroupItemName;
	}

	public int getChildSize()
	{
		return mChildArrayList == null ? 0 : mChildArrayList.size();
	}

	public List<ShowChildInfo> getChild()
	{
		return mChildArrayList;
	}

	public void setGroupType(FinalInfo.GROUPTYPE newGroupType)
	{
		mGroupType = newGroupType;
	}

	public FinalInfo.GROUPTYPE getGroupType()
	{
		return mGroupType;
	}

	/**
	 * Stops at the first selected child; a null or empty list yields false.
	 */
	public boolean isHaveChannelSelected()
	{
		boolean isHave = false;
		if (mChildArrayList != null)
		{
			if (mChildArrayList.size() >= 1)
			{
				for (ShowChildInfo childInfo : mChildArrayList)
				{
					if (childInfo.isItemSelected())
					{
						isHave = true;
						break;
					}
				}
			}
		}
		return isHave;
	}

	/**
	 * A null or empty list returns false, so an empty group never reads as fully selected;
	 * otherwise any unselected child ends the scan with false.
	 */
	public boolean isAllSelected()
	{
		if (mChildArrayList != null)
		{
			if (mChildArrayList.size() >= 1)
			{
				for (ShowChildInfo childInfo : mChildArrayList)
				{
					if (!childInfo.isItemSelected())
					{
						return false;
					}
				}
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
}
