/*
 * Inflates the pageitem_layout resource into this FrameLayout from each of its three constructors,
 * so the frame arrives already filled whether it is created in code or from XML.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixnomex.iVMS.R;

public class PageItemLayout extends FrameLayout
{
    private Context mContext;
    
    public PageItemLayout(Context context)
    {
        super(context);
        mContext = context;
        buildSubComponent();
    }
    
    public PageItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        buildSubComponent();
    }
    
    public PageItemLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        buildSubComponent();
    }
    
    private void buildSubComponent()
    {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater)getContext().getSystemService(infService);
        // Passing true attaches the inflated views directly as children of this frame.
        li.inflate(R.layout.pageitem_layout, this, true);
    }
}
