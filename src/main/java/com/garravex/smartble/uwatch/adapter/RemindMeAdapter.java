/*
 * Lists notification reminders as rows with an icon from the app's assets, a Chinese or English
 * name and a checkbox. Checking or clearing the box stores 1 or 0 in isAlert and saves it through
 * RemindMeDao. Items whose package name equals RemindMe.REMIND_ANTILOST still take a row, but
 * their views are not bound.
 */
package com.garravex.smartble.uwatch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.smartble.common.dao.impl.RemindMeDao;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.AppUtils;
import com.garravex.smartble.uwatch.utils.L;

import java.util.ArrayList;
import java.util.List;

public class RemindMeAdapter extends BaseAdapter {

    private Context context;
    private List<RemindMe> remindMes = new ArrayList<>();
    private RemindMeDao remindMeDao;

    /**
     * Takes the list first and the context second.
     */
    public RemindMeAdapter(List<RemindMe> remindMes, Context context) {
        this.context = context;
        // Keeps the caller's list itself, so isAlert changes made here are visible to the caller.
        this.remindMes = remindMes;
        remindMeDao = new RemindMeDao(context, RemindMe.class);
    }

    @Override
    public int getCount() {
        return remindMes.size();
    }

    @Override
    public RemindMe getItem(int i) {
        return remindMes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with false applies the row's layout parameters without adding the
            // row to the parent.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_smart_alert, viewGroup, false);
            viewHolder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            viewHolder.txtName = (TextView) view.findViewById(R.id.txtName);
            viewHolder.ckbAlert = (CheckBox) view.findViewById(R.id.ckbAlert);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final RemindMe remindMe = remindMes.get(i);
        if (remindMe != null && !RemindMe.REMIND_ANTILOST.equals(remindMe.getPackageName())) {
            // The icon is read from the assets path in getUrl on every bind.
            Bitmap bitmap = AndroidUtils.getImageFromAssetsFile(context, remindMe.getUrl());
            viewHolder.ivIcon.setImageDrawable(new BitmapDrawable(bitmap));
            if (AppUtils.isZh(context)) {
                viewHolder.txtName.setText(remindMe.getCnName());
            } else {
                viewHolder.txtName.setText(remindMe.getEnName());
            }
            // detach the recycled view's listener so it does not update the previous item
            viewHolder.ckbAlert.setOnCheckedChangeListener(null);
            // Any isAlert value other than 1 shows as unchecked. With the listener detached, this
            // setChecked saves nothing.
            viewHolder.ckbAlert.setChecked(remindMe.getIsAlert() == 1);
            viewHolder.ckbAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The in-memory value changes before the save, so if update fails the item and
                    // the checkbox still show the new state.
                    remindMe.setIsAlert(isChecked ? 1 : 0);
                    try {
                        remindMeDao.update(remindMe);
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e( e.getMessage());
                    }
                }
            });

        }

        return view;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView txtName;
        CheckBox ckbAlert;
    }
}
