/*
 * An adapter that lists cities and shows a letter header above a row whenever the first letter of
 * its initials differs from the row before. Headers therefore appear once per letter only if the
 * list is sorted by initials. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.evvivio.bus.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.evvivio.bus.bus.entities.CityEntity;

import java.util.List;

/**
 * City rows sorted by initials; the first city of each initial letter shows that letter above
 * its name.
 */
public class CitySelectAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CityEntity> mCitys;

    public CitySelectAdapter(Context context, List<CityEntity> citys) {
        mInflater = LayoutInflater.from(context);
        mCitys = citys;
    }

    @Override
    public int getCount() {
        return mCitys.size();
    }

    @Override
    public Object getItem(int position) {
        return mCitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String letterAt(int position) {
        // Expects every city's initials to be non-null and non-empty; the letter is upper-cased,
        // so "bj" gives "B".
        return mCitys.get(position).getZm().substring(0, 1).toUpperCase();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.city_list_item, parent, false);
            holder = new ViewHolder();
            holder.catalogTv = (TextView) convertView.findViewById(R.id.catalogTv);
            holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            // The holder kept in the tag spares recycled rows from calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String letter = letterAt(position);
        // With initials "bj", "bd" and "cd", rows 0 and 2 show "B" and "C", and row 1 shows no
        // header.
        if (position == 0 || !letter.equals(letterAt(position - 1))) {
            holder.catalogTv.setText(letter);
            holder.catalogTv.setVisibility(View.VISIBLE);
        } else {
            // The header must be hidden explicitly because a recycled row may still show one; GONE
            // also removes the space it took up.
            holder.catalogTv.setVisibility(View.GONE);
        }
        holder.tv_city.setText(mCitys.get(position).getName());
        return convertView;
    }

    static class ViewHolder {
        TextView catalogTv;
        TextView tv_city;
    }
}
