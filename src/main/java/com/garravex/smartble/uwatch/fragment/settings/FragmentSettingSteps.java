/*
 * Lets the user pick a step target from twelve fixed values shown in a NumberPicker. The picker
 * works on indexes 0 to 11 and displays the strings in their place. The target from getUser()
 * selects the matching index. Each change writes the new target into the in-memory User and into
 * SPUtil under goal_steps. The User reaches the database through UserDao only when the view is
 * destroyed.
 */
package com.garravex.smartble.uwatch.fragment.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garravex.smartble.common.dao.IUserDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.SPUtil;

/**
 * 设置目标步数的Fragment
 */
public class FragmentSettingSteps extends SmartBleBaseFragment {

    private View mRootView;
    private Context mContext;

    private ImageView imageBack;

    private NumberPicker numberPicker;

    private IUserDao userDao;
    /**
     * Loaded in setupViews, changed by the picker listener, and saved in onDestroyView.
     */
    private User mUser;

    public FragmentSettingSteps() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_setting_steps, container, false);
            mContext = getInstance();
            setupViews();
        }
        return mRootView;
    }

    private void setupViews() {
        mUser = getUser();
        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        TextView textTitle = (TextView) mRootView.findViewById(R.id.textTitle);
        textTitle.setText(R.string.settings_target);

        numberPicker = (NumberPicker) mRootView.findViewById(R.id.numberPicker);
        // Index-to-target table: the picker value is an index into this array, so index 4 shows
        // and means 10000.
        final String[] values = {"5000", "6000", "7000", "8000", "10000", "12000", "15000", "18000", "20000", "30000", "40000", "50000"};
        numberPicker.setMinValue(0);
        // Maximum index is values.length - 1, which is 11, matching the twelve displayed strings.
        numberPicker.setMaxValue(values.length - 1);
        numberPicker.setDisplayedValues(values);

        int goal = mUser.getTargetSteps();
        // If the stored target equals none of the twelve values, no index is set and the picker
        // keeps its current value.
        for (int i = 0; i < values.length; i++) {
            if (goal == Integer.valueOf(values[i])) {
                numberPicker.setValue(i);
            }
        }

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                L.e("picker.getValue():" + picker.getValue());
                // picker.getValue() equals newVal here. For example, index 4 sets the target to
                // 10000 and stores the string "10000".
                mUser.setTargetSteps(Integer.valueOf(values[picker.getValue()]));
                // Kept as the string from the table, not as the parsed int.
                SPUtil.getInstance(mContext).saveStringValue("goal_steps", values[picker.getValue()]);
            }
        });

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The only database write of the new target. Changes are kept when the view is destroyed,
        // and an update failure is printed and swallowed.
        userDao = new UserDao(mContext, User.class);
        try {
            userDao.update(mUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The super call comes after the save, so mUser is written before the view is torn down.
        super.onDestroyView();
    }
}
