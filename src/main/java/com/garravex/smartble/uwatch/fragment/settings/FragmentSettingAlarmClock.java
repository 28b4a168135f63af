/*
 * Lists the stored alarm clocks, opens an editor for a tapped alarm and sends user data to the
 * watch over BLE. onStart reloads every alarm from AlarmClockDao into a new adapter. When
 * connected, the sync button queues a user-info command, starts an 8-second timer and shows a
 * dialog. An ACTION_SYNC_USER broadcast, received between onResume and onStop, marks success and
 * cancels the timer; otherwise the timer reports failure in the same dialog. The timer and the
 * receiver share isSyncCompleted and the dialog's views.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.IAlarmClockDao;
import com.garravex.smartble.common.dao.impl.AlarmClockDao;
import com.garravex.smartble.common.entity.AlarmClock;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.adapter.AlarmClockAdapter;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentSettingAlarmClock extends SmartBleBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

	private List<AlarmClock> alarmClocks = new ArrayList<AlarmClock>();
	private AlarmClockAdapter adapter;
	private ListView listAlarmClock;
	private ImageView imageBack;
	private Button buttonSync;
	private IAlarmClockDao myAlarmClockDao;
	private Context mContext;
	private View mRootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_setting_alarmclock, container, false);
			// The DAO and context are created with the first inflated view, before setupViews and
			// before onStart queries the DAO.
			myAlarmClockDao = new AlarmClockDao(getInstance(), AlarmClock.class);
			mContext = getActivity();
			setupViews();
		}
		return mRootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		getInstance().registerReceiver(receiver, new IntentFilter(Actions.ACTION_SYNC_USER));
	}

	@Override
	public void onStop() {
		super.onStop();
		getInstance().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a pending timer from updating the dialog after the fragment is
		// destroyed.
		cancelSyncTimerTask();
	}


	private Timer syncTimer;
	private boolean isSyncCompleted = false;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Success is recorded and the timer cancelled, so the failure message does not follow;
			// the null check covers a broadcast that arrives before any dialog has been built.
			isSyncCompleted = true;
			L.e("同步完成...");
			cancelSyncTimerTask();
			if (textDialogContent != null) textDialogContent.setText(R.string.sync_complete_success);
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// The list and adapter are rebuilt on every start, so alarm changes stored elsewhere
			// show after returning to this screen.
			alarmClocks = myAlarmClockDao.queryForAll();
			adapter = new AlarmClockAdapter(getActivity(), alarmClocks);
			listAlarmClock.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void setupViews(){
	    imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
	    imageBack.setOnClickListener(this);
	    TextView title = (TextView) mRootView.findViewById(R.id.textTitle);		
	    title.setText(R.string.alarm_clock);
	    
	    listAlarmClock = (ListView) mRootView.findViewById(R.id.listAlarmClock);
	    listAlarmClock.setOnItemClickListener(this);
	    
	    buttonSync = (Button) mRootView.findViewById(R.id.buttonSync);
	    buttonSync.setText(getString(R.string.user_sync));
	    buttonSync.setOnClickListener(this);
	}
	
	private void cancelSyncTimerTask() {

		// Timer.cancel drops the pending task, and nulling the field turns repeat calls into
		// no-ops.
		if (syncTimer != null) {
			syncTimer.cancel();
			syncTimer = null;
		}
	}

	private void syncTimerTask() {

		// Any earlier timer is cancelled and the flag reset first, so only the latest sync decides
		// the message.
		cancelSyncTimerTask();
		isSyncCompleted = false;
		syncTimer = new Timer();
		// After 8000 ms, unless cancelled first, the task shows failure with a Cancel button, or
		// success with OK if the flag was set but the timer still ran.
		syncTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer runs on its own thread, so dialog updates go through runOnUiThread.
				getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isSyncCompleted) {
							textDialogContent.setText(R.string.sync_complete_success);
							buttonDialog.setText(android.R.string.ok);
						} else {
							textDialogContent.setText(R.string.sync_complete_fail);
							buttonDialog.setText(android.R.string.cancel);
						}
					}
				});
			}
		}, 8000);
	}
	/**
	 * [同步对话框]
	 */
	private Dialog mDialog;
	private TextView textDialogContent;
	private Button buttonDialog;
	
	private void syncDialog() {
		// Touches outside do not close the dialog; its button dismisses it and cancels the timer.
		mDialog = new Dialog(getActivity(), R.style.transpearentDialog);
		mDialog.setCanceledOnTouchOutside(false);

		View view = getInstance().getLayoutInflater().inflate(R.layout.dialog_sync_userinfo, null);
		TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
		textTitle.setText(R.string.alarm_clock_sync);
		textDialogContent = (TextView) view.findViewById(R.id.textHint);
		textDialogContent.setText(R.string.alarm_clock_sync_tips);

		mDialog.setContentView(view);

		buttonDialog = (Button) view.findViewById(R.id.buttonCancel);
		buttonDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				cancelSyncTimerTask();
			}
		});
		mDialog.show();
	}
	@Override
	public void widgetClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			getFragmentManager().popBackStack();
			break;
		case R.id.buttonSync:
			if(BleService.getInstance().isConnect()){	
				try {
					// The command is queued only when BleService reports a connection; if building
					// it fails, the error is printed, and the timer and dialog still start.
					BleService.AddCommand2Queue(DAProtocol.buildUserInfo(mContext));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The timer starts before the dialog exists but only reads the dialog's views 8
				// seconds later.
				syncTimerTask();
				syncDialog();
			}else{
				T.show(mContext,  R.string.sync_tip_connect);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlarmClock alarmClock = (AlarmClock) parent.getItemAtPosition(position);
		// Integer.toBinaryString starts with 1 for every nonzero value, so the editor opens for
		// any repeat other than 0; e.g. repeat 5 gives 101 and opens it, while 0 gives 0 and the
		// tap does nothing.
		if(Integer.valueOf(Integer.toBinaryString(alarmClock.getRepeat()).substring(0, 1)) == 1){
			Bundle bundle = new Bundle();
			bundle.putSerializable("alarmClock", alarmClock);
			FragmentSettingAlarmClockEdit fragmentAlarmClockEdit = new FragmentSettingAlarmClockEdit();
			fragmentAlarmClockEdit.setArguments(bundle);
			getInstance().showFragment(fragmentAlarmClockEdit, "fragmentSettingAlarmClockEdit");
		}
	}

}
