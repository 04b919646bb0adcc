package com.ixnomex.iVMS.quality;

import com.ixnomex.iVMS.quality.QualityGroupInfo.QualityGroupTypeEnum;

/**
* The quality child information struct define.
*/
public class QualityChildInfo {
    
    /**
     * <p>
     * true: selected <br>
     * false: unselected. <br>
     * initial(default) was false <br>
     * <p>
     */
    private boolean mIsSelected = false;
    
    /**
     * <p>
     * value index. <br>
     * initial(default) was -1
     * <p>
     */
    private int mValueIndex = -1;
    
    /**
     * <p>
     * name string of the value
     * <p>
     */
    private String mValueName;
    
    private QualityGroupTypeEnum mGroupType;
    
    /**
     * Construtor
     */
    public QualityChildInfo(QualityGroupTypeEnum groupType, int valueIndex, String valueName) 
    {
        // The constructor always assigns the index, so the -1 default is replaced by the caller's
        // value. The selected flag is not set here and starts as false.
        mGroupType = groupType;
        mValueIndex = valueIndex;
        mValueName = valueName;
    }
    
    /**
     * <p>set the select state</p>
     * @param is true: select; false: not select
     * 
     */
    public void setSelected(boolean is)
    {
        // Only this child's flag changes. The owning group's selected index and value name are not
        // updated here.
        mIsSelected = is;
    }
    
    /**
     * <p>get the select state</p>
     * @return true: select; false: not select
     * 
     */
    public boolean isSelected()
    {
        return mIsSelected;
    }
    
    /**
     * <p>set the value index</p>
     * @param index value index
     * 
     */
    public void setValueIndex(int index)
    {
        mValueIndex = index;
    }
    
    /**
     * <p>get the value index</p>
     * @return value index
     * 
     */
    public int getValueIndex()
    {
        return mValueIndex;
    }
    
    /**
     * <p>set the value name</p>
     * @param name value name 
     * 
     */
    public void setValueName(String name)
    {
        mValueName = name;
    }
    
    /**
     * <p>get the value name</p>
     * @return value name
     * 
     */
    public String getValueName()
    {
        return mValueName;
    }
    
}
