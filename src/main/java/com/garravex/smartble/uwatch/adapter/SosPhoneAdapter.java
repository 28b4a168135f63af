/*
 * Lists SOS contacts with name and phone number, each with a delete button. Rows are recycled
 * through a ViewHolder kept in the view's tag. A delete removes the contact from the database
 * through SosPhoneDao, then from the shared list, then redraws the list.
 */
package com.garravex.smartble.uwatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.smartble.common.dao.ISosPhoneDao;
import com.garravex.smartble.common.dao.impl.SosPhoneDao;
import com.garravex.smartble.common.entity.SosPhone;
import com.garravex.smartble.uwatch.R;

import java.util.ArrayList;
import java.util.List;

public class SosPhoneAdapter extends BaseAdapter {
    private Context context;
    private List<SosPhone> sosPhones = new ArrayList<>();
    private ISosPhoneDao sosPhoneDao;

    public SosPhoneAdapter(Context context, List<SosPhone> sosPhones) {
        this.context = context;
        // Keeps the caller's list itself, so a delete here also shortens the caller's list.
        this.sosPhones = sosPhones;
        sosPhoneDao = new SosPhoneDao(context, SosPhone.class);
    }

    @Override
    public int getCount() {
        return sosPhones.size();
    }

    @Override
    public SosPhone getItem(int position) {
        return sosPhones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sos, null);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
            viewHolder.textPhone = (TextView) convertView.findViewById(R.id.textPhone);
            viewHolder.btnDelete = (ImageView) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SosPhone sosPhone = getItem(position);
        if (sosPhone != null) {
            String phone = sosPhone.getPhone();
            String name = sosPhone.getName();
            viewHolder.textPhone.setText(phone);
            viewHolder.textName.setText(name);
            // Set again on every bind, so a recycled row's button deletes the contact it now
            // shows.
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The database delete comes first; if it throws, the list and screen keep
                        // the contact.
                        sosPhoneDao.delete(sosPhone.getId());
                        // Removes by the index captured at bind. notifyDataSetChanged rebinds the
                        // remaining rows, so each gets its new position: deleting index 0 of two
                        // moves the second contact to index 0.
                        sosPhones.remove(position);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        TextView textPhone;
        TextView textName;
        ImageView btnDelete;
    }
}
