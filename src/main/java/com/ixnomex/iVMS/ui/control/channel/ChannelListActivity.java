/*
 * Shows favorite, local-device and EZVIZ channel groups in one expandable list and runs in one of
 * two modes chosen from the launch intent. When a "selected_window_index" extra of 0 or more is
 * given, tapping a channel returns that single MemoryChannel with result code 444. Otherwise
 * channels are checked, up to 32, and the start button writes them to MemoryChannelStore and
 * finishes with result code 222. Checked state lives on each ChannelItem, ChannelSelectionHelper
 * keeps the other groups in step, and saveSelectedChannels re-collects it into selectedChannels.
 * onCreate must set selectMode and seed selectedChannels before initViews, because the adapter and
 * the initial checked state read them.
 */
package com.ixnomex.iVMS.ui.control.channel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.business.login.LoginTypes;
import com.ixnomex.iVMS.channelmanager.FavoriteInfo;
import com.ixnomex.iVMS.channelmanager.FavoriteItemInfo;
import com.ixnomex.iVMS.channelmanager.FavoriteManager;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.common.types.ChannelTypes.ChannelTag;
import com.ixnomex.iVMS.common.types.ChannelTypes.DeviceType;
import com.ixnomex.iVMS.component.CheckBoxImageView;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.data.ezviz.DeviceStore;
import com.ixnomex.iVMS.data.memory.MemoryChannelStore;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.entity.Device;
import com.ixnomex.iVMS.entity.DeviceBase;
import com.ixnomex.iVMS.entity.MemoryChannel;
import com.ixnomex.iVMS.entity.channel.ChannelEntity;
import com.ixnomex.iVMS.ui.component.ChannelExpandableListView;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;
import com.ixnomex.iVMS.ui.control.channel.favorite.FavoriteChannelItem;
import com.ixnomex.iVMS.ui.control.channel.favorite.FavoriteGroup;
import com.ixnomex.iVMS.ui.control.main.FragmentController;
import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;

