/*
 * Shows a list of per-hour step records, with each row giving the hour, the step count, the
 * distance and the calories. The constructor reverses the caller's list in place and keeps only
 * the non-null records that have a positive step count. getView then works out each row's distance
 * and calories from the user's stride and weight. The user's unit setting picks metric or imperial
 * output.
 */
package com.garravex.smartble.uwatch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.utils.AndroidUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StepDetailAdapter extends BaseAdapter {
    class ViewHolder {
        TextView textStep, textDistance, textCal, textTm;
    }
    /**
     * Filtered records in display order; getCount, getItem and getItemId all index into this list.
     */
    private List<Record> mDetails = new ArrayList<>();
    private Context context;
    /**
     * The unit setting is read once in the constructor, so a later change to the user is not seen
     * until a new adapter is built.
     */
    private int units;
    private User user;
    private Typeface face;

    public StepDetailAdapter(Typeface face,List<Record> list, User user, Context context) {
        this.face=face;
        // Collections.reverse changes the passed list itself, so the caller also sees the reversed
        // order.
        Collections.reverse(list);
        this.user = user;
        for (int i = 0; i < list.size(); i++) {
            Record record = list.get(i);
            if (null != record && record.getSteps() > 0) {
                mDetails.add(record);
            }
        }
        this.context = context;
        units = user.getUnit();
    }

    @Override
    public int getCount() {
        return mDetails.size();
    }

    @Override
    public Record getItem(int position) {
        return mDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when a
        // row is first inflated.
        if (null == convertView) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_details, parent, false);
            vh.textTm = (TextView) convertView.findViewById(R.id.textTm);
            vh.textStep = (TextView) convertView.findViewById(R.id.textStep);
            vh.textDistance = (TextView) convertView.findViewById(R.id.textDistance);
            vh.textCal = (TextView) convertView.findViewById(R.id.textCal);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Record record = getItem(position);
        if (null != record) {

            int steps = record.getSteps();
            // Characters 11 and 12 of the record time are parsed as the hour. A shorter string
            // throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
            int hour = Integer.valueOf(record.getRecordTm().substring(11,13));
            int distance = AndroidUtils.calcDistance(steps, user.getStride());
            float weight = user.getWeight();

            vh.textTm.setTypeface(face);
            vh.textTm.setText(String.format("%02d:00",hour));

            vh.textStep.setText(context.getResources().getString(R.string.param_step, steps));
            if (1 == units) {
                // Multiplies by the pound-to-kilogram factor so that calcCal gets kilograms. For
                // example, 150 becomes about 68.04.
                weight = (float) (weight * 0.4535924);
                // distance / 100 truncates as an integer before the yard factor is applied. For
                // example, 12345 becomes 123, then 134.5, which the int cast turns into 134.
                vh.textDistance.setText(context.getResources().getString(R.string.param_yd, String.format("%d", (int) (distance / 100 * 1.0936133))));
            } else {
                vh.textDistance.setText(context.getResources().getString(R.string.param_m, distance / 100));
            }
            float cal = AndroidUtils.calcCal(steps, weight, user.getStride());

            // Always shows two decimals, so 3.456 becomes "3.46" and 2 becomes "2.00".
            String calParam = new DecimalFormat("0.00").format(cal);
            vh.textCal.setText(context.getResources().getString(R.string.param_kcal, calParam));
        }
        return convertView;
    }
}
