/*
 * BaseAdapter over a SportDetail list that shows each entry's systime text in one row of
 * adapter_sport_record. The list is stored by reference, so changes to it appear once the list
 * view refreshes; a null list shows as empty.
 */
package com.garravex.smartble.uwatch.labs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.utils.L;

import java.util.List;

public class SportRecordAdapter extends BaseAdapter {
    private List<SportDetail> sportDetailList;
    private Context mContext;


    public SportRecordAdapter(Context context, List<SportDetail> list) {
        this.mContext = context;
        this.sportDetailList = list;
    }


    @Override
    public int getCount() {
        if (sportDetailList != null) {
            return sportDetailList.size();
        } else {
            return 0;
        }
    }

    @Override
    public SportDetail getItem(int position) {
        // Assumes a non-null list; the list view only asks for positions below getCount.
        return sportDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row view is built only when none is recycled; a recycled one carries its
        // ViewHolder in its tag, which avoids another findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_sport_record, null);
            holder.textSportTime = convertView.findViewById(R.id.text_sport_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SportDetail sportDetail = getItem(position);
        if (sportDetail != null) {
            // Logs every bound entry each time a row is drawn, including during scrolling.
            L.e(sportDetail.toString());
            holder.textSportTime.setText(sportDetail.getSystime());
        }
        return convertView;
    }

    class ViewHolder {
        TextView textSportTime;
    }
}