public class ChannelListActivity extends BaseChannelActivity implements android.view.View.OnClickListener,
																		ChannelSelectionListener {

	/**
	 * Favorite groups in display order; the same objects also sit in allGroups, so loadGroups,
	 * saveFavorite and deleteFavorite update both lists together.
	 */
	private ArrayList<FavoriteGroup> favoriteGroups = new ArrayList<FavoriteGroup>();
	/**
	 * Set by showDeleteDialog to the favorite whose deletion is being confirmed.
	 */
	private FavoriteGroup pendingDeleteGroup;

	private ImageView favoriteAddImageView;

	private TextView startLiveviewView;

	/**
	 * Built once in multi-select mode by prepareFavoriteFullDialog and reused with a new message
	 * for an empty or already used favorite name.
	 */
	private ConfirmDialog errorDialog;

	/**
	 * Checked channels as MemoryChannel objects: seeded from MemoryChannelStore in onCreate,
	 * rebuilt by saveSelectedChannels, and read by isItemSelectable to give favorite items their
	 * initial checked state.
	 */
	private ArrayList<MemoryChannel> selectedChannels = new ArrayList<MemoryChannel>();

	/**
	 * Position in allGroups of the expanded group, or -1 when none is; the group click handler
	 * keeps at most one group expanded.
	 */
	private int expandedGroupIndex = -1;

	/**
	 * Window index from the launch intent; -1 means multi-select mode, any other value is copied
	 * into the MemoryChannel returned by startChannelPreview.
	 */
	private int selectedWindowIndex = -1;

	private RelativeLayout startLiveviewLayout;

	private View mainLayout;
	private View rightLayout;

	/**
	 * True in pick-one mode; it must be set before initViews because the adapter is constructed
	 * with it.
	 */
	private boolean selectMode = false;

	// ============ Favorite Group Builder ============

	private FavoriteGroup buildFavoriteGroup(FavoriteInfo favorite) {
		// Turns a stored favorite into a list group by resolving each saved entry against the live
		// device sources, so device name, channel name and domain come from the current device.
		// Unresolved entries are skipped, so a favorite of three channels whose device was removed
		// yields a group of two.
		ArrayList<ChannelItem> items = new ArrayList<ChannelItem>();

		for (FavoriteItemInfo channel : favorite.getChannels()) {
			// Resolve channel entity for both device types
			DeviceBase resolvedDevice = null;
			ChannelEntity resolvedChannel = null;

			// Type 0 entries are found in DeviceManager by device id, then by stream type and
			// channel number; type 1 entries are found in DeviceStore by serial and channel
			// number, and only while the login state is EZVIZ_LOGIN, so EZVIZ entries drop out of
			// favorites when not logged in.
			if (channel.getDeviceType() == 0) {
				// Local device
				resolvedDevice = DeviceManager.getInstance().getDevice(channel.getDeviceId());
				resolvedChannel = null == resolvedDevice ? null : ((DeviceInfo) resolvedDevice).getChannel(
						channel.getChannelType(), channel.getChannelNo());
			} else if (LoginTypes.LoginState.EZVIZ_LOGIN == LoginManager.getInstance().getLoginState()
					&& channel.getDeviceType() == 1) {
				// EZVIZ device, only while logged in to EZVIZ
				resolvedDevice = DeviceStore.getInstance().getDevice(channel.getSerial());
				resolvedChannel = null == resolvedDevice ? null : ((Device) resolvedDevice).findChannel(channel.getChannelNo());
			}

			// Skip channels whose device or channel cannot be resolved
			if (resolvedDevice == null || resolvedChannel == null) {
				continue;
			}

			FavoriteChannelItem item = new FavoriteChannelItem(
					channel.getDeviceType(),
					channel.getSerial(),
					channel.getId(),
					channel.getDeviceId(),
					channel.getChannelNo(),
					channel.getChannelType(),
					resolvedDevice.getDeviceName(),
					resolvedChannel.getName(),
					resolvedDevice.getDomain());
			// The initial checked state comes from isItemSelectable, which compares the item
			// against selectedChannels.
			item.setSelected(isItemSelectable(item));
			items.add(item);
		}

		// Only create group if at least one channel was resolved
		return items.size() > 0
				? new FavoriteGroup(favorite.getName(), favorite.getId(), items, DeviceType.FAVORITE) : null;
	}

	// ============ Favorite Save & Toggle ============

	private void saveFavorite(String name, ArrayList<ChannelGroup> groups) {
		// Collects every checked channel of the given groups into a new favorite, stores it in
		// FavoriteManager, then shows it as a group built from that same FavoriteInfo.
		FavoriteInfo favoriteInfo = new FavoriteInfo(name, -1L);
		favoriteInfo.getChannels().clear();

		for (ChannelGroup group : groups) {
			for (ChannelItem item : group.getChannels()) {
				if (item.isSelected()) {
					// Resolve device and channel for both device types
					DeviceBase resolvedDevice = null;
					ChannelEntity resolvedChannel = null;

					// Group type 0 resolves through DeviceManager and type 1 through DeviceStore;
					// the resolved device supplies the type, id and serial that buildFavoriteGroup
					// later uses to find the entry again.
					if (group.getGroupType() == 0) {
						// Local device
						resolvedDevice = DeviceManager.getInstance().getDevice(group.getDeviceId());
						resolvedChannel = ((DeviceInfo) resolvedDevice).getChannel(
								item.getStreamType(), item.getChannelNo());
					} else if (group.getGroupType() == 1) {
						// EZVIZ device
						resolvedDevice = DeviceStore.getInstance().getDevice(group.getSerial());
						resolvedChannel = ((Device) resolvedDevice).findChannel(item.getChannelNo());
					}

					FavoriteItemInfo channelInfo = new FavoriteItemInfo(-1L,
							resolvedDevice.getDeviceType(),
							resolvedDevice.getDeviceId(),
							resolvedDevice.getSerial(),
							item.getChannelNo(),
							item.getStreamType());
					favoriteInfo.addChannel(channelInfo);
				}
			}
		}

		FavoriteManager.getInstance().put(favoriteInfo);

		// The new group is inserted at index favoriteGroups.size(), right after the existing
		// favorites: with two favorites already shown it lands at position 2.
		FavoriteGroup favoriteGroup = buildFavoriteGroup(favoriteInfo);
		if (favoriteGroup != null) {
			allGroups.add(favoriteGroups.size(), favoriteGroup);
			favoriteGroups.add(favoriteGroup);
		}
		groupAdapter.notifyDataSetChanged();

		// Expands the group at favoriteGroups.size() - 1, which is the new favorite when one was
		// added, and collapses all others, recording the expanded position in expandedGroupIndex.
		for (int i = 0; i < allGroups.size(); i++) {
			if (i == favoriteGroups.size() - 1) {
				channelListView.expandGroup(i);
				expandedGroupIndex = i;
			} else {
				channelListView.collapseGroup(i);
			}
		}
	}

	/**
	 * Flips one channel in multi-select mode and returns whether that was allowed: unchecking
	 * always goes through, checking is refused with a toast once 32 channels are already checked.
	 */
	private boolean toggleChannel(int groupPos, int childPos) {
		ChannelItem item = allGroups.get(groupPos).getChannels().get(childPos);

		boolean allowed = false;
		if (countSelectedChannels() >= 32 && !item.isSelected()) {
			// The "16" in the string resource is replaced with "32" so the message matches the
			// limit enforced here.
			CustomToast.showToast(this,
					getResources().getString(R.string.kSelectTooManyChannels).replaceAll("16", "32"),
					Toast.LENGTH_SHORT);
		} else {
			allowed = true;

			// onGroupSelectionChanged returns at once when isGroupClick is false, so these two
			// calls change no selection.
			if (item.isSelected()) {
				onGroupSelectionChanged(false, groupPos, 0);
			} else {
				onGroupSelectionChanged(false, groupPos, 2);
			}

			// Toggle the item itself
			item.setSelected(!item.isSelected());

			ChannelSelectionHelper.updateGroupSelection(item, allGroups);

			// Rebuilds selectedChannels without writing the store; only the start-live-view button
			// persists the selection.
			saveSelectedChannels(false);
			updateStartButtonText();
			groupAdapter.notifyDataSetChanged();
		}
		return allowed;
	}

	// ============ Dialogs ============

	private ConfirmDialog buildDeleteDialog(final FavoriteGroup favorite) {
		// The positive button deletes the favorite captured by the listener; the negative button
		// only closes the dialog.
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setTitle(R.string.kPrompt);
		builder.setMessage(getResources().getString(R.string.kConformDelete) + "?");
		builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFavorite(favorite);
			}
		});
		builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}

	// ============ Selection & Preview ============

	private void startChannelPreview(int groupPos, int childPos) {
		// Looks up the tapped channel by child position in favorite, local and EZVIZ groups alike
		// and returns it tagged with the requested window index.
		BaseChannelGroup targetGroup = allGroups.get(groupPos);
		ChannelItem targetChannel = null;
		if (targetGroup.getDeviceType() == DeviceType.FAVORITE) {
			targetChannel = ((FavoriteGroup) targetGroup).getChannels().get(childPos);
		} else if (targetGroup.getDeviceType() == DeviceType.DEVICE_LOCAL
				|| targetGroup.getDeviceType() == DeviceType.DEVICE_EZVIZ) {
			targetChannel = allGroups.get(groupPos).getChannels().get(childPos);
		}
		MemoryChannel memoryChannel = new MemoryChannel(
				targetChannel.getType(), targetChannel.getName(), targetChannel.getSerial(),
				targetChannel.getChannelNo(), targetChannel.getStreamType(), selectedWindowIndex);
		memoryChannel.setDeviceId(targetChannel.getDeviceId());
		returnSelectedChannel(memoryChannel);
	}

	private void returnSelectedChannel(MemoryChannel channel) {
		Intent intent = new Intent();
		intent.putExtra("selected_channel", channel);
		// 444 is the result code for a single picked channel; the caller reads the MemoryChannel
		// under the "selected_channel" extra.
		setResult(444, intent);
		finish();
	}

	// ============ Favorite CRUD ============

	private void deleteFavorite(FavoriteGroup favorite) {
		// Removes the favorite from FavoriteManager, then from both in-memory lists. All groups
		// are collapsed and expandedGroupIndex is cleared because the positions after the removed
		// group shift down by one.
		FavoriteManager.getInstance().delete(favorite.getFavorite());
		allGroups.remove(favorite);
		favoriteGroups.remove(favorite);
		groupAdapter.notifyDataSetChanged();
		for (int i = 0; i < allGroups.size(); i++) {
			channelListView.collapseGroup(i);
		}
		expandedGroupIndex = -1;
	}

	// ============ Layout ============

	private void updateLayoutForOrientation() {
		// In landscape the panel is given a width equal to the screen height in pixels, the window
		// goes fullscreen and the shared mask view from FragmentController is shown; portrait
		// undoes all three.
		ViewGroup.LayoutParams mainLP = mainLayout.getLayoutParams();
		if (CustomApplication.getInstance().getStorageManager().isLandscape()) {
			mainLP.width = getResources().getDisplayMetrics().heightPixels;
			mainLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			FragmentController.maskView.setBackgroundColor(getResources().getColor(R.color.mask_bg));
			FragmentController.maskView.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.GONE);
		} else {
			mainLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mainLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titleBar.setVisibility(View.VISIBLE);
			FragmentController.maskView.setVisibility(View.GONE);
		}
		mainLayout.setLayoutParams(mainLP);

		// Pick-one mode hides the start bar. Multi-select mode appends a footer to the list and
		// wires the favorite and start buttons to onClick.
		if (selectMode) {
			centerTitle.setText(R.string.kSelectChannel);
			startLiveviewLayout = (RelativeLayout) findViewById(R.id.start_liveview_layout);
			startLiveviewLayout.setVisibility(View.GONE);
		} else {
			View footerView = LayoutInflater.from(this).inflate(R.layout.channel_list_booter_view, null, false);
			channelListView.addFooterView(footerView);
			findViewById(R.id.start_liveview_layout).setVisibility(View.VISIBLE); // hidden for the program's channel screens
			centerTitle.setText(R.string.kListChannel);
			favoriteAddImageView.setOnClickListener(this);
			startLiveviewView.setOnClickListener(this);
		}
	}

	// ============ Initialization ============

	private void initViews() {
		// Binds the views and builds the adapter over allGroups before loadGroups runs, because
		// loadGroups notifies the adapter.
		rightButton.setVisibility(View.INVISIBLE);

		channelListView = (ChannelExpandableListView) findViewById(R.id.channel_expandablelistview);
		favoriteAddImageView = (ImageView) findViewById(R.id.favorite_add_imageview);
		startLiveviewView = (TextView) findViewById(R.id.start_liveview);

		mainLayout = findViewById(R.id.main_layout);
		rightLayout = findViewById(R.id.right_layout);

		leftButton.setOnClickListener(this);

		groupAdapter = new ChannelAdapter(this, allGroups, selectMode);
		groupAdapter.setSelectionListener(this);
		channelListView.setAdapter(groupAdapter);

		loadGroups();

		if (!selectMode) {
			updateStartButtonText();
		}
	}

	private void bindListeners() {
		// Registers the base class's refresh callback and this activity's login listener; tapping
		// the right-hand area cancels like the back button.
		super.bindRefreshCallback();
		LoginManager.getInstance().addListener(loginListener);
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		channelListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// A ChannelGroup with exactly one channel acts as a single row: a tap checks or
				// picks that channel instead of expanding. Its checkbox is first set to ALL, SOME
				// or NO from the group's selection.
				if (allGroups.get(groupPosition).getChannelCount() == 1
						&& allGroups.get(groupPosition) instanceof ChannelGroup) {
					BaseChannelGroup group = allGroups.get(groupPosition);
					CheckBoxImageView selectImageView = (CheckBoxImageView) parent.findViewById(R.id.channel_listitem_state_imageview);
					if (group.isAllSelected()) {
						selectImageView.setCheckBoxType(CheckBoxImageView.ALL);
					} else if (group.isPartiallySelected()) {
						selectImageView.setCheckBoxType(CheckBoxImageView.SOME);
					} else {
						selectImageView.setCheckBoxType(CheckBoxImageView.NO);
					}
					if (!selectMode) {
						// The checkbox type just set is passed as the style that
						// applyGroupSelection switches on.
						onGroupSelectionChanged(true, groupPosition, selectImageView.getCheckBoxType());
					} else {
						startChannelPreview(groupPosition, 0);
					}
				} else {
					// Other groups behave as an accordion: a tap expands a group when none is
					// open, collapses the open group when tapped again, and otherwise swaps the
					// open group for the tapped one.
					if (-1 == expandedGroupIndex) {
						channelListView.expandGroup(groupPosition);
						channelListView.setSelectedGroup(groupPosition);
						expandedGroupIndex = groupPosition;
					} else if (groupPosition == expandedGroupIndex) {
						channelListView.collapseGroup(expandedGroupIndex);
						expandedGroupIndex = -1;
					} else {
						channelListView.collapseGroup(expandedGroupIndex);
						channelListView.expandGroup(groupPosition);
						channelListView.setSelectedGroup(groupPosition);
						expandedGroupIndex = groupPosition;
					}
				}
				// Returning true stops the list's own expand and collapse handling, so only the
				// code above changes expansion.
				return true;
			}
		});

		channelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// In pick-one mode a child tap returns the channel at once; otherwise it toggles
				// its checked state within the 32 limit.
				if (selectMode) {
					startChannelPreview(groupPosition, childPosition);
				} else {
					toggleChannel(groupPosition, childPosition);
				}
				return false;
			}
		});

		channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Long-press acts only on views tagged FAVORITE, whose data tag holds the
				// FavoriteGroup offered for deletion.
				ChannelTag channelType = (ChannelTag) v.getTag(R.id.channel_type_key);
				if (channelType == null) {
					return false;
				} else if (channelType.equals(ChannelTag.FAVORITE)) {
					FavoriteGroup group = (FavoriteGroup) v.getTag(R.id.channel_item_data_key);
					showDeleteDialog(group);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The confirm button of this error dialog reopens the favorite-name dialog (id 0), so after an
	 * empty or taken name the user goes straight back to naming.
	 */
	private void prepareFavoriteFullDialog() {
		String message = getResources().getString(R.string.kErrorFavoriteNumFull);
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setTitle(R.string.kPrompt);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showDialog(0);
			}
		});
		errorDialog = builder.create();
	}

	private ConfirmDialog createFavoriteNameDialog() {
		// Cancel clears the field; confirm is handled by FavoriteNameConfirmListener, which reads
		// the same EditText.
		View contentView = LayoutInflater.from(this).inflate(R.layout.channel_favorite_inputedit, null);
		final EditText editText = (EditText) contentView.findViewById(R.id.channel_favorite_nameedit);
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setTitle(R.string.kFavoriteName);
		builder.setView(contentView);
		builder.setPositiveButton(R.string.kConfirm, new FavoriteNameConfirmListener(editText));
		builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editText.setText("");
			}
		});
		return builder.create();
	}

	// ============ Loading & Saving ============

	@Override
	protected void loadGroups() {
		// All four lists are cleared so that a reload does not duplicate groups. Favorites are
		// added before super.loadGroups runs, and saveFavorite inserts new favorites at
		// favoriteGroups.size() on that ordering.
		allGroups.clear();
		localGroups.clear();
		ezvizGroups.clear();
		favoriteGroups.clear();

		for (FavoriteInfo favoriteInfo : FavoriteManager.getInstance().getAll()) {
			FavoriteGroup favoriteGroup = buildFavoriteGroup(favoriteInfo);
			if (favoriteGroup != null) {
				allGroups.add(favoriteGroup);
				favoriteGroups.add(favoriteGroup);
			}
		}

		super.loadGroups();
		groupAdapter.notifyDataSetChanged();
	}

	protected void saveSelectedChannels(boolean doStore) {
		ArrayList<MemoryChannel> memoryChannels = new ArrayList<MemoryChannel>();
		// windowIndex counts only checked channels, local groups first and then EZVIZ groups: two
		// checked local channels and one checked EZVIZ channel get windows 0, 1 and 2.
		int windowIndex = 0;

		// Local channels
		for (ChannelGroup group : localGroups) {
			for (ChannelItem item : group.getChannels()) {
				// Each item in localGroups is cast to LocalChannel, as each item in ezvizGroups is
				// cast to EzvizChannel below.
				LocalChannel localItem = (LocalChannel) item;
				if (localItem.isSelected()) {
					// Local channels are stored as type 0 with a null serial and their device id;
					// EZVIZ channels below are type 1 and carry the group's serial instead.
					MemoryChannel channel = new MemoryChannel(0,
							localItem.getName(),
							null,
							localItem.getChannelNo(),
							localItem.getStreamType(),
							windowIndex);
					channel.setDeviceId(localItem.getDeviceId());
					memoryChannels.add(channel);
					windowIndex++;
				}
			}
		}

		// EZVIZ channels
		for (ChannelGroup group : ezvizGroups) {
			for (ChannelItem item : group.getChannels()) {
				EzvizChannel ezvizItem = (EzvizChannel) item;
				if (ezvizItem.isSelected()) {
					memoryChannels.add(new MemoryChannel(1,
							ezvizItem.getName(),
							group.getSerial(),
							ezvizItem.getChannelNo(),
							ezvizItem.getStreamType(),
							windowIndex));
					windowIndex++;
				}
			}
		}

		// Only localGroups and ezvizGroups are read here; favorite groups add nothing to this list
		// directly.
		selectedChannels.clear();
		selectedChannels.addAll(memoryChannels);

		// The store is replaced only when doStore is set and at least one channel is checked; an
		// empty selection leaves the stored channels as they were.
		if (memoryChannels.size() > 0 && doStore) {
			MemoryChannelStore.getInstance().clear();
			MemoryChannelStore.getInstance().save(memoryChannels);
		}
	}

	// ============ ChannelSelectionListener ============

	@Override
	public void onGroupSelectionChanged(boolean isGroupClick, int groupPosition, int style) {
		// Only taps on a group row act; calls from toggleChannel pass false and return here.
		if (isGroupClick != true) {
			return;
		}
		BaseChannelGroup group = allGroups.get(groupPosition);
		int selectedCount = countSelectedChannels();
		// A group that is not partially selected is refused outright once 32 channels are checked.
		// If checking the whole group would pass 32, a warning is shown but the apply step still
		// checks as many channels as fit.
		if (!group.isPartiallySelected() && selectedCount >= 32) {
			CustomToast.showToast(this,
					getResources().getString(R.string.kSelectTooManyChannels).replaceAll("16", "32"),
					Toast.LENGTH_SHORT);
		} else {
			if (!group.isPartiallySelected()
					&& selectedCount + group.getChannelCount() > 32) {
				CustomToast.showToast(this,
						getResources().getString(R.string.kSelectTooManyChannels).replaceAll("16", "32"),
						Toast.LENGTH_SHORT);
			}
			if (group instanceof FavoriteGroup) {
				applyGroupSelection((FavoriteGroup) group, style);
			} else if (group instanceof ChannelGroup) {
				applyGroupSelection((ChannelGroup) group, style);
			}
		}
	}

	// ============ Selection & UI ============

	// Styles 0 and 1 deselect the group's channels, style 2 selects them up to the limit of 32
	private void applyGroupSelection(FavoriteGroup group, int style) {
		// The headroom is 32 minus the checked count of the whole list, and the first
		// channelCountToSelect items are checked in list order: with 30 checked and a group of 4,
		// items 0 and 1 are checked.
		switch (style) {
			case 0:
			case 1: {
				for (ChannelItem item : group.getChannels()) {
					if (item.isSelected()) {
						item.setSelected(false);
						ChannelSelectionHelper.updateGroupSelection(item, allGroups);
					}
				}
				saveSelectedChannels(false);
				updateStartButtonText();
				groupAdapter.notifyDataSetChanged();
				break;
			}
			case 2: {
				int unselectedCount = 32 - countSelectedChannels();
				int totalChannelCount = group.getChannelCount();
				int channelCountToSelect = unselectedCount > totalChannelCount ? totalChannelCount : unselectedCount;
				for (int i2 = 0; i2 < channelCountToSelect; i2++) {
					ChannelItem temp = group.getChannels().get(i2);
					temp.setSelected(true);
					ChannelSelectionHelper.updateGroupSelection(temp, allGroups);
				}
				saveSelectedChannels(false);
				updateStartButtonText();
				groupAdapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
		}
	}

	private void applyGroupSelection(ChannelGroup group, int style) {
		switch (style) {
			case 0:
			case 1: {
				for (ChannelItem item : group.getChannels()) {
					if (item.isSelected()) {
						item.setSelected(false);
						ChannelSelectionHelper.updateGroupSelection(item, allGroups);
					}
				}
				saveSelectedChannels(false);
				updateStartButtonText();
				groupAdapter.notifyDataSetChanged();
				break;
			}
			case 2: {
				// For device groups the headroom comes from countOtherSelected(group) instead of
				// countSelectedChannels: if it returns 28 and the group has 6 channels, the first
				// 4 are checked.
				int unselectedCount = 32 - countOtherSelected(group);
				int totalChannelCount = group.getChannelCount();
				int channelCountToSelect = unselectedCount > totalChannelCount ? totalChannelCount : unselectedCount;
				for (int i2 = 0; i2 < channelCountToSelect; i2++) {
					ChannelItem temp = group.getChannels().get(i2);
					temp.setSelected(true);
					ChannelSelectionHelper.updateGroupSelection(temp, allGroups);
				}
				saveSelectedChannels(false);
				updateStartButtonText();
				groupAdapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected boolean isItemSelectable(ChannelItem item) {
		// Delegates to ChannelSelectionHelper with the current selectedChannels snapshot.
		return ChannelSelectionHelper.isSelectable(item, selectedChannels);
	}

	public void updateStartButtonText() {
		// The label is the start-live-view text followed by the checked count in brackets, such as
		// "(5)" with five channels checked.
		StringBuffer sb = new StringBuffer()
				.append(getResources().getString(R.string.kStartLiveView))
				.append("(")
				.append(countSelectedChannels())
				.append(")");
		startLiveviewView.setText(sb.toString());
	}

	// ============ onClick ============

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Refuses an empty selection; otherwise writes the selection to MemoryChannelStore and
			// finishes with result code 222.
			case R.id.start_liveview: {
				startLiveviewView.setPressed(true);
				if (countSelectedChannels() == 0) {
					CustomToast.showToast(this, R.string.kSelectAtLeastOneChannel, Toast.LENGTH_SHORT);
				} else {
					saveSelectedChannels(true);
					Intent intent = new Intent();
					setResult(222, intent);
					finish();
				}
				break;
			}
			case R.id.favorite_add_imageview: {
				// Checks the favorite limit first, then that something is checked, and only then
				// opens the name dialog with id 0.
				if (FavoriteManager.getInstance().getAll().size() >= FinalInfo.MAX_FAVORITE_COUNT) {
					CustomToast.showToast(this,
							getResources().getString(R.string.kErrorFavoriteNumFull),
							Toast.LENGTH_SHORT);
				} else if (countSelectedChannels() == 0) {
					CustomToast.showToast(this, R.string.kSelectAtLeastOneChannel, Toast.LENGTH_SHORT);
				} else {
					showDialog(0);
				}
				break;
			}
			case R.id.base_left_button:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is adjusted for the new orientation before the base class handles the change.
		updateLayoutForOrientation();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_activity);

		// An index of 0 or more selects pick-one mode and lets the screen rotate; otherwise the
		// screen is locked to portrait and the shared error dialog is prepared.
		selectedWindowIndex = getIntent().getIntExtra("selected_window_index", -1);
		if (selectedWindowIndex > -1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			selectMode = true;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			prepareFavoriteFullDialog();
		}

		// The stored channels are loaded before initViews so that groups built during loading show
		// them as checked.
		selectedChannels.addAll(MemoryChannelStore.getInstance().getChannels());
		initViews();
		updateLayoutForOrientation();
		bindListeners();
		AppLog.info("CustomLog", "CustomLog ChannelListActivity onCreate");
	}

	// ============ Inner Classes ============

	private class FavoriteNameConfirmListener implements DialogInterface.OnClickListener {
		/**
		 * Runs when the name dialog is confirmed: an empty name or one FavoriteManager reports as
		 * taken shows the error dialog, no checked local or EZVIZ channel shows a toast, and
		 * otherwise the favorite is saved and the field cleared.
		 */
		private EditText editText;

		public FavoriteNameConfirmListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (TextUtils.isEmpty(editText.getText().toString())) {
				String message = getResources().getString(R.string.kErrorFavoriteNameNull);
				errorDialog.setMessage(message);
				errorDialog.show();
			} else {
				FavoriteInfo favorite = new FavoriteInfo(editText.getText().toString(), -1L);
				// This FavoriteInfo only carries the typed name for isNameAvailable; saveFavorite
				// builds its own.
				if (FavoriteManager.getInstance().isNameAvailable(favorite)) {
					boolean hasSelected = false;
					// Check local channels for selection
					for (ChannelGroup group : localGroups) {
						for (ChannelItem item : group.getChannels()) {
							if (item.isSelected()) {
								hasSelected = true;
								break;
							}
						}
						if (hasSelected) break;
					}
					// Check EZVIZ channels for selection
					if (!hasSelected) {
						for (ChannelGroup group : ezvizGroups) {
							for (ChannelItem item : group.getChannels()) {
								if (item.isSelected()) {
									hasSelected = true;
									break;
								}
							}
							if (hasSelected) break;
						}
					}
					if (!hasSelected) {
						CustomToast.showToast(ChannelListActivity.this, R.string.kSelectAtLeastOneChannel, Toast.LENGTH_SHORT);
					} else {
						// Only local and EZVIZ groups are passed, so channels are read from device
						// groups and not from existing favorites.
						ArrayList<ChannelGroup> allGroup = new ArrayList<ChannelGroup>();
						allGroup.addAll(localGroups);
						allGroup.addAll(ezvizGroups);
						saveFavorite(editText.getText().toString(), allGroup);
						editText.setText("");
					}
				} else {
					String message = getResources().getString(R.string.kErrorFavoriteNameExist);
					errorDialog.setMessage(message);
					errorDialog.show();
				}
			}
		}
	}

	private void showDeleteDialog(FavoriteGroup favorite) {
		// Each call builds a new confirmation dialog bound to this favorite.
		pendingDeleteGroup = favorite;
		ConfirmDialog deleteDialog = buildDeleteDialog(pendingDeleteGroup);
		deleteDialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the favorite-name dialog. Activity's managed dialogs create it once and reuse
		// it, so the same EditText persists across openings, which is why it is cleared after
		// saving and on cancel.
		if (id == 0) {
			return createFavoriteNameDialog();
		}
		return null;
	}
}
