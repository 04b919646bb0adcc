package com.ixnomex.iVMS.quality;

import java.util.ArrayList;

/**
* The quality group information struct define.
* 
*/
public class QualityGroupInfo {
    /**
     * <p>
     * group name.
     */
    private String mName = "";
    
    /**
     * <p>
     * group current selected info.
     */
    private String mValueName = "";
    
    /**
     * <p>
     * current selected in all the child.
     * 0,1,2… 
     */
    private int mSelectedIndex = -1;
    
    /**
     * <p>
     * all the child items of this group.
     */
    private ArrayList<QualityChildInfo> mChildList = new ArrayList<QualityChildInfo>();
    
    /**
     * <p>
     * <p> divede the quality type.
     * 
     */
    private QualityGroupTypeEnum mGroupType;
    
    /**
     * Construtor
     */
    public QualityGroupInfo(String name, String valueName,
            QualityGroupTypeEnum type, ArrayList<QualityChildInfo> childList)
    {
        // The list is stored by reference, not copied, so later changes by the caller show up
        // through getChild. The selected index stays -1 until setSelectedIndex is called.
        this.mName = name;
        this.mGroupType = type;
        this.mChildList = childList;
        this.mValueName = valueName;
    }
    
    /**
     * <p>get the quality group type</p>
     * @return the quality group type
     * 
     */
    public QualityGroupTypeEnum getGroupType()
    {
        return this.mGroupType;
    }

    /**
     * <p>set the group name</p>
     * @param name group name
     * 
     */
    public void setGroupName(String name)
    {
        this.mName = name;
    }
    
    /**
     * <p>get the group name</p>
     * @return group name
     * 
     */
    public String getGroupName()
    {
        return this.mName;
    }
    
    /**
     * <p>set current select value name</p>
     * @param name current select value name
     * 
     */
    public void setValueName(String name)
    {
        this.mValueName = name;
    }
    
    /**
     * <p>get current select value name</p>
     * @return current select value name
     * 
     */
    public String getValueName()
    {
        return this.mValueName;
    }
    
    /**
     * <p>set the group select index</p>
     * @param index the group select index
     * 
     */
    public void setSelectedIndex(int index)
    {
        // The index is not checked against the child list size and is not synced with the
        // children's selected flags.
        this.mSelectedIndex = index;
    }
    
    /**
     * <p>get the group select index</p>
     * @return group select index
     * 
     */
    public int getSelectedIndex()
    {
        return this.mSelectedIndex;
    }
    
    /**
     * <p>get the quality child info list</p>
     * @return quality child info list
     * 
     */
    public ArrayList<QualityChildInfo> getChild()
    {
        // Returns the stored list itself, so callers that modify it change this group's children
        // directly.
        return this.mChildList;
    }
    
    /**
     * <p>
     * <p> The quality types.
     * 
     */
    public enum QualityGroupTypeEnum {
        /** <p>
         *  the stream type
         *  <p>*/
        STREAM,
        /** <p>
         *  the resolution type
         *  <p>*/
        RESOLUTION,
        /** <p>
         *  the framerate type
         *  <p>*/
        FRAMERATE,        
        /** <p>
         *  the bitrate type
         *  <p>*/
        BITRATE
    }
}
