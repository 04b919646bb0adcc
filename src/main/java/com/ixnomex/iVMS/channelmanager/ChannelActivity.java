/*
 * Lets the user pick channels for live view from one expandable list whose groups are saved
 * favorites first, then devices, with each channel as a child row. Each selection is held as a
 * flag on the child objects. bindChildClick copies a flag to every copy of the same channel, and
 * refreshSelectedList rebuilds the shared global selected list from the device groups. A copy of
 * the selection taken on entry is restored when the user backs out; the start button finishes with
 * RESULT_OK instead. Long presses delete devices or favorites, a name dialog saves the selected
 * device channels as a new favorite, and two guide overlays are shown until the user dismisses
 * them once, tracked in shared preferences.
 */
package com.ixnomex.iVMS.channelmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.BaseActivity;
import com.ixnomex.iVMS.component.CheckBoxImageView;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.devicemanager.BuildDeviceDialog;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.devicemanager.OnDeleteDeviceListener;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.info.InfoManager;
import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelActivity extends BaseActivity implements OnListItemCheckBoxClickListener{

	public static String TAG = "ChannelActivity";
	private ExpandableListView mListView;
	/**
	 * Index of the only expanded group, or -1 when none is expanded; the group click handler keeps
	 * at most one group open.
	 */
	private int mExpandedGroupPosition = -1;
	private ChannelExpandableListAdapter mAdapter = null;
	/**
	 * Adapter's backing list: favorites fill indices 0 to favoriteCount-1 and devices follow, an
	 * order doFavorite depends on when it inserts a new favorite at mFavoriteListData.size().
	 */
	private List<ShowGroupInfo> mListData = new ArrayList<ShowGroupInfo>();
	private FavoriteManager mFavoriteManager;
	private DeviceManager mDeviceManager;
	private SelectedChannelManager mSelectedChannelManager;
	private Button mStartButton;
	/**
	 * Dialog ids for showDialog; onCreateDialog builds a dialog only for FAVORITE_INPUTNAME.
	 */
	private static final int FAVORITE_INPUTNAME = 0;
	private static final int DELETE_DEVICE = 1;
	private static final int DELETE_FAVORITE = 2;
	private ShowFavoriteInfo mDeleteShowFavorite;
	private OnDeleteDeviceListener deleteDeviceListener;
	/**
	 * Holds the same group objects as the device part of mListData; counting and
	 * refreshSelectedList walk only this list, so a favorite child counts only through its
	 * mirrored device child.
	 */
	private ArrayList<ShowDeviceInfo> mDeviceListData = new ArrayList<ShowDeviceInfo>(); 
	private ArrayList<ShowFavoriteInfo> mFavoriteListData = new ArrayList<ShowFavoriteInfo>();
	/**
	 * The global selected list object itself, not a copy; refreshSelectedList clears and refills
	 * it in place.
	 */
	private ArrayList<SelectedItemInfo> mSelectedList;
	/**
	 * Deep copy of the selection as it was on entry, put back as the global list on back or
	 * cancel.
	 */
	private ArrayList<SelectedItemInfo> mLastSelectedList = new ArrayList<SelectedItemInfo>();
	private RelativeLayout mGuideCheckChannelLayout;
	private View.OnClickListener mGuideCheckListener;
	/**
	 * Loaded from the "check_channel" preference each time the overlay is about to be shown.
	 */
	private boolean mIsFirstCheckChannel = true;
	private LinearLayout mGuideCheckButtonTop;
	private ImageView mGuideCheckButtonLeft;
	private ImageView mGuideCheckButtonRight;
	private FrameLayout mGuideCheckButtonBottom;
	private boolean mIsFirstStartLive = true;
	private RelativeLayout mGuideStartLiveFrame;
	private RelativeLayout mGuideStartLiveButtonTop;
	private ImageView mGuideStartLiveButtonLeft;
	private ImageView mGuideStartLiveButtonRight;
	private View.OnClickListener mGuideStartLiveListener;
	private ImageView mGuideWordCheck;
	private ImageView mGuideWordStart;
	/**
	 * Shared by the name validation errors; its message is replaced before each show and its OK
	 * button reopens the name dialog.
	 */
	private AlertDialog mErrorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_activity);
		super.setToolbarVisible(false);

		super.setUnderBarVisible(true);
		super.getLeftButton().setVisibility(View.GONE);

		mFavoriteManager = GlobalAppManager.getInstance().getFavoriteManager();
		mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
		mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();
		// Must run before any selection change so the snapshot holds the state on entry.
		mSelectedList = GlobalAppManager.getInstance().getSelectedList();
		saveSelectedInfo();
		// findViews creates mAdapter before initListData calls notifyDataSetChanged, and finds the
		// views that setListener then wires, so this order is required.
		findViews();
		initListData();
		setListener();
		upDateStartButton();
		// The check guide is shown only when there is at least one favorite or device to check.
		if(mListData.size() > 0){			
			showGuideCheckChannel();
		}
		createErrorDialog();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including after the finish() calls from back, cancel and start.
		mSelectedChannelManager.reCreateAllSelected(true);
	}

	private void findViews() {
		findViewById(R.id.base_content).setBackgroundResource(R.drawable.list_view_bg);
		setTitle(R.string.channel_title);
		getRightButton().setBackgroundResource(R.drawable.channel_backbutton_selector);
		getRightButton().setText(R.string.live_back);

		getUnderBarRightButton().setBackgroundResource(R.drawable.underbar_favoritebutton_selector);
		getUnderBarRightButton().setText(R.string.favorite_add);
		mAdapter = new ChannelExpandableListAdapter(this,mListData);
		mAdapter.setOnListItemCheckBoxClickListener(this);
		mListView = (ExpandableListView)findViewById(R.id.channel_expandablelistview);
		mListView.setAdapter(mAdapter);

		mStartButton = super.getUnderBarCenterButton();
		
		mGuideCheckChannelLayout = (RelativeLayout) findViewById(R.id.guide_channel_frame);
		mGuideCheckButtonTop = (LinearLayout) findViewById(R.id.guide_channel_select_channel_button_top);
		mGuideCheckButtonLeft = (ImageView) findViewById(R.id.guide_channel_select_channel_button_left);
		mGuideCheckButtonRight = (ImageView) findViewById(R.id.guide_channel_select_channel_button_right);
		mGuideCheckButtonBottom = (FrameLayout) findViewById(R.id.guide_channel_select_channel_button_bottom);

		mGuideWordCheck = (ImageView) findViewById(R.id.guide_channel_word_check);

		mGuideStartLiveFrame = (RelativeLayout) findViewById(R.id.guide_start_live_frame);
		mGuideStartLiveButtonTop = (RelativeLayout) findViewById(R.id.guide_start_live_button_top);
		mGuideStartLiveButtonLeft = (ImageView) findViewById(R.id.guide_start_live_button_left);
		mGuideStartLiveButtonRight = (ImageView) findViewById(R.id.guide_start_live_button_right);
		mGuideWordStart = (ImageView) findViewById(R.id.guide_start_live_word_start);

		// Only a "zh" language code picks the Chinese guide images and margin; every other
		// language gets the English ones.
		String str = Locale.getDefault().getLanguage();
		if("zh".equals(str)){
			mGuideWordCheck.setBackgroundResource(R.drawable.guide2_1);	
			mGuideWordStart.setBackgroundResource(R.drawable.guide2_2);
		}else{
			mGuideWordCheck.setBackgroundResource(R.drawable.en_guide2_1);
			mGuideWordStart.setBackgroundResource(R.drawable.en_guide2_2);			
		}
		
		int topMargin = (int)getResources().getDimension(R.dimen.guide_check_channel_topmargin_zh);
		if(!"zh".equals(str)){
			topMargin = (int)getResources().getDimension(R.dimen.guide_check_channel_topmargin_en);
		}
		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams)mGuideWordCheck.getLayoutParams();
		// A negative top margin pulls the guide word image up by the chosen dimension; the params
		// object is changed in place.
		p1.topMargin = -topMargin;
	}

	/**
	 * Rebuilds all three lists with fresh display objects, favorites before devices, each child's
	 * flag taken from mSelectedList; clearing first keeps repeated calls after a rename or delete
	 * from adding groups twice.
	 */
	private void initListData() {
		mListData.clear();
		mDeviceListData.clear();
		mFavoriteListData.clear();
		ArrayList<FavoriteInfo> favoriteList = GlobalAppManager.getInstance().getFavoriteManager().getFavoriteList(); 
		for(FavoriteInfo favorite:favoriteList){
			ShowFavoriteInfo group = createShowFavoriteData(favorite);
			mListData.add(group);
			mFavoriteListData.add(group);
		}
		
		for(DeviceInfo device:GlobalAppManager.getInstance().getDeviceList()){
			ShowDeviceInfo group = createShowDeviceData(device);
			mListData.add(group);
			mDeviceListData.add(group);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		boolean result = true;
		// Back puts the entry snapshot back as the global selection and reports RESULT_CANCELED;
		// other keys go to the base class.
		if(KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()){
			GlobalAppManager.getInstance().setSelectedList(mLastSelectedList);
			setResult(RESULT_CANCELED);
			finish();
		}else{
			result =  super.onKeyUp(keyCode, event);
		}
		return result;
	}
	private void setListener() {
		super.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same cancel path as the back key.
				GlobalAppManager.getInstance().setSelectedList(mLastSelectedList);
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		super.getUnderBarRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<FavoriteInfo> favoriteList = GlobalAppManager.getInstance().getFavoriteManager().getFavoriteList();
				// Checks run in order: the favorite count limit, then an empty selection, and only
				// then the name dialog opens.
				if(favoriteList.size() >= FinalInfo.MAX_FAVORITE_COUNT){
					String str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NUM_FULL);
					CustomToast.makeText(ChannelActivity.this, str, Toast.LENGTH_SHORT).show();
				}else if(GlobalAppManager.getInstance().getSelectedList().size() == 0){
					CustomToast.makeText(ChannelActivity.this, R.string.channel_no_selected, Toast.LENGTH_SHORT).show();
				}else{
					showDialog(FAVORITE_INPUTNAME);
				}
			}
		});
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A device with exactly one channel toggles that channel on a group tap instead of
				// expanding; the checkbox type is set from the group's current state so
				// onCheckBoxClick receives it as the old status.
				if(mListData.get(groupPosition).getChildSize() == 1 && mListData.get(groupPosition) instanceof ShowDeviceInfo){
					ShowGroupInfo groupData = mListData.get(groupPosition);
					CheckBoxImageView checkboxImage = (CheckBoxImageView)parent.findViewById(R.id.channel_listitem_state_imageview);
					if(groupData.isAllSelected()){
						checkboxImage.setCheckBoxType(CheckBoxImageView.ALL);
					}else if (groupData.isHaveChannelSelected()) {
						checkboxImage.setCheckBoxType(CheckBoxImageView.SOME);
					}else{
						checkboxImage.setCheckBoxType(CheckBoxImageView.NO);
					}
					ChannelActivity.this.onCheckBoxClick(true, groupPosition, checkboxImage.getCheckBoxType());
				}
				else if(-1 == mExpandedGroupPosition){
					mListView.expandGroup(groupPosition);
					mListView.setSelectedGroup(groupPosition);
					mExpandedGroupPosition = groupPosition;
				}else if(groupPosition == mExpandedGroupPosition){
					mListView.collapseGroup(mExpandedGroupPosition);
					mExpandedGroupPosition = -1;
				}else{
					mListView.collapseGroup(mExpandedGroupPosition);
					mListView.expandGroup(groupPosition);
					mListView.setSelectedGroup(groupPosition);
					mExpandedGroupPosition = groupPosition;
				}
				// Returning true consumes the click so the list does not also toggle the group
				// itself.
				return true;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				ShowChildInfo child = mListData.get(groupPosition).getChild().get(childPosition);
				// The limit blocks only selecting a new channel; deselecting a selected one is
				// always allowed.
				if(calChannelCount() >= FinalInfo.MAX_SELECTED_COUNT && !child.isItemSelected()){
					String str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_SELECTED_MAX);
					CustomToast.makeText(ChannelActivity.this, str, Toast.LENGTH_SHORT).show();
				}else{
					// With isGroupCheckClick false, onCheckBoxClick only swaps the guide overlays;
					// the status argument is not used on that path.
					if(child.isItemSelected()){
						ChannelActivity.this.onCheckBoxClick(false, groupPosition, CheckBoxImageView.ALL);
					} else{
						ChannelActivity.this.onCheckBoxClick(false, groupPosition, CheckBoxImageView.NO);
					}
					// Toggle, mirror to copies, rebuild the global list, then refresh the label
					// and the rows; the mirror must come before the rebuild so device copies of a
					// favorite child are counted.
					child.setItemSelected(!child.isItemSelected());
					bindChildClick(child);
					refreshSelectedList();
					upDateStartButton();			
					mAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean ret = false;
				// The adapter tags each row view with its type and data; rows of any other type
				// fall to default and the long press is not consumed.
				switch((ChannelExpandableListAdapter.ITEM_ENUM)view.getTag(R.id.channel_type_key)){
				case DEVICE:
					showDeleteDeviceDialog((ShowDeviceInfo)view.getTag(R.id.channel_item_data_key));
					ret = true;
					break;
				case FAVORITE:
					showDeleteFavoriteDialog((ShowFavoriteInfo)view.getTag(R.id.channel_item_data_key));
					ret = true;
					break;
				default:
					break;
				}
				return ret;
			}
		});
		super.getUnderBarCenterButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(GlobalAppManager.getInstance().getSelectedList().size() == 0){
					CustomToast.makeText(ChannelActivity.this, R.string.channel_no_selected, Toast.LENGTH_SHORT).show();
				}else{
					//show preview
					hideGuideStartLiveFrame();
					ChannelActivity.this.setResult(RESULT_OK);
					ChannelActivity.this.finish();
				}
			}
		});
		// Receives the id of the device the delete dialog confirmed.
		deleteDeviceListener = new OnDeleteDeviceListener() {
			@Override
			public void onDevice(long deviceID) {
				deletedDevice(deviceID);
			}
		};
		// A rename callback is handled by posting initListData through a main-looper Handler, so
		// the rebuild and notifyDataSetChanged run on the UI thread whatever thread calls it.
		for(final DeviceInfo d:GlobalAppManager.getInstance().getDeviceList()){
			d.setOnUpdateChannelNameListener(new DeviceInfo.OnUpdateChannelNameListener() {
				@Override
				public void onUpdateChannelName() {
					Handler h = new Handler(ChannelActivity.this.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							initListData();
						}
					});
				}
			});
		}

		// Any of the four buttons around the check guide dismisses it for good.
		mGuideCheckListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideGuideCheckChannel();

			}

		};

		mGuideCheckButtonTop.setOnClickListener(mGuideCheckListener);
		mGuideCheckButtonLeft.setOnClickListener(mGuideCheckListener);
		mGuideCheckButtonRight.setOnClickListener(mGuideCheckListener);
		mGuideCheckButtonBottom.setOnClickListener(mGuideCheckListener);

		// The three buttons around the start guide dismiss it for good.
		mGuideStartLiveListener = new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				hideGuideStartLiveFrame();
			}

		};
		mGuideStartLiveButtonTop.setOnClickListener(mGuideStartLiveListener);
		mGuideStartLiveButtonLeft.setOnClickListener(mGuideStartLiveListener);
		mGuideStartLiveButtonRight.setOnClickListener(mGuideStartLiveListener);
	}
	/**
	 * Label is the start text followed by the global selection count in brackets, e.g. three
	 * selected channels give "...(3)".
	 */
	public void upDateStartButton() {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(getResources().getString(
				R.string.channel_start_live));
		buffer.append("(");
		buffer.append(GlobalAppManager.getInstance().getSelectedList().size());
		buffer.append(")");
		mStartButton.setText(buffer.toString());
	}
	/**
	 * Each item is copied into a new SelectedItemInfo through cloneValue, so later in-place
	 * changes to mSelectedList leave the snapshot as it was.
	 */
	private void saveSelectedInfo(){
		mLastSelectedList.clear();
		for(SelectedItemInfo selected:mSelectedList){
			SelectedItemInfo info = new SelectedItemInfo();
			selected.cloneValue(info);
			mLastSelectedList.add(info);
		}
	}
	private void showDeleteFavoriteDialog(ShowFavoriteInfo favorite){
		// Keeps the favorite the confirmation dialog was built for.
		mDeleteShowFavorite = favorite;
		buildDeleteFavoriteDialog(ChannelActivity.this,mDeleteShowFavorite).show();
	}
	private void showDeleteDeviceDialog(ShowDeviceInfo device){
		BuildDeviceDialog.buildDeleteDeviceDialog(deleteDeviceListener, ChannelActivity.this,
				device.getName(), device.getDeviceID()).show();
	}
	/**
	 * One channel can appear under its device and under several favorites; every other child with
	 * the same device id, channel type and number gets the source's flag, and the identity check
	 * skips the source itself.
	 */
	private void bindChildClick(ShowChildInfo curChild){
		for(ShowGroupInfo group:mListData){
			for(ShowChildInfo child:group.getChild()){
				if(child != curChild){
					if(child.getDeviceID() == curChild.getDeviceID() && child.getChannelType() == curChild.getChannelType()
							&& child.getChannelNo() == curChild.getChannelNo()){
						child.setItemSelected(curChild.isItemSelected());
					}
				}
			}
		}
	}
	/**
	 * Managed dialogs are built once and cached by the activity, so the same EditText comes back
	 * on each show, which is why both buttons clear it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case FAVORITE_INPUTNAME:
			dialog = buildFavoriteDialog(this);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private Dialog buildFavoriteDialog(Context context) {
			LayoutInflater factory = LayoutInflater.from(context);
			View entryview = factory.inflate(R.layout.channel_favorite_inputedit, null);
			final EditText favoriteName = (EditText) entryview.findViewById(R.id.channel_favorite_nameedit);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.channel_favorite_name);
			builder.setView(entryview);
			builder.setPositiveButton(R.string.ok, new OnPositiveClickListener(favoriteName));
			builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						favoriteName.setText("");
					}
				});
			return builder.create();
	}
	/**
	 * Positive button order: a blank or whitespace-only name shows the error dialog; an existing
	 * name shows it too; a name with no selected device channel only toasts; otherwise the
	 * favorite is saved and the field cleared.
	 */
	private class OnPositiveClickListener implements DialogInterface.OnClickListener{
		private EditText mFavoriteEditText;
		public OnPositiveClickListener(EditText edit){
			mFavoriteEditText = edit;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String str;
			if(mFavoriteEditText.getText() == null || "".equals(mFavoriteEditText.getText().toString().trim())){
				str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_NULL);
				mErrorDialog.setMessage(str);
				mErrorDialog.show();
			}else if(!mFavoriteManager.favoriteExist(mFavoriteEditText.getText().toString())){
				boolean isHaveSelected = false;
				for(ShowDeviceInfo showDevice:mDeviceListData){//judge has selected channel 
					for(ShowChildInfo child:showDevice.getChild()){
						if(child.isItemSelected()){
							isHaveSelected = true;
							// The break leaves only the inner loop; the outer loop keeps going but
							// the flag is already true.
							break;
						}
					}
				}
				if(!isHaveSelected){
					str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_FAVORITE_NO_SELECTED_CHANNEL);
					CustomToast.makeText(ChannelActivity.this, str, Toast.LENGTH_SHORT).show();
					return;
				}
				doFavorite(mFavoriteEditText.getText().toString(),mDeviceListData);
				mFavoriteEditText.setText("");
			}else{
				str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_EXIST);
				mErrorDialog.setMessage(str);
				mErrorDialog.show();
			}
		}
	}
	
	
	private Dialog buildDeleteFavoriteDialog(Context context ,final ShowFavoriteInfo favorite) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.hint);
		// Message reads as the delete text, ": ", the favorite name and "?".
		builder.setMessage(new StringBuilder(context.getResources().getString(
				R.string.delete_favorite)).append(": ").append(
				favorite.getName()).append("?").toString());
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteFavorite(favorite);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}
	/**
	 * Removes the favorite from the manager and from both display lists; all groups are then
	 * collapsed and the expanded index reset, since later groups shift down one position.
	 */
	private void deleteFavorite(ShowFavoriteInfo favorite){
		mFavoriteManager.removeFavorite(favorite.getFavoriteID());
		mListData.remove(favorite);
		mFavoriteListData.remove(favorite);
		mAdapter.notifyDataSetChanged();
		for(int i = 0;i < mListData.size();i++){
			mListView.collapseGroup(i);
		}
		mExpandedGroupPosition = -1;
	}
	/**
	 * The device is dropped from the manager, from the live selection and from the entry snapshot,
	 * so a later cancel cannot put back channels of a removed device; a playback item that belongs
	 * to it is cleared too.
	 */
	private void deletedDevice(long deviceID){
		mDeviceManager.removeDevice(deviceID);
		mSelectedChannelManager.deleteDevice(deviceID);
		mSelectedChannelManager.deleteDevice(deviceID, mLastSelectedList);
		SelectedItemInfo selected = GlobalAppManager.getInstance().getPlayBackSelectedItem();
		if(null != selected && selected.getDeviceID() == deviceID){
			GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
		}
		//refresh
		initListData();
		// initListData has already refreshed the adapter, so collapsing every group here matches
		// the new positions.
		for(int i = 0;i < mListData.size();i++){
			mListView.collapseGroup(i);
		}
		mExpandedGroupPosition = -1;
		upDateStartButton();
	}
	/**
	 * Builds a favorite with -1 ids from every selected device channel, in device then channel
	 * order, saves it, then shows it as the last favorite group.
	 */
	private void doFavorite(String name,ArrayList<ShowDeviceInfo> deviceList){
		//new data
		FavoriteInfo favorite = new FavoriteInfo(-1L, name);
		favorite.getFavoriteItemVector().clear();
		for(ShowDeviceInfo showDevice:deviceList){
			for(ShowChildInfo child:showDevice.getChild()){
				// Device groups hold ShowChannelInfo children, as built by createShowDeviceData,
				// so the cast holds for this list.
				ShowChannelInfo channel = (ShowChannelInfo)child;
				if(child.isItemSelected()){
					FavoriteItemInfo item = new FavoriteItemInfo(-1L,
									showDevice.getDeviceID(), channel.getChannelType(), channel.getChannelNo(), showDevice.getName(), channel.getName());
					favorite.addFavoriteItem(item);
				}
			}
		}
		//add new favorite
		mFavoriteManager.addFavorite(favorite);
		
		//show new favorite
		ShowFavoriteInfo group = createShowFavoriteData(favorite);
		// Inserting at the favorite count places the group after the existing favorites and before
		// the first device; e.g. with 2 favorites and 3 devices it lands at index 2.
		mListData.add(mFavoriteListData.size(), group);
		mFavoriteListData.add(group);
		
		//expand the new favorite, collapse the others
		mAdapter.notifyDataSetChanged();
		// notifyDataSetChanged has run first so the list knows the new group; index
		// mFavoriteListData.size()-1 is the new group, which is expanded while every other group
		// is collapsed.
		for(int i = 0; i < mListData.size(); i++){
			if(i == (mFavoriteListData.size()-1)){
				mListView.expandGroup(i);
				mExpandedGroupPosition = i;
			}else{				
				mListView.collapseGroup(i);
			}
		}
	}
	/**
	 * Each saved item becomes a child whose flag is set when the same device, type and number is
	 * in mSelectedList.
	 */
	private ShowFavoriteInfo createShowFavoriteData(FavoriteInfo favorite){
		//new data
		ArrayList<ShowChildInfo> channelList = new ArrayList<ShowChildInfo>();
		for(FavoriteItemInfo favoriteitem:favorite.getFavoriteItemVector()){
			ShowFavoriteItemInfo child = new ShowFavoriteItemInfo(favoriteitem.getFavoriteID(),favoriteitem.getDeviceID(),favoriteitem.getChannelType(),
					favoriteitem.getChannelNo(),favoriteitem.getDeviceName(),favoriteitem.getChannelName());
			child.setItemSelected(checkChannelSelected(child));
			channelList.add(child);
		}
		
		return new ShowFavoriteInfo(favorite.getID(),favorite.getName(),channelList, FinalInfo.GROUPTYPE.FAVORITE);
	}
	/**
	 * Child names come from ChannelInfo.getChannelName using the type, the stored name and its
	 * updated flag; the device's online state goes into the group.
	 */
	private ShowDeviceInfo createShowDeviceData(DeviceInfo device){
		ArrayList<ShowChildInfo> channelList = new ArrayList<ShowChildInfo>();
		for(ChannelInfo channel:device.getChannelList()){
			ShowChannelInfo child = new ShowChannelInfo(device.getID(),channel.getChannelType(),channel.getChannelNo(),
					ChannelInfo.getChannelName(channel.getChannelType(), channel.getName(), channel.isNameUpdated()));
			child.setItemSelected(checkChannelSelected(child));
			channelList.add(child);
		}
		return new ShowDeviceInfo(device.getID(),device.getName(),channelList,FinalInfo.GROUPTYPE.DEVICE,device.isOnLine());
	}
	/**
	 * Only device children are read, in list order, so a channel also present in a favorite is
	 * added once.
	 */
	private void refreshSelectedList(){
		mSelectedList.clear();
		for(ShowDeviceInfo device:mDeviceListData){
			for(ShowChildInfo channel:device.getChild()){
				if(channel.isItemSelected()){
					SelectedItemInfo selectedInfo = new SelectedItemInfo(channel.getDeviceID(),channel.getChannelType(),channel.getChannelNo());
					mSelectedList.add(selectedInfo);
				}
			}
		}
	}
	/**
	 * Matches on device id, channel type and number; the scan does not stop at a match, and an
	 * empty selection gives false.
	 */
	private boolean checkChannelSelected(ShowChildInfo child){
		boolean isSelected = false;
		
		for(SelectedItemInfo selected:mSelectedList){
			if(child.getDeviceID() == selected.getDeviceID() && child.getChannelType() == selected.getChannelType()
			  && child.getChannelNo() == selected.getChannelNo()){
				isSelected = true;
			}
		}
		return isSelected;
	}

	@Override
	public void onCheckBoxClick(boolean isGroupCheckClick,int groupPosition ,int oldStatus) {
		// Group path only: a group with nothing selected is refused outright when 32 channels are
		// already selected.
		if(isGroupCheckClick){
			ShowGroupInfo group = mListData.get(groupPosition);
			String str;
			int selectedCount = ChannelActivity.this.calChannelCount();
			if(!group.isHaveChannelSelected() && selectedCount >= 32){
				str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_SELECTED_MAX);
				CustomToast.makeText(ChannelActivity.this, str, Toast.LENGTH_SHORT).show();
				return;
			}
			// When the group's children would push the total past MAX_SELECTED_COUNT, a toast is
			// shown but the click goes on, and the click methods then select only as many as fit.
			if(!group.isHaveChannelSelected() && group.getChildSize()+selectedCount > FinalInfo.MAX_SELECTED_COUNT){	
				str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_SELECTED_MAX);
				CustomToast.makeText(ChannelActivity.this, str, Toast.LENGTH_SHORT).show();
			}
			if(group instanceof ShowFavoriteInfo){
				ShowFavoriteInfo favorite = (ShowFavoriteInfo)group;
				clickFavorite(favorite,oldStatus);
			}else if(group instanceof ShowDeviceInfo){
				ShowDeviceInfo device = (ShowDeviceInfo)group;
				clickDevice(device,oldStatus);
			}
		}
		// Runs for group and child clicks alike: the check guide is replaced by the start guide.
		this.hideGuideCheckChannel();
		this.showGuideStartLiveFrame();
	}
	private void clickFavorite(ShowFavoriteInfo favorite,int oldStatus){
		// ALL and SOME both mean deselect every selected child with its mirrors; NO selects from
		// the first child on.
		switch(oldStatus){
		case CheckBoxImageView.ALL:
		case CheckBoxImageView.SOME:
			for(ShowChildInfo child:favorite.getChild()){
				if(child.isItemSelected()){
					child.setItemSelected(false);
					bindChildClick(child);
				}
			}
			refreshSelectedList();
			upDateStartButton();
			mAdapter.notifyDataSetChanged();
			break;
		case CheckBoxImageView.NO:
			// Example: if the limit were 16 with 10 channels selected, a 9-item favorite gets its
			// first 6 items selected; when nothing is free the loop does not run.
			int maxAviableCount = FinalInfo.MAX_SELECTED_COUNT - ChannelActivity.this.calChannelCount(); 
			int selectedCount = maxAviableCount > favorite.getChildSize() ? favorite.getChildSize():maxAviableCount;
			for(int i = 0; i < selectedCount;i++){
				ShowChildInfo child =favorite.getChild().get(i);
				child.setItemSelected(true);
				bindChildClick(child);
			}
			refreshSelectedList();
			upDateStartButton();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	private void clickDevice(ShowDeviceInfo device,int oldStatus){
		switch(oldStatus){		
		case CheckBoxImageView.ALL:
		case CheckBoxImageView.SOME:
			for(ShowChildInfo child:device.getChild()){
				if(child.isItemSelected()){
					child.setItemSelected(false);
					bindChildClick(child);
				}
			}
			refreshSelectedList();
			upDateStartButton();
			mAdapter.notifyDataSetChanged();
			break;
		case CheckBoxImageView.NO:
			// Counts selections on other devices only; e.g. if the limit were 16 with 12 selected
			// elsewhere, a 4-channel device gets all 4 selected and an 8-channel one its first 4.
			int maxAviableCount = FinalInfo.MAX_SELECTED_COUNT - ChannelActivity.this.calChannelCountExcept(device); 
			int selectedCount = maxAviableCount > device.getChildSize() ? device.getChildSize():maxAviableCount;
			for(int i = 0; i < selectedCount;i++){
				ShowChildInfo child =device.getChild().get(i);
				child.setItemSelected(true);
				bindChildClick(child);
			}
			refreshSelectedList();
			upDateStartButton();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	/**
	 * Counts selected device children whose device id differs from the given device's.
	 */
	private int calChannelCountExcept(ShowDeviceInfo except){
		int count = 0;
		for(ShowGroupInfo group:mDeviceListData){
			for(ShowChildInfo child:group.getChild()){
				if(child.getDeviceID() != except.getDeviceID()){
					if(child.isItemSelected()){
						count++;
					}
				}
			}
		}
		return count;
	}
	/**
	 * Counts across device groups only, so a channel selected under a device and a favorite is
	 * counted once.
	 */
	private int calChannelCount(){
		int count = 0;
		for(ShowGroupInfo group:mDeviceListData){
			for(ShowChildInfo child:group.getChild()){
				if(child.isItemSelected()){
					count++;
				}
			}
		}
		return count;
	}

	private void showGuideCheckChannel(){
		// The preference defaults to true, so the overlay shows until hideGuideCheckChannel has
		// saved false.
		mIsFirstCheckChannel = getSharedPreferences("system_config", Context.MODE_PRIVATE).getBoolean("check_channel",true);
		if(mIsFirstCheckChannel){
			mGuideCheckChannelLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideGuideCheckChannel(){
		// Does nothing unless the overlay was shown for the first time; commit writes the
		// preference synchronously before the overlay is hidden.
		if(mIsFirstCheckChannel){
			SharedPreferences preference = getSharedPreferences("system_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("check_channel", false);
			editor.commit();			
			mGuideCheckChannelLayout.setVisibility(View.INVISIBLE);
			mIsFirstCheckChannel = false;
		}
	}

	private void showGuideStartLiveFrame(){

		// Reads the "start_live" flag, defaulting to true, the same way as the check guide.
		mIsFirstStartLive = getSharedPreferences("system_config", Context.MODE_PRIVATE).getBoolean("start_live",true);
		if(mIsFirstStartLive){
			mGuideStartLiveFrame.setVisibility(View.VISIBLE);
		}
	}

	private void hideGuideStartLiveFrame(){
		// Saves false and hides the frame only once; later calls, such as from the start button,
		// do nothing.
		if(mIsFirstStartLive){
			SharedPreferences preference = getSharedPreferences("system_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("start_live", false);
			editor.commit();			
			mIsFirstStartLive = false;
			mGuideStartLiveFrame.setVisibility(View.INVISIBLE);
		}
	}
	
	private void createErrorDialog(){
		// The initial message is the bookmark-full text; OnPositiveClickListener sets its own
		// message before each show.
		String str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NUM_FULL);
		AlertDialog.Builder builder = new AlertDialog.Builder(ChannelActivity.this);
		builder.setTitle(R.string.hint);
		builder.setMessage(str);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK reopens the favorite name dialog so the user can enter another name.
				ChannelActivity.this.showDialog(FAVORITE_INPUTNAME);
			}
		});
		mErrorDialog = builder.create();
		
	}
}
