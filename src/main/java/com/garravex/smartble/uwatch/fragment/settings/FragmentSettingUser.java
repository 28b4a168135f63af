/*
 * Shows and edits the stored user profile for the watch: gender, height, weight, stride, unit
 * system, and sleep start and end times. onCreateView loads the user once and binds each row;
 * changeUnit then fills the picker tables and formats the body values for the chosen unit. Tapping
 * a row opens a picker dialog whose OK handler writes the new value into mUser, redraws the row
 * through setUserItem and persists mUser through the DAO. Body values are stored in kilograms and
 * centimetres, and US units are only a display conversion through metricToUs. The sync button
 * queues a user-info command to the BLE service and shows a dialog, which the broadcast receiver
 * marks as done or a ten-second timer marks as failed.
 */
package com.garravex.smartble.uwatch.fragment.settings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.IUserDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.T;
import com.garravex.smartble.uwatch.view.TextViewItem;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户信息fragment类
 */
public class FragmentSettingUser extends SmartBleBaseFragment implements View.OnClickListener {
	/**
	 * Inflated once and then reused, so a later onCreateView returns the same view with its state
	 * instead of building it again.
	 */
	private View mRootView;
	private Context mContext;
	private ImageView imageBack;
	
	private TextViewItem itemGender;
	private TextViewItem itemHeight;		// 身高
	private TextViewItem itemWeight;		// 体重
	private TextViewItem itemStride;		// 步幅
	private TextViewItem itemUnit;
	
	private TextViewItem itemStart;
	private TextViewItem itemEnd;

	private Button buttonSync;

	private Dialog mDialog;
	private Button buttonDialog;
	private TextView textHint;

	/**
	 * Persists mUser after every edit made in the gender, height, weight, stride and unit dialogs.
	 */
	private IUserDao userDao;

	/**
	 * Pending ten-second sync timeout; null when none is scheduled.
	 */
	private Timer syncTimer;

