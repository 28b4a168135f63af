/*
 * Lists the RemindMe entries returned by RemindMeDao and shows whether this app currently has
 * notification access. The access check and the settings screen it opens split on API level: below
 * 18 both use accessibility, and from 18 up both use the notification-listener settings. When
 * access is off, setupViews prompts with a dialog once. onResume reloads the list and refreshes
 * the status text and icon, so coming back from system settings shows the new state. Leaving
 * through the back button queues a DAProtocol.buildUserInfo command on BleService when it reports
 * a connection.
 */
package com.garravex.smartble.uwatch.fragment.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.IRemindMeDao;
import com.garravex.smartble.common.dao.impl.RemindMeDao;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.adapter.RemindMeAdapter;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.AppUtils;

import java.util.List;

public class FragmentSettingRemindMe extends SmartBleBaseFragment {

    private View mRootView;
    private Context mContext;
    private ImageView imageBack;
    private ListView lstRemindMe;
    private RemindMeAdapter remindMeAdapter;

    private RelativeLayout noticeLayout;
    private TextView txtNotice;

    private IRemindMeDao remindMeDao;

    public FragmentSettingRemindMe() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            mContext=getActivity();
            mRootView = inflater.inflate(R.layout.fragment_setting_remindme, container, false);
            // The DAO is created once with the view; loadData reuses it on every resume.
            remindMeDao = new RemindMeDao(getContext(), RemindMe.class);
            setupViews();
        }
        return mRootView;
    }

    private void setupViews() {
        TextView textTitle = (TextView) mRootView.findViewById(R.id.textTitle);
        textTitle.setText(R.string.remindme);
        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        lstRemindMe = (ListView) mRootView.findViewById(R.id.lst_remind_me_app);

        txtNotice = (TextView) mRootView.findViewById(R.id.txtNotice);

        noticeLayout = (RelativeLayout) mRootView.findViewById(R.id.noticeLayout);

        noticeLayout.setOnClickListener(this);

        // The prompt appears only when the view is first built, not on each resume.
        if (!noticeEnable()) {
            dialogRemindMe();
        }

    }

    /**
     * Builds a new adapter from a fresh query on each call. It runs from onResume, so the list
     * follows the DAO every time the screen returns.
     */
    private void loadData() {
        List<RemindMe> remindMes = remindMeDao.queryAllExceptLose();
        remindMeAdapter = new RemindMeAdapter(remindMes, getContext());


        lstRemindMe.setAdapter(remindMeAdapter);
        remindMeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadData();

        // Re-checked on every resume, because the user can change access in the system screen that
        // noticeAction opens.
        if (noticeEnable()) {
            txtNotice.setText(R.string.notice_opened);
            // The icon goes on the start side of the text, which is the right side in
            // right-to-left layouts.
            txtNotice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_open, 0, 0, 0);
        } else {
            txtNotice.setText(R.string.notice_close);
            txtNotice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_close, 0, 0, 0);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                // The command is only queued while BleService reports a connection; otherwise the
                // screen just closes.
                if(BleService.getInstance().isConnect()) {
                    // The command is built from mContext, which is the hosting activity.
                    BleService.AddCommand2Queue(DAProtocol.buildUserInfo(mContext));
                }
                getFragmentManager().popBackStack();
                break;
            case R.id.noticeLayout:
                noticeAction();
                break;
        }
    }

    private void dialogRemindMe() {
        final Dialog dialog = new Dialog(mContext, R.style.transpearentDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_base, null);
        TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
        textTitle.setText(R.string.remindme);
        TextView textMsg = (TextView) view.findViewById(R.id.textMsg);
        textMsg.setText(R.string.remindme_tip);
        dialog.setContentView(view);

        view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings screen first, then closes the prompt.
                noticeAction();
                if (dialog != null) dialog.dismiss();
            }
        });

        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void noticeAction() {
        // Uses the same API-18 split as noticeEnable, so the user is sent to the screen that
        // governs the access being checked.
        String action = Build.VERSION.SDK_INT < 18 ? Settings.ACTION_ACCESSIBILITY_SETTINGS :
                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;
        Intent intent = new Intent(action);
        startActivity(intent);
    }

    private boolean noticeEnable() {
        // Below API 18 this tests accessibility access, and from 18 up it tests
        // notification-listener access, both through AppUtils.
        return Build.VERSION.SDK_INT < 18 ? AppUtils.isAccessibilitySettingsOn(mContext) : AppUtils.isNotificationMonitorEnabled(mContext);
    }

}
