/*
 * Feeds an Android ExpandableListView with device or favorite groups and their channel children,
 * taken from a list of ShowGroupInfo. Group rows and child rows inflate the same channel_list_item
 * layout. Each bind method therefore sets the background, arrow, icon, name, checkbox and number
 * badge for its own kind, then tags the row view with an ITEM_ENUM kind and its data object. The
 * number badge shows where a channel sits in the global selected list from GlobalAppManager,
 * matched by device ID, channel type and channel number. Taps on a group's checkbox area go to the
 * listener set through setOnListItemCheckBoxClickListener, which may be left null.
 */
package com.ixnomex.iVMS.channelmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.CheckBoxImageView;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.util.FinalInfo;

import java.util.List;

public class ChannelExpandableListAdapter extends BaseExpandableListAdapter 
{
    /**
     * Row kinds written under the channel_type_key tag: device and favorite groups get DEVICE or
     * FAVORITE, and child rows get FAVORITE_ITEM for ShowFavoriteItemInfo, otherwise CHANNEL.
     */
    public enum ITEM_ENUM
    {
        DEVICE,         //list view device row
        FAVORITE,       //list view favorite row
        CHANNEL,        //list view channel row
        FAVORITE_ITEM   //list view favorite_item row
    }
    
    /**
     * The group list is kept by reference, not copied, so callers change it in place and then
     * notify the adapter.
     */
    public ChannelExpandableListAdapter(Context context, List<ShowGroupInfo> groupListData)  
    {  
        mContext = context;
        mGroupList = groupListData;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
     
    /**
     * Null is allowed; the group checkbox click handler then returns without doing anything.
     */
    public void setOnListItemCheckBoxClickListener(OnListItemCheckBoxClickListener listener)
    {
    	mCheckBoxListener = listener;
    }
    
    @Override  
    public Object getChild(int groupPosition, int childPosition) 
    {  
        // No bounds check here; the list view passes only positions inside the counts this adapter
        // reports.
        return mGroupList.get(groupPosition).getChild().get(childPosition);  
    }  
  
    @Override  
    public long getChildId(int groupPosition, int childPosition) 
    {  
        // The child position doubles as the ID, so IDs repeat across groups and shift when data
        // changes, which fits hasStableIds returning false.
        return childPosition;  
    }  
  
    @Override 
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
    		View convertView, ViewGroup parent) 
    {  
        // A recycled view may have been a group row, since both kinds share one layout, so
        // bindChildView resets the background, arrow, icon, texts, checkbox and badge.
        if(convertView == null) 
        {
        	convertView = mLayoutInflater.inflate(R.layout.channel_list_item, null);
        }
     
        //set child view which is channel info
        bindChildView(convertView,groupPosition,childPosition,isLastChild);
           
        return convertView;  
    }  
     
