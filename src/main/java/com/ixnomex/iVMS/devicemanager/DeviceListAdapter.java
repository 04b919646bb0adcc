/*
 * Draws each row of the device list from the map entries that DeviceListActivity builds. getView
 * reuses a recycled row or inflates devicelist_item, fetches the DeviceInfo under
 * "device_item_key", and bindView writes the device name and a one-line summary of register mode,
 * address and channel total.
 */
package com.ixnomex.iVMS.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.util.FinalInfo;

import java.util.HashMap;
import java.util.List;

/**
 * DeviceListAdapter: This class is an adapter for listing the devices on the
 * device manager interface
 */
public class DeviceListAdapter extends SimpleAdapter {

    private Context mContext;
    private int mLayoutResourceId;
    private List<HashMap<String, DeviceInfo>> mData;
    private LayoutInflater mLayoutInflater;

    public DeviceListAdapter(Context context, List<HashMap<String, DeviceInfo>> data) {
        // The from and to arrays are null because SimpleAdapter's own column binding is not used;
        // getView is overridden and fills the row itself.
        super(context, data, R.layout.devicelist_item,null,null);
        this.mContext = context;
        this.mData = data;
        this.mLayoutResourceId = R.layout.devicelist_item;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses the recycled row when the list offers one and inflates a new one only when it
        // does not; bindView resets both texts, so nothing from a previous device remains.
        if (view == null) {
            view = mLayoutInflater.inflate(mLayoutResourceId, parent, false);
        }

        HashMap<String, DeviceInfo> item = mData.get(position);
        DeviceInfo deviceInfo = item.get("device_item_key");
        bindView(view, deviceInfo);

        return view;
    }

    private void bindView(View view, DeviceInfo deviceInfo) {
        TextView deviceName = (TextView) view.findViewById(R.id.devicemanager_device_name);
        TextView deviceInformation = (TextView) view.findViewById(R.id.devicemanager_device_info);
        deviceName.setText(deviceInfo.getName());

        StringBuilder sb = new StringBuilder();

        // An unknown register mode still gets the Easy DDNS label, but the switch below adds no
        // address for it, leaving just the label and ": ".
        switch (deviceInfo.getRegMode()) {
            case FinalInfo.REG_MODE_EASY_DDNS:
                sb.append(GlobalApplication.getInstance().getResources().getString(R.string.reg_easy_ddns));
                break;

            case FinalInfo.REG_MODE_IP_DOMAIN:
                sb.append(GlobalApplication.getInstance().getResources()
                        .getString(R.string.reg_ip_domain));
                break;

            case FinalInfo.REG_MODE_IPSERVER:
                sb.append(GlobalApplication.getInstance().getResources().getString(R.string.reg_ipserver));
                break;

            default:
                sb.append(GlobalApplication.getInstance().getResources().getString(R.string.reg_easy_ddns));
                break;
        }

        sb.append(":");
        sb.append(" ");
        switch (deviceInfo.getRegMode()) {
            case FinalInfo.REG_MODE_IP_DOMAIN:
                sb.append(deviceInfo.getAddress());
                sb.append(":");
                sb.append(deviceInfo.getPort());
                break;

            case FinalInfo.REG_MODE_EASY_DDNS:
            case FinalInfo.REG_MODE_IPSERVER:
                sb.append(deviceInfo.getDDNSAddress());
                sb.append(":");
                sb.append(deviceInfo.getDDNSPort());
                sb.append("(");
                sb.append(deviceInfo.getDDNSMarker());
                sb.append(")");
                break;

            default:
                break;
        }

        sb.append(",");
        sb.append("  ");
        sb.append(GlobalApplication.getInstance().getResources().getString(R.string.device_channelcount));
        sb.append(":");
        // Same total as on the device form: analog, IP and zero channel counts added, e.g. 4, 0
        // and 0 give ",  <channel label>:4".
        sb.append(deviceInfo.getChannelCount() + deviceInfo.getIPChannelCount()+deviceInfo.getZeroChannelCount());
        deviceInformation.setText(sb.toString());
    }
}
