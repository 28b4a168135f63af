/*
 * Edits one alarm passed in through the fragment arguments. On first creation it decodes the
 * alarm's repeat mask into dayArray and seeds a 24-hour time picker with the alarm's hour and
 * minute. Checking the custom option in the radio group opens a weekday dialog, which rewrites
 * dayArray and the alarm's repeat in memory. Pressing the back image copies the picker's time into
 * the same alarmClock object, writes it through the DAO, and pops the back stack.
 */
package com.garravex.smartble.uwatch.fragment.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garravex.smartble.common.dao.IAlarmClockDao;
import com.garravex.smartble.common.dao.impl.AlarmClockDao;
import com.garravex.smartble.common.entity.AlarmClock;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.view.CheckBoxItem;

/**
 * @description:设置-闹钟编辑界面
 */
public class FragmentSettingAlarmClockEdit extends SmartBleBaseFragment implements View.OnClickListener {
    private View mRootView;
    private ImageView imageBack;
    private Context mContext;

    private TimePicker timePicker;

    private IAlarmClockDao alarmClockDao;
    private AlarmClock alarmClock;

    /**
     * Eight flags, one per bit of the low byte of the repeat mask. The dialog reads and writes
     * indices 0 to 6, and index 7 is only carried from the decoded value into the mask built on
     * OK.
     */
    boolean[] dayArray = new boolean[8];
    private RadioGroup group;

    private CheckBoxItem chkMon;
    private CheckBoxItem chkTues;
    private CheckBoxItem chkWed;
    private CheckBoxItem chkThu;
    private CheckBoxItem chkFri;
    private CheckBoxItem chkSat;
    private CheckBoxItem chkSun;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and decoding run only once per instance. When the fragment returns from the
        // back stack, the retained view is reused, and dayArray is not rebuilt from the arguments.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_setting_alarmclock_edit, container, false);
            mContext = getInstance();
            alarmClockDao = new AlarmClockDao(mContext, AlarmClock.class);
            // Requires a Serializable AlarmClock under the key "alarmClock". Without one,
            // alarmClock is null and the toString call below throws a NullPointerException.
            alarmClock = (AlarmClock) getArguments().getSerializable("alarmClock");
            L.e("alarmClock:" + alarmClock.toString());
            // toBinaryString gives only the significant digits. Those digits are read as a decimal
            // number and then zero-padded to eight places, for example 62 → "111110" → 111110 →
            // "00111110".
            int days = alarmClock.getRepeat();
            // repeat bitmask as an 8-digit binary string: a digit per day flag, and bit 7 the on switch
            String repeat = String.format("%08d", Long.parseLong(Integer.toBinaryString(days)));
            // Walks the 8 digits right to left, so dayArray[i] holds bit i (Sunday bit 0, Monday
            // to Saturday bits 1 to 6). For example repeat 0b00111110 (62) becomes "00111110",
            // setting dayArray[1] to dayArray[5], Monday to Friday.
            for (int i = 0; i < dayArray.length; i++) {
                dayArray[i] = Integer.valueOf(repeat.substring(7 - i, 8 - i)) != 0;
            }
            setupViews();
        }
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setupViews() {
        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        ((TextView) mRootView.findViewById(R.id.textTitle)).setText(R.string.alarm_clock);
        timePicker = (TimePicker) mRootView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // setHour and setMinute exist only from API 23 (M), so older devices use the
        // setCurrentHour and setCurrentMinute pair.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            timePicker.setCurrentHour(alarmClock.getHour());
            timePicker.setCurrentMinute(alarmClock.getMinute());
        } else {
            timePicker.setHour(alarmClock.getHour());
            timePicker.setMinute(alarmClock.getMinute());
        }
        group = (RadioGroup) mRootView.findViewById(R.id.group);
        // Only the custom option opens the dialog, and other checked ids do nothing here. The
        // listener fires only on a change, so tapping custom while it is already checked does not
        // reopen the dialog.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.custom:
                        dialogDays();
                        break;
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                // Saved before leaving, so the list, which reloads as it starts, shows the change.
                alarmClock.setHour(timePicker.getCurrentHour());
                alarmClock.setMinute(timePicker.getCurrentMinute());
                try {
                    alarmClockDao.update(alarmClock);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getFragmentManager().popBackStack();
                break;
        }
    }


    /**
     * Shows the weekday picker seeded from dayArray. OK writes the ticks back to dayArray and to
     * alarmClock's repeat; Cancel only dismisses it.
     */
    public void dialogDays() {
        final Dialog mDialog = new Dialog(getActivity(), R.style.transpearentDialog);
        mDialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = getInstance().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_days, null);
        mDialog.setContentView(view);
        chkMon = (CheckBoxItem) view.findViewById(R.id.chkMon);
        chkMon.getCheckBox().setChecked(dayArray[1]);
        chkTues = (CheckBoxItem) view.findViewById(R.id.chkTues);
        chkTues.getCheckBox().setChecked(dayArray[2]);
        chkWed = (CheckBoxItem) view.findViewById(R.id.chkWed);
        chkWed.getCheckBox().setChecked(dayArray[3]);
        chkThu = (CheckBoxItem) view.findViewById(R.id.chkTue);
        chkThu.getCheckBox().setChecked(dayArray[4]);
        chkFri = (CheckBoxItem) view.findViewById(R.id.chkFri);
        chkFri.getCheckBox().setChecked(dayArray[5]);
        chkSat = (CheckBoxItem) view.findViewById(R.id.chkSat);
        chkSat.getCheckBox().setChecked(dayArray[6]);
        chkSun = (CheckBoxItem) view.findViewById(R.id.chkSun);
        // Sunday reads dayArray[0], the lowest of the 8 bits, and Monday to Saturday read indices
        // 1 to 6. Index 7, the on switch, is never shown and is kept by OK.
        chkSun.getCheckBox().setChecked(dayArray[0]);
        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boxes are ordered Sunday first, so array index i matches bit i of the mask.
                CheckBoxItem[] days = {chkSun, chkMon, chkTues, chkWed, chkThu, chkFri, chkSat};
                // The mask is rebuilt from scratch, keeping bit 7 from dayArray[7] and ORing in
                // one bit per ticked day. For example, with Monday and Friday ticked and
                // dayArray[7] true, the result is 128 | 2 | 32 = 162.
                int repeat = dayArray[7] ? 1 << 7 : 0;
                for (int i = 0; i < days.length; i++) {
                    dayArray[i] = days[i].getCheckBox().isChecked();
                    repeat |= dayArray[i] ? 1 << i : 0;
                }
                // This changes only the in-memory alarm. Because dayArray was also updated,
                // reopening the dialog shows the ticks just confirmed.
                alarmClock.setRepeat(repeat);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }


}