    private void bindChildView(View child, int groupPosition, int childPosition, boolean isLastChild)
    {
    	//child rows have a transparent background
    	child.setBackgroundResource(android.R.color.transparent);
     	                
        //get group data
        ShowGroupInfo group = mGroupList.get(groupPosition);
        
        //get child data
        ShowChildInfo childInfo = group.getChild().get(childPosition);
      
        //prepare expand image view
        ImageView expandImageView = (ImageView)child.findViewById(R.id.channel_fold_unfold_imageview);
        // Children never expand, so the arrow is hidden; INVISIBLE, unlike GONE, keeps its space
        // in the layout.
        expandImageView.setVisibility(View.INVISIBLE);
       
        //prepare prefix icon
        ImageView listicon = (ImageView)child.findViewById(R.id.channel_listitem_icon);  
        // The channel icon is greyed only when the parent group is an offline device; favorite
        // groups always use the normal icon.
        if( group instanceof ShowDeviceInfo)
        {
        	if( ((ShowDeviceInfo) group).isOnLine() )
        		listicon.setBackgroundResource(R.drawable.list_channel); 
        	else
        		listicon.setBackgroundResource(R.drawable.list_channel_dis);
        }
        else
        	listicon.setBackgroundResource(R.drawable.list_channel);  
                      
        //prepare name text
        TextView deviceName = (TextView)child.findViewById(R.id.channel_listitem_text_0);
        deviceName.setText(childInfo.getName());  
          
        //prepare checkbox
        CheckBoxImageView checkboxImage = (CheckBoxImageView)child.findViewById(R.id.channel_listitem_state_imageview);
        // The child checkbox takes no clicks itself; it only mirrors the item's selected flag, ALL
        // when selected, NO otherwise.
        checkboxImage.setClickable(false);
         
        if(childInfo.isItemSelected())
        	checkboxImage.setCheckBoxType(CheckBoxImageView.ALL);
        else
        	checkboxImage.setCheckBoxType(CheckBoxImageView.NO);
 
        //number image
        ImageView numberImage = (ImageView)child.findViewById(R.id.channel_listitem_number_imageview);
        // Linear search for this channel in the selected list; after the loop i is the index of
        // the match, or equals the list size when nothing matched.
        int i = -1;
        
        //get selected number;
        for(i=0;i<GlobalAppManager.getInstance().getSelectedList().size(); i++)
        {
        	SelectedItemInfo selectedItem = GlobalAppManager.getInstance().getSelectedList().get(i);
        	
        	if( selectedItem.getDeviceID() == childInfo.getDeviceID() 
        		&& selectedItem.getChannelType() == childInfo.getChannelType()
        		&& selectedItem.getChannelNo() == childInfo.getChannelNo())
        		break;
        }
                         
        // No match maps to -1, which shows list_number_00; e.g. three selected entries and none
        // matching end the loop at i = 3, which becomes -1.
        if( i >= GlobalAppManager.getInstance().getSelectedList().size())
        	i = -1;
        
        setSelectedNumber(i,numberImage);
        
        //prepare favorite channel name
        TextView favoriteChannelName = (TextView)child.findViewById(R.id.channel_listitem_text_1);
        
        //if current item is a favorite item, show its channel name
        if(childInfo instanceof ShowFavoriteItemInfo)
        {
        	// Favorite items also show their channel name on a second text line, under the name
        	// from getName.
        	child.setTag(R.id.channel_type_key, ITEM_ENUM.FAVORITE_ITEM);
        	
        	ShowFavoriteItemInfo temp = (ShowFavoriteItemInfo)childInfo;
        	favoriteChannelName.setVisibility(View.VISIBLE);
        	favoriteChannelName.setText(temp.getChannelName());
        }
        else
        {
        	child.setTag(R.id.channel_type_key, ITEM_ENUM.CHANNEL);
        	// GONE rather than INVISIBLE, so a recycled favorite row drops its second line and its
        	// space.
        	favoriteChannelName.setVisibility(View.GONE);
        }
        
        // The row carries its ShowChildInfo so handlers can read the data straight from the view.
        child.setTag(R.id.channel_item_data_key, childInfo);
    }
    
    /**
     * Maps a zero-based index in the selected list to a badge: index 0 shows list_number_01, up to
     * index 15 showing list_number_16; -1 and any index from 16 up show list_number_00. For
     * example, index 4 shows list_number_05.
     */
    private void setSelectedNumber(int i, ImageView numberImage)
    {
    	switch(i)
        {
        	case -1:numberImage.setBackgroundResource(R.drawable.list_number_00);break;
        	case 0:numberImage.setBackgroundResource(R.drawable.list_number_01);break;
        	case 1:numberImage.setBackgroundResource(R.drawable.list_number_02);break;
        	case 2:numberImage.setBackgroundResource(R.drawable.list_number_03);break;
        	case 3:numberImage.setBackgroundResource(R.drawable.list_number_04);break;
        	case 4:numberImage.setBackgroundResource(R.drawable.list_number_05);break;
        	case 5:numberImage.setBackgroundResource(R.drawable.list_number_06);break;
        	case 6:numberImage.setBackgroundResource(R.drawable.list_number_07);break;
        	case 7:numberImage.setBackgroundResource(R.drawable.list_number_08);break;
        	case 8:numberImage.setBackgroundResource(R.drawable.list_number_09);break;
        	case 9:numberImage.setBackgroundResource(R.drawable.list_number_10);break;
        	case 10:numberImage.setBackgroundResource(R.drawable.list_number_11);break;
        	case 11:numberImage.setBackgroundResource(R.drawable.list_number_12);break;
        	case 12:numberImage.setBackgroundResource(R.drawable.list_number_13);break;
        	case 13:numberImage.setBackgroundResource(R.drawable.list_number_14);break;
        	case 14:numberImage.setBackgroundResource(R.drawable.list_number_15);break;
        	case 15:numberImage.setBackgroundResource(R.drawable.list_number_16);break;
        	default:numberImage.setBackgroundResource(R.drawable.list_number_00);break;
        }
    }
    
