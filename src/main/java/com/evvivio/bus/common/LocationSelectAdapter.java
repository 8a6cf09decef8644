/*
 * Shows map places as rows with a name, an address and a check mark on at most one selected row.
 * The list is held by reference, so the owner changes the data directly and then calls
 * setSelectedIndex to redraw the rows.
 */
package com.evvivio.bus.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.baidu.mapapi.search.core.PoiInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class LocationSelectAdapter extends BaseAdapter{
    private Context context;
    private List<PoiInfo> locationList;
    /**
     * -1 means no row is selected; any other value is a position in locationList.
     */
    private int selectedIndex = -1;

    public LocationSelectAdapter(Context context, List<PoiInfo> locationList) {
        this.context=context;
        this.locationList=locationList;
    }

    @Override
    public int getCount() {
        return locationList.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return locationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and reused. The injected view holder is stored in the tag, so
        // later calls skip the view lookups.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.md_bus_location_item, null);
            ViewHandler viewHandler = new ViewHandler();
            ViewUtils.inject(viewHandler, convertView);
            convertView.setTag(viewHandler);
        }

        ViewHandler viewHandle = (ViewHandler) convertView.getTag();
        PoiInfo info = locationList.get(position);
        viewHandle.fillData(info, selectedIndex==position);

        return convertView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Passing -1 always notifies, even when nothing was selected, which is how the owner
        // forces a redraw after changing the list. Passing the current index again does nothing.
        if (selectedIndex==-1 || selectedIndex!=this.selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    private class ViewHandler{

        @ViewInject(R.id.tv_place)
        TextView tvPlace;

        @ViewInject(R.id.tv_address)
        TextView tvAddress;

        @ViewInject(R.id.iv_select)
        ImageView ivSelect;

        public void fillData(PoiInfo info, boolean isSelected) {
            tvPlace.setText(info.name);
            tvAddress.setText(info.address);

            // INVISIBLE rather than GONE keeps each row's layout the same whether or not it is
            // selected.
            ivSelect.setVisibility(isSelected?View.VISIBLE:View.INVISIBLE);
        }
    }
}
