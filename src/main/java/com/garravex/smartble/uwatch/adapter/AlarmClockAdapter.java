/*
 * Lists alarms with their time, a repeat description in Chinese or English, and an on/off
 * checkbox. Rows are recycled through a ViewHolder kept in the view's tag, and each bind attaches
 * a fresh click listener for the current alarm. A click changes only bit 7 of the repeat value and
 * saves the alarm through AlarmClockDao, so the repeat days are kept.
 */
package com.garravex.smartble.uwatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garravex.smartble.common.dao.IAlarmClockDao;
import com.garravex.smartble.common.dao.impl.AlarmClockDao;
import com.garravex.smartble.common.entity.AlarmClock;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.utils.AppUtils;
import com.garravex.smartble.uwatch.utils.L;

import java.util.ArrayList;
import java.util.List;

public class AlarmClockAdapter extends BaseAdapter {
    private Context context;
    private List<AlarmClock> alarmClocks = new ArrayList<>();
    private IAlarmClockDao alarmClockDao;

    public AlarmClockAdapter(Context context, List<AlarmClock> alarmClocks) {
        this.context = context;
        // Keeps the caller's list itself, so the caller's later changes show up on the next
        // redraw.
        this.alarmClocks = alarmClocks;
        alarmClockDao = new AlarmClockDao(context, AlarmClock.class);
    }

    @Override
    public int getCount() {
        return alarmClocks.size();
    }

    @Override
    public AlarmClock getItem(int position) {
        return alarmClocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the list order, not the alarm.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_alarmclock, null);
            // The time text sits in the view with id textPhone.
            viewHolder.textTime = (TextView) convertView.findViewById(R.id.textPhone);
            viewHolder.textCycle = (TextView) convertView.findViewById(R.id.textCycle);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener can capture it; rebinding a recycled row replaces the
        // listener, so a click always acts on the alarm shown.
        final AlarmClock alarmClock = getItem(position);

        if (alarmClock != null) {
            L.e(alarmClock.toString());
            // Zero-pads both parts: hour 7 and minute 5 give "07:05".
            String time = String.format("%02d:%02d", alarmClock.getHour(), alarmClock.getMinute());
            viewHolder.textTime.setText(time);
            if (AppUtils.isZh(context)) {
                viewHolder.textCycle.setText(alarmClock.getCnInfo());
            } else {
                viewHolder.textCycle.setText(alarmClock.getEnInfo());
            }
            // The alarm is on while bit 7 of repeat is set; bits 0 to 6 are its days.
            viewHolder.checkBox.setChecked((alarmClock.getRepeat() & 0x80) != 0);
            final CheckBox checkBox = viewHolder.checkBox;
            // A click copies the check state into bit 7 and saves the alarm. Failures are only
            // logged.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: repeat 0x1F, days 0 to 4, becomes 0x9F when checked and returns to
                    // 0x1F when unchecked.
                    alarmClock.setRepeat(checkBox.isChecked() ? alarmClock.getRepeat() | 0x80 : alarmClock.getRepeat() & 0x7F);
                    try {
                        alarmClockDao.update(alarmClock);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        TextView textTime;
        TextView textCycle;
        CheckBox checkBox;
    }
}