	/**
	 * In-memory user that every dialog edits before it is saved; its unit is 0 for metric and 1
	 * for US.
	 */
	private User mUser;
	/**
	 * Value tables, empty until changeUnit replaces them: metric holds heights 140–255, weights
	 * 30–255 and strides 20–119; US holds 1–10, 60–599 and 8–107.
	 */
	private Integer[] heights = new Integer[] {};
	private Integer[] weights = new Integer[] {};
	private Integer[] strides = new Integer[] {};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_setting_user, container, false);
			mContext = getActivity();
			userDao = new UserDao(mContext, User.class);
			mUser = getUser();
			setupViews();

			// Must run after setupViews, because it writes to itemWeight, itemHeight and
			// itemStride, which setupViews looks up; it also replaces the raw stride text that
			// setupViews set with a one-decimal value.
			changeUnit(mUser.getUnit());
		}
		return mRootView;
	}

	/**
	 * Rebuilds the three tables for unit 0 (metric) or any other value (US), then formats the
	 * weight, height and stride rows. Each array size matches its loop count, e.g. metric heights
	 * 140..255 fill 116 slots.
	 */
	private void changeUnit(int unit) {
		if(unit == 0) { //公制

			heights = new Integer[116];
			weights = new Integer[226];
			strides = new Integer[100];
			for (int i = 140; i < 256; i++) {
				heights[i - 140] = i;
			}
			for (int i = 30; i < 256; i++) {
				weights[i - 30] = i;
			}
			for (int i = 20; i < 120; i++) {
				strides[i - 20] = i;
			}
		} else {

			heights = new Integer[10];
			weights = new Integer[540];
			strides = new Integer[100];
			for (int i = 1; i <= 10; i++) {
				heights[i - 1] = i;
			}
			for (int i = 60; i < 600; i++) {
				weights[i-60] = i;
			}

			for (int i = 8; i < 108; i++) {
				strides[i - 8] = i;
			}
		}

		// Only unit 1 converts, since stored values are metric: 70 kg shows as 70 × 2.2046226 =
		// 154.32, formatted "154.3" lb.
		if(unit==1) {
			double[] info = metricToUs(mUser.getWeight(), mUser.getHeight(), mUser.getStride());

			itemWeight.setDesc(getString(R.string.param_pound, String.format("%.1f", info[0])));
			itemHeight.setDesc(getString(R.string.param_in, String.format("%.1f", info[1])));
			itemStride.setDesc(getString(R.string.param_in,  String.format("%.1f", info[2])));
		} else {
			itemWeight.setDesc(getString(R.string.param_kg, String.format("%.1f", mUser.getWeight())));
			itemHeight.setDesc(getString(R.string.param_cm, String.format("%.1f", mUser.getHeight())));
			itemStride.setDesc(getString(R.string.param_cm, String.format("%.1f", mUser.getStride())));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on resume so that sync results arrive while the screen is visible.
		getInstance().registerReceiver(receiver, new IntentFilter(Actions.ACTION_SYNC_USER));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// so that case is caught and logged.
		try {
			getInstance().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending timeout so its task does not touch the views after the fragment is gone.
		cancelSyncTimerTask();
	}

	/**
	 * 初始化View
	 */
	private void setupViews() {
		imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
		imageBack.setOnClickListener(this);
		
		TextView textTitle = (TextView) mRootView.findViewById(R.id.textTitle);
		textTitle.setText(R.string.settings_personal);
		
		itemGender = (TextViewItem) mRootView.findViewById(R.id.itemGender);
		itemGender.setOnClickListener(this);
		String gender = getString(R.string.user_woman);
		// Gender 0 shows as man; any other value shows as woman.
		if (mUser.getGender() == 0) {
			gender = getString(R.string.user_man);
		}
		itemGender.setDesc(gender);
		
		itemHeight = (TextViewItem) mRootView.findViewById(R.id.itemHeight);
		itemHeight.setOnClickListener(this);
		
		itemWeight = (TextViewItem) mRootView.findViewById(R.id.itemWeight);
		itemWeight.setOnClickListener(this);

		itemStride = (TextViewItem) mRootView.findViewById(R.id.itemStride);
		itemStride.setOnClickListener(this);
		
		itemStride.setDesc(getString(R.string.param_cm, "" + mUser.getStride()));
		itemUnit = (TextViewItem) mRootView.findViewById(R.id.itemUnit);
		itemUnit.setOnClickListener(this);
		String unit = getString(R.string.units_us);
		// Unit 0 shows as metric; any other value shows as US.
		if (mUser.getUnit() == 0) {
			unit = getString(R.string.units_metric);
		}
		itemUnit.setDesc(unit);
		
		itemStart = (TextViewItem) mRootView.findViewById(R.id.itemStart);
		itemStart.setOnClickListener(this);
		// Sleep times are stored as "HH:mm" text and shown unchanged.
		itemStart.setDesc(mUser.getSleepStartTime());
		
		itemEnd = (TextViewItem) mRootView.findViewById(R.id.itemEnd);
		itemEnd.setOnClickListener(this);
		itemEnd.setDesc(mUser.getSleepEndTime());

		buttonSync = (Button)mRootView.findViewById(R.id.buttonSync);
		buttonSync.setText(getString(R.string.user_sync));
		
		buttonSync.setOnClickListener(this);
		
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:		// 返回
			getFragmentManager().popBackStack();
			break;
		case R.id.buttonSync:		// 同步
			// Only with a live connection: queue the command, start the timeout, then open the
			// dialog. The timeout task reads textHint and buttonDialog, which syncDialog assigns
			// right after, well before the ten seconds pass.
			if (BleService.getInstance().isConnect()) {
				BleService.AddCommand2Queue(DAProtocol.buildUserInfo(mContext));
				syncTimerTask();
				syncDialog();
			} else {
				T.show(mContext, R.string.sync_tip_connect);
			}
			break;
		case R.id.itemGender:		// 性别
			userInfoDialog(R.string.user_gender);
			break;
		case R.id.itemHeight:		// 身高
			// Metric uses a whole-number wheel; US uses the integer-plus-tenths picker because
			// converted values carry fractions.
			if (mUser.getUnit() == 0) {
				userInfoDialog(R.string.user_height);
			} else {
				picker2Dialog(R.string.user_height);
			}
			break;
			case R.id.itemStride:		// 步幅
				if (mUser.getUnit() == 0) {
					userInfoDialog(R.string.user_stride);
				} else {
					picker2Dialog(R.string.user_stride);
				}
				break;
		case R.id.itemStart:		// 睡眠开始
			// The 0 or 1 tells the dialog's OK handler whether to write the start time or the end
			// time.
			openSleepGoalDialog(getString(R.string.sleep_start),mUser.getSleepStartTime(),0);
			break;
		case R.id.itemEnd:		// 睡眠结束
			openSleepGoalDialog(getString(R.string.sleep_end),mUser.getSleepEndTime(),1);
			break;
		case R.id.itemWeight:		// 体重
			if (mUser.getUnit() == 0) {
				userInfoDialog(R.string.user_weight);
			} else {
				picker2Dialog(R.string.user_weight);
			}
			break;
		case R.id.itemUnit:		// 单位
			userInfoDialog(R.string.units);
			break;

		default:
			break;
		}
	}

	// 取消同步定时任务
	private void cancelSyncTimerTask() {
		// Clearing the field makes repeated calls do nothing and lets syncTimerTask start afresh.
		if (syncTimer != null) {
			syncTimer.purge();
			syncTimer.cancel();
			syncTimer = null;
		}
	}

	// 开始同步任务
	private void syncTimerTask() {
		// Any earlier timeout is cancelled first, so only one is ever pending.
		cancelSyncTimerTask();
		syncTimer = new Timer();
		// A java.util.Timer runs its task on a background thread, hence the post to the UI thread
		// before views change. The task fires once after 10000 ms unless the receiver or the
		// dialog's cancel button stops it first.
		syncTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textHint.setText(R.string.sync_complete_fail);
						buttonDialog.setText(android.R.string.cancel);
					}
				});
				
			}
		}, 10000L);
	}

	/**
	 * Opens a two-wheel picker for a US weight, height or stride: the first wheel holds the whole
	 * part and the second the tenths. The stored metric value is converted for display, and the
	 * chosen value is converted back before it is stored.
	 */
	private void picker2Dialog(final int type) {
		final Dialog mDialog = new Dialog(mContext, R.style.transpearentDialog);
		mDialog.setCanceledOnTouchOutside(false);
		View view = getInstance().getLayoutInflater().inflate(R.layout.dialog_number2, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(type);
		final NumberPicker numberPicker1 = (NumberPicker) view.findViewById(R.id.numberPicker1);
		final NumberPicker numberPicker2 = (NumberPicker) view.findViewById(R.id.numberPicker2);

		String valueText = "";
		// The pickers show pounds and inches, rounded to a tenth, of the stored kg and cm.
		double[] info = metricToUs(mUser.getWeight(), mUser.getHeight(), mUser.getStride());
		if(type==R.string.user_weight){
			numberPicker1.setMaxValue(600);
			numberPicker1.setMinValue(60);
			// Rounds to one decimal, e.g. 154.32358 → 1543 → 154.3. String.valueOf prints a
			// fractional digit for doubles of this size, even "154.0", so the split below yields
			// two parts.
			valueText = String.valueOf(Math.round(info[0] * 10) / 10.0);
		}else{
			// Height and stride share the 256-inch upper bound.
			numberPicker1.setMaxValue(256);
			// US strides run from 8 in, as in changeUnit's table.
			numberPicker1.setMinValue(type == R.string.user_stride ? 8 : 30);
			valueText = String.valueOf(Math.round((type == R.string.user_stride ? info[2] : info[1]) * 10) / 10.0);
		}

		String[] mValues = valueText.split("\\.");
		// Splits the decimal text of the shown value, so 65.3 gives an integer part of 65 and a
		// tenths digit of 3. Only a single digit after the point fits the 0..9 tenths picker. The
		// value must also sit inside picker1's range.
		int decimal = Integer.valueOf(mValues[1]);
		numberPicker1.setValue(Integer.valueOf(mValues[0]));

		// The tenths wheel runs 0..9 and is labelled ".0" to ".9".
		numberPicker2.setMinValue(0);
		numberPicker2.setMaxValue(9);
		numberPicker2.setValue(decimal);
		numberPicker2.setDisplayedValues(new String[] {".0", ".1", ".2", ".3", ".4",".5",".6",".7",".8",".9"});

		Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
		mDialog.setContentView(view);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Combines both wheels, e.g. 154 and 3 give 154.3; passing through text turns the
				// double sum into a float.
				float value = Float.valueOf(String.format("%s",numberPicker1.getValue() + numberPicker2.getValue()/10.0));
				// Back to the stored kg or cm.
				value = (float) (value / (type == R.string.user_weight ? 2.2046226 : 0.3937008));
				// Each branch passes the metric value on, e.g. 154.3 lb becomes about 69.99 kg;
				// setUserItem stores it and redraws the row in the current unit.
				if (type == R.string.user_weight) {		// 体重
					setUserItem(R.string.user_weight, value);
				} else  if (type == R.string.user_height) {		// 身高
					setUserItem(R.string.user_height, value);
				} else  if (type == R.string.user_stride) {		// 步幅
					setUserItem(R.string.user_stride, value);
				}
				
				// Saves the whole user. A failed update is only logged, and mUser and the row
				// already show the new value.
				try {
					userDao.update(mUser);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mDialog.show();
	}

	/**
	 * 性别、身高、体重对话款
	 * @param resIdTitle		标题
	 */
	private void userInfoDialog(final int resIdTitle) {
		final Dialog mDialog = new Dialog(mContext, R.style.transpearentDialog);
		mDialog.setCanceledOnTouchOutside(false);
		View view = getInstance().getLayoutInflater().inflate(R.layout.dialog_number, null);
		TextView title = (TextView) view.findViewById(R.id.textTitle);
		title.setText(resIdTitle);
		final NumberPicker numbers = (NumberPicker) view.findViewById(R.id.numberPicker);
		// The maximum is set before each case's minimum. Gender and units narrow the range to
		// 0..1, so their two labels cover the whole range, as setDisplayedValues requires.
		numbers.setMaxValue(256);
		switch (resIdTitle) {
		case R.string.user_gender:
			numbers.setMaxValue(1);
			numbers.setMinValue(0);
			numbers.setValue(mUser.getGender());
			numbers.setDisplayedValues(new String[] { mContext.getResources().getString(R.string.user_man),mContext.getResources().getString(R.string.user_woman)});
			break;
		case R.string.user_height:
			numbers.setMinValue(140);
			// Stored floats are cut to whole numbers for the wheel, e.g. 172.6 cm starts at 172.
			numbers.setValue((int) mUser.getHeight());
			break;
		case R.string.user_stride:
			numbers.setMinValue(30);
			numbers.setValue((int) mUser.getStride());
			break;
		case R.string.user_weight:
			numbers.setMinValue(30);
			numbers.setValue((int) mUser.getWeight());
			break;
		case R.string.units:
			numbers.setMaxValue(1);
			numbers.setMinValue(0);
			numbers.setValue(mUser.getUnit());
			numbers.setDisplayedValues(new String[] { mContext.getResources().getString(R.string.units_metric),mContext.getResources().getString(R.string.units_us)});
			break;
		default:
			break;
		}
		
		Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
		mDialog.setContentView(view);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Values from this wheel are whole numbers, passed on as floats.
				switch (resIdTitle) {
				case R.string.user_gender:		// 性别
					setUserItem(R.string.user_gender, numbers.getValue());
					break;
				case R.string.user_height:		// 身高
					setUserItem(R.string.user_height, numbers.getValue());
					break;
					case R.string.user_stride:		// 步幅
						setUserItem(R.string.user_stride, numbers.getValue());
						break;
				case R.string.user_weight:		// 体重
					setUserItem(R.string.user_weight, numbers.getValue());
					break;
				case R.string.units:		// 单位
					setUserItem(R.string.units, numbers.getValue());
					break;
				default:
					break;
				}
				
				// Runs after setUserItem has updated mUser; a failure is only logged.
				try {
					userDao.update(mUser);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mDialog.show();
	}
	
	/**
	 *  设置Item值
	 * @param resIdTitle
	 * @param value
	 */
	private void setUserItem(int resIdTitle, float value) {
		// Applies one edited field to mUser and redraws the affected rows in the current unit;
		// body values arrive in kg or cm.
		L.e("value:" + value);
		float stride;
		switch (resIdTitle) {
		case R.string.user_gender:		// 性别
			mUser.setGender((int) value);
			itemGender.setDesc(value == 0 ? mContext.getResources().getString(R.string.user_man) : mContext.getResources().getString(R.string.user_woman));
			break;
		case R.string.user_height:		// 身高
			mUser.setHeight(value);
			// Stride is recomputed whenever height changes, e.g. 170 cm gives 70.55 cm, replacing
			// any stride set earlier.
			stride = (float) (mUser.getHeight()*0.415) ;
			if(mUser.getUnit()==0){
				itemHeight.setDesc(getString(R.string.param_cm, String.format("%.1f", value)));
				itemStride.setDesc(getString(R.string.param_cm, String.format("%.1f", stride)));
			}else{
				// Weight is passed as 0 because only the height and stride entries are read.
				double[] info = metricToUs(0, value, stride);
				itemHeight.setDesc(getString(R.string.param_in, String.format("%.1f", info[1])));
				itemStride.setDesc(getString(R.string.param_in, String.format("%.1f", info[2])));
			}
			mUser.setStride(stride);
			break;
		case R.string.user_stride:		// 步幅
			// Stride is stored as a whole number here, e.g. 70.9 becomes 70; the metric row shows
			// it without further formatting.
			mUser.setStride((int) value);
			if(mUser.getUnit()==0){
				itemStride.setDesc(getString(R.string.param_cm, ""+mUser.getStride()));
			}else{
				double[] info = metricToUs(0, 0, value);
				itemStride.setDesc(getString(R.string.param_in, String.format("%.1f", info[2])));
			}
			break;
		case R.string.user_weight:		// 体重
			mUser.setWeight(value);
			if(mUser.getUnit()==0){
				// The metric weight row shows the stored float as text, without one-decimal
				// formatting.
				itemWeight.setDesc(getString(R.string.param_kg, ""+mUser.getWeight()));
			}else{
				double[] info = metricToUs(value, 0, 0);
				itemWeight.setDesc(getString(R.string.param_pound, String.format("%.1f", info[0])));
			}
			break;
		case R.string.units:		// 单位
			// Stored values stay metric, and only the row texts change. The new unit is saved
			// after the rows are redrawn, and widgetClick reads it to choose the next dialog type.
			if (value == 0.0f) {
				itemUnit.setDesc(getString(R.string.units_metric));
				itemHeight.setDesc(getString(R.string.param_cm, String.format("%.1f", mUser.getHeight())));
				itemWeight.setDesc(getString(R.string.param_kg, String.format("%.1f", mUser.getWeight())));
				itemStride.setDesc(getString(R.string.param_cm, String.format("%.1f", mUser.getStride())));
			} else {
				double[] info = metricToUs(mUser.getWeight(), mUser.getHeight(), mUser.getStride());
				itemUnit.setDesc(getString(R.string.units_us));
				itemWeight.setDesc(getString(R.string.param_pound, String.format("%.1f", info[0])));
				itemHeight.setDesc(getString(R.string.param_in, String.format("%.1f", info[1])));
				itemStride.setDesc(getString(R.string.param_in,  String.format("%.1f", info[2])));
			}
			mUser.setUnit((int) value);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Converts kg to pounds and cm to inches, returned in the order weight, height, stride; e.g.
	 * 175 cm gives 175 × 0.3937008 = 68.9 in.
	 */
	private double[] metricToUs(double weight, double height, double stride) {
		double w2pound = 2.2046226;
		double h2in = 0.3937008;
		double s2in = 0.3937008;
		
		double[] ret = new double[3];
		ret[0] = weight * w2pound;
        ret[1] = height * h2in;
        ret[2] = stride * s2in;
        
		return ret;
	}

	/**
	 * 同步数据对话框
	 */
	public void syncDialog() {
		// The dialog itself is local, but its hint and button go into fields so the timeout task
		// and the receiver can update them later.
		final Dialog mDialog = new Dialog(mContext, R.style.transpearentDialog);
		mDialog.setCanceledOnTouchOutside(false);
		View view = getInstance().getLayoutInflater().inflate(R.layout.dialog_sync_userinfo, null);
		textHint = (TextView) view.findViewById(R.id.textHint);
		buttonDialog = (Button) view.findViewById(R.id.buttonCancel);
		mDialog.setContentView(view);
		buttonDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Closing the dialog also stops the timeout, so no fail text is posted afterwards.
				cancelSyncTimerTask();
			}
		});

		mDialog.show();
	}


	/**
	 * 睡眠目标
	 */
	public void openSleepGoalDialog(String title,String desc,final int type) {
		// desc must be "HH:mm" with a two-digit hour and minute, e.g. "22:30" gives 22 and 30; any
		// other shape throws here.
		int hour = Integer.valueOf(desc.substring(0,2));
		int minute = Integer.valueOf(desc.substring(3,5));
		// The field holds one time dialog at a time, and an open one is closed before the next is
		// built.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new Dialog(mContext, R.style.transpearentDialog);
		mDialog.setCanceledOnTouchOutside(false);
		View view = getInstance().getLayoutInflater().inflate(R.layout.dialog_time_custom, null);
		mDialog.setContentView(view);

		TextView titleTv = (TextView) view.findViewById(R.id.textTitle);
		titleTv.setText(title);
		
		String[] hourArray = new String[24];
		for(int i = 0;i<hourArray.length;i++){
			hourArray[i] = ""+i;
		}

		final NumberPicker numberPickerHour = (NumberPicker) view.findViewById(R.id.numberPickerHour);
		// Shows hours zero-padded, e.g. 7 as "07".
		numberPickerHour.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		numberPickerHour.setMinValue(0);
		numberPickerHour.setMaxValue(23);
		numberPickerHour.setValue(hour);
		// Minutes can only be chosen in quarter hours.
		final String[] minites = {"00", "15","30","45" };

		final NumberPicker numberPickerMinute = (NumberPicker) view.findViewById(R.id.numberPickerMinute);
		numberPickerMinute.setMinValue(0);
		numberPickerMinute.setMaxValue(minites.length - 1);
		numberPickerMinute.setDisplayedValues(minites);
		// A stored minute that is not in the list causes no setValue call, so the wheel keeps its
		// initial value.
		for (int i = 0; i < minites.length; i++) {
			if (minute == Integer.valueOf(minites[i])) {
				numberPickerMinute.setValue(i);
			}
		}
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
				if (mDialog != null) {
					mDialog.dismiss();
				}
				int hour = numberPickerHour.getValue();
				// Maps the wheel index back to minutes, then pads both parts, e.g. hour 7 and
				// index 2 give "07:30".
				int minute = Integer.valueOf(minites[numberPickerMinute.getValue()]);
				String desc = String.format("%02d:%02d", hour,minute);

				if (type == 0) {
					mUser.setSleepStartTime(desc);
				} else {
					mUser.setSleepEndTime(desc);
				}
				try {
					// This save goes through a fresh UserDao rather than the userDao field.
					UserDao mUserDao = new UserDao(mContext, User.class);
					mUserDao.update(mUser);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both rows are refreshed even though only one of them changed.
				itemStart.setDesc(mUser.getSleepStartTime());
				itemEnd.setDesc(mUser.getSleepEndTime());
			}
		});
		mDialog.show();
	}
	
	/**
	 * Created along with the fragment, so it already exists whenever onResume registers it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Actions.ACTION_SYNC_USER.equals(intent.getAction())) {
				L.e("同步完成...");
				// Cancelling first stops the timeout from later overwriting the success text with
				// the fail text.
				cancelSyncTimerTask();
				// Both views stay null until the first sync dialog has been opened.
				if (textHint != null) {
					textHint.setText(R.string.sync_complete_success);
				}
				
				if (buttonDialog != null) {
					buttonDialog.setText(android.R.string.ok);
				}
			}
		}
	};
	
}
