/*
 * Lists saved mail entries by name, each with a delete button. getView reuses rows through a
 * ViewHolder in the view's tag. A delete removes the entry from the database through MailDao, then
 * from the shared list, then asks the list view to redraw.
 */
package com.garravex.smartble.uwatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.smartble.common.dao.IMailDao;
import com.garravex.smartble.common.dao.impl.MailDao;
import com.garravex.smartble.common.entity.Mail;
import com.garravex.smartble.uwatch.R;

import java.util.ArrayList;
import java.util.List;

public class MailAdapter extends BaseAdapter {
    private Context context;
    private List<Mail> mails = new ArrayList<>();
    private IMailDao mailDao;

    public MailAdapter(Context context, List<Mail> mails) {
        this.context = context;
        // Stores the caller's list itself, so deletes made here also change the caller's list.
        this.mails = mails;
        mailDao = new MailDao(context, Mail.class);
    }

    @Override
    public int getCount() {
        return mails.size();
    }

    @Override
    public Mail getItem(int position) {
        return mails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mail, null);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
            viewHolder.btnDelete = (ImageView) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Mail mail = getItem(position);
        if (mail != null) {
            String name = mail.getName();
            viewHolder.textName.setText(name);
            // Rebound on every getView, so the button always acts on the entry now in this row.
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The database row goes first; if that throws, the list is untouched and
                        // the entry stays visible.
                        mailDao.delete(mail.getId());
                        // Removes by index, using the position captured at bind time. The redraw
                        // rebinds the rows below, so their captured positions shift down by one:
                        // deleting index 1 of three moves the old third entry to index 1.
                        mails.remove(position);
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
