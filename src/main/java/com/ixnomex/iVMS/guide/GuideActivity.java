/*
 * Shows a four-page swipeable guide and then either closes or opens the live-view screen. A
 * ViewPager gets its pages from PageAdapter, which builds one GuideFragment per position; each
 * fragment inflates the layout for its index and attaches the shared static click listener to that
 * page's "go to" view. setListener, called from onCreate, assigns that listener, and it must be
 * set before a fragment creates its view, otherwise the button gets a null listener. The click
 * either finishes the guide, when it was opened with the "new_feature" extra set to true, or
 * starts RealPlayActivity.
 */
package com.ixnomex.iVMS.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.PageIndicatorsView;
import com.ixnomex.iVMS.realplay.RealPlayActivity;

public class GuideActivity extends FragmentActivity{
	private ViewPager mViewPager;
	/**
	 * Must match the number of cases handled in GuideFragment.onCreateView (indices 0 to 3); a
	 * higher count would show extra copies of the first layout with no listener attached.
	 */
	private static final int PAGE_COUNT = 4;
	private PageAdapter mPageAdapter; 
	private PageIndicatorsView mPageIndicator; 
	/**
	 * Static so that the static nested GuideFragment, which has no reference to the activity, can
	 * reach the listener when it builds its view.
	 */
	public static View.OnClickListener clicklistner;
	/**
	 * Bundle key under which GuideFragment keeps its page index in its arguments.
	 */
	private static final String INDEX_KEY = "INDEX";

	/**
	 * True when the intent carried "new_feature" = true; it switches the button action from
	 * opening the main screen to simply closing the guide.
	 */
	private boolean mIsFromHelp = false;
	public static View mGoToView1;
	public static View mGoToView2;
	public static View mGoToView3;
	public static View mGoToView4;
    
    /**
     * One guide page, whose content is chosen only by the index stored in its arguments.
     */
    public static class GuideFragment extends Fragment {
    	private int mPageIndex;
    	/**
    	 * The index goes into the arguments bundle rather than a constructor field, because
    	 * Android keeps fragment arguments when it recreates a fragment.
    	 */
    	public static GuideFragment getInstance(int index) {
    		GuideFragment guide = new GuideFragment();
    		Bundle args = new Bundle();
    		args.putInt(INDEX_KEY, index);
    		guide.setArguments(args);
    		return guide;
    	}
    	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A fragment without arguments falls back to page 0.
			mPageIndex = getArguments() != null ? getArguments().getInt(INDEX_KEY) : 0;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
			View view;
			switch(mPageIndex){
			case 0:
				// Each case inflates its page layout, then looks up that page's button and wires
				// it to the shared listener; cases 1 to 3 follow the same pattern with their own
				// layout and view id.
				view = inflater.inflate(R.layout.guide_layout_1_en, container, false);
				mGoToView1 = view.findViewById(R.id.guide_goto1);
				mGoToView1.setOnClickListener(clicklistner);
				break;
			case 1:
				view = inflater.inflate(R.layout.guide_layout_2_en, container, false);
				mGoToView2 = view.findViewById(R.id.guide_goto2);
				mGoToView2.setOnClickListener(clicklistner);
				break;
			case 2:
				view = inflater.inflate(R.layout.guide_layout_3_en, container, false);
				mGoToView3 = view.findViewById(R.id.guide_goto3);
				mGoToView3.setOnClickListener(clicklistner);
				break;
			case 3:
				view = inflater.inflate(R.layout.guide_layout_4_en, container, false);
				mGoToView4 = view.findViewById(R.id.guide_goto4);
		        mGoToView4.setOnClickListener(clicklistner);
				break;
			default:
				// Any index outside 0 to 3 gets the first page's layout but no click listener.
				view = inflater.inflate(R.layout.guide_layout_1_en, container, false);
				break;
			}
			return view;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
		
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the no-title feature has to happen before setContentView, or the framework
		// throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);
		Intent intent = getIntent();
		if(null != intent){
			mIsFromHelp = intent.getBooleanExtra("new_feature", false);
		}
		// The support FragmentManager owns the page fragments; the adapter only asks it for them
		// by position.
		mPageAdapter = new PageAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPageAdapter);
		// The indicator is updated by onPageSelected in setListener, so it needs to be found
		// before setListener runs.
		mPageIndicator = (PageIndicatorsView) findViewById(R.id.page_indicator);
		setListener();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return GuideFragment.getInstance(position);
        }
        @Override
        public int getCount() {
            return PAGE_COUNT; 
        }
	} 

    private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the indicator dots in step with the page the user has swiped to; the index
				// is the same 0-based position that the adapter uses.
				mPageIndicator.setSelectIndex(arg0);
			}
		});
		
		clicklistner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsFromHelp){
					finish();
				}else{
					startMainActivity();
				}
			}
		};
	}
	
	private void startMainActivity(){
        Intent intent = new Intent();
        intent.setClass(this, RealPlayActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so pressing Back on the live-view
        // screen does not return here.
        finish();
    }
}