    @Override  
    public int getChildrenCount(int groupPosition) 
    {  
        // The count comes from getChildSize while lookups use getChild, so both must describe the
        // same list.
        return mGroupList.get(groupPosition).getChildSize();  
    }  

    @Override  
    public Object getGroup(int groupPosition) 
    {  
        return mGroupList.get(groupPosition);  
    }  
  
    @Override  
    public int getGroupCount() 
    {  
        return mGroupList.size();  
    }  
  
    @Override  
    public long getGroupId(int groupPosition) 
    {  
        return groupPosition;  
    }  
  
    @Override 
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {   	   	 	
        // The shared layout means a recycled view may have been a child row; bindGroupView sets
        // the background, arrow, icon, name, checkbox and badge again.
        if(convertView == null) 
        {
        	convertView = mLayoutInflater.inflate(R.layout.channel_list_item, null);
        }

        //set group view
        bindGroupView(groupPosition,convertView,isExpanded,mGroupList.get(groupPosition));
        
        return convertView;  
    }  
     
    private void bindGroupView(int groupPosition, View group, boolean isExpanded, ShowGroupInfo groupInfo)
    {    	
    	//group rows have the equipment background
    	group.setBackgroundResource(R.drawable.list_view_equipment_bg);
        
        // A device with only one channel is drawn as a flat row with no arrow; favorite groups
        // show the arrow even with a single item.
        if( 1 == groupInfo.getChildSize() 
        	&& groupInfo instanceof ShowDeviceInfo)
        {    	
        	//prepare expand image view
	        ImageView expandImageView = (ImageView)group.findViewById(R.id.channel_fold_unfold_imageview);
	        expandImageView.setVisibility(View.INVISIBLE);	       
        }
        else
        {
	        ImageView expandImageView = (ImageView)group.findViewById(R.id.channel_fold_unfold_imageview);
	        expandImageView.setVisibility(View.VISIBLE);
	        
	        // The arrow picture follows the expanded state: list_put_open when expanded,
	        // list_put_away when collapsed.
	        if( isExpanded )
	        {
	        	expandImageView.setBackgroundResource(R.drawable.list_put_open);
	        }
	        else
	        {
	        	expandImageView.setBackgroundResource(R.drawable.list_put_away);
	        }
        }
        
        //prepare prefix icon
        ImageView listicon = (ImageView)group.findViewById(R.id.channel_listitem_icon);        
                
        if(groupInfo instanceof ShowFavoriteInfo)
        {    	
        	group.setTag(R.id.channel_type_key, ITEM_ENUM.FAVORITE);
        	listicon.setBackgroundResource(R.drawable.list_collection_channel);  
        }
        else if(groupInfo instanceof ShowDeviceInfo)
        {        	
        	group.setTag(R.id.channel_type_key, ITEM_ENUM.DEVICE);
        	
        	ShowDeviceInfo temp = (ShowDeviceInfo)groupInfo;
        	
        	// One-channel devices use the channel-style equipment icon, others the plain equipment
        	// icon, each with a _dis variant when offline.
        	if( 1 == groupInfo.getChildSize() )
        	{
        		if( temp.isOnLine() )
        			listicon.setBackgroundResource(R.drawable.list_equipment_channel);  
        		else
        			listicon.setBackgroundResource(R.drawable.list_equipment_channel_dis);
        	}
        	else
        	{
        		if( temp.isOnLine() )
        			listicon.setBackgroundResource(R.drawable.list_equipment);  
        		else
        			listicon.setBackgroundResource(R.drawable.list_equipment_dis);
        	}
        }            
                      
        //prepare name text
        TextView deviceName = (TextView)group.findViewById(R.id.channel_listitem_text_0);
        deviceName.setText(groupInfo.getName());
                       
        //prepare checkbox
        final CheckBoxImageView checkboxImage = (CheckBoxImageView)group.findViewById(R.id.channel_listitem_state_imageview);
        
        // isAllSelected is tested first, so it wins when isHaveChannelSelected is also true; SOME
        // covers the partly selected case.
        if(groupInfo.isAllSelected())
        	checkboxImage.setCheckBoxType(CheckBoxImageView.ALL);
        else if( groupInfo.isHaveChannelSelected() )
        	checkboxImage.setCheckBoxType(CheckBoxImageView.SOME);
    	else 
    		checkboxImage.setCheckBoxType(CheckBoxImageView.NO);
    		    
        // The whole checkbox layout takes the click, and each bind installs a new listener, so the
        // captured groupPosition and checkbox belong to the row as it is now bound.
        LinearLayout checkLinearLayout = (LinearLayout)group.findViewById(R.id.channel_listitem_state_layout);
        checkLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				//if mCheckBoxListener if null, do nothing
				if( null == mCheckBoxListener )
					return ;
				
				// isGroup is true and the state sent is the checkbox type before any change; the
				// listener decides what the new state is.
				mCheckBoxListener.onCheckBoxClick(true, groupPosition, checkboxImage.getCheckBoxType());
			}
		});
        
        //number image
        int i = -1;
        
        //get selected number;
        for(ShowChildInfo childInfo : groupInfo.getChild())
        {
    		// Children are scanned in order and i takes the selected-list index of the first child
    		// found, not the smallest index in the group; e.g. child A at index 2 and child B at
    		// index 0 give i = 2, shown as list_number_03.
    		for(int j=0;j<GlobalAppManager.getInstance().getSelectedList().size(); j++)
            {
            	SelectedItemInfo selectedInfo = GlobalAppManager.getInstance().getSelectedList().get(j);
            	
            	if( selectedInfo.getDeviceID() == childInfo.getDeviceID() 
            		&& selectedInfo.getChannelType() == childInfo.getChannelType()
            		&& selectedInfo.getChannelNo() == childInfo.getChannelNo())
            	{
            		i = j;
            		break;
            	}
            }
    		
    		// Stop at the first child that matched.
    		if( -1 != i)
    			break;
        }
         	    
        // Only DEVICE-type groups show the badge; every other group gets -1, which shows
        // list_number_00.
        if( groupInfo.getGroupType() == FinalInfo.GROUPTYPE.DEVICE )
        {
        	ImageView numberImage = (ImageView)group.findViewById(R.id.channel_listitem_number_imageview);
        	setSelectedNumber(i,numberImage);
        }
        else
        {
        	ImageView numberImage = (ImageView)group.findViewById(R.id.channel_listitem_number_imageview);
        	setSelectedNumber(-1,numberImage);
        }
        
        // The row carries its ShowGroupInfo so handlers can read the data straight from the view.
        group.setTag(R.id.channel_item_data_key, groupInfo);
    }
    
    @Override  
    public boolean hasStableIds() 
    {  
        // IDs are plain positions, so they are not stable across data changes.
        return false;  
    }  
  
    @Override  
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {  
        // Returning true lets the list view deliver child clicks to its child click listener.
        return true;  
    }  
    
    /**
     * Null until setOnListItemCheckBoxClickListener is called; checked on each group checkbox tap.
     */
    private OnListItemCheckBoxClickListener mCheckBoxListener = null;
    private List<ShowGroupInfo> mGroupList;
    private LayoutInflater mLayoutInflater = null;
    private Context mContext = null;
}
