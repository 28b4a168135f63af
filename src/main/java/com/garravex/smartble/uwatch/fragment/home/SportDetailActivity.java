/*
 * Shows step totals and a column chart of steps for the current day, week or month. initViews
 * loads the user with id 1, whose unit, weight and stride later steps read, and then draws the day
 * view. Each change in the radio group calls buildColumnData again with the chosen ChartShowType
 * and the current time. buildColumnData asks RecordDao for the total steps, the activity time and
 * a per-slot step list, and fills the four text fields. It then passes the list to
 * generateColumnData, which puts each record in an hour, weekday or day-of-month column and
 * replaces the chart data.
 */
package com.garravex.smartble.uwatch.fragment.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garravex.smartble.common.dao.IRecordDao;
import com.garravex.smartble.common.dao.IUserDao;
import com.garravex.smartble.common.dao.impl.RecordDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.ChartShowType;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseActivity;
import com.garravex.smartble.uwatch.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class SportDetailActivity extends SmartBleBaseActivity {
	private ColumnChartView chart;
	
	/**
	 * A new object is built and set on the chart by each generateColumnData call.
	 */
	private ColumnChartData data;
	
	private boolean hasAxes = true;
	private boolean hasAxesNames = false;
	private boolean hasLabels = false;
	private boolean hasLabelForSelected = true;
	
	private RadioGroup rgDateSel;
	private TextView txtSteps, txtDistance, txtCal, txtTm;
	private TextView detailDistance;
	private SeekBar sbTargetRate;
	
	private ImageView imageBack;
	
	private IRecordDao mRecordDao;
	/**
	 * Loaded once in initViews and read by the unit check and by every buildColumnData call for
	 * weight, stride and unit.
	 */
	private User mUser;
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sport_detail);
		// 返回图标
		imageBack = (ImageView) findViewById(R.id.imageBack);
		imageBack.setOnClickListener(this);
		( (TextView) findViewById(R.id.textTitle)).setText(R.string.sport_details);
		// The thin condensed font from assets goes on the four number fields below, which show
		// zero values until the first build.
		Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaLT37ThinCondensed.ttf");
		
		rgDateSel = (RadioGroup) this.findViewById(R.id.rgDateSel);
		
		txtSteps = (TextView) findViewById(R.id.txtSteps);
		txtSteps.setTypeface(mFont);
		txtSteps.setText("0");

		txtDistance = (TextView) findViewById(R.id.txtDistance);
		txtDistance.setTypeface(mFont);
		txtDistance.setText("0");

		//用户设定距离单位，0：米，1:码
		detailDistance = (TextView) this.findViewById(R.id.detailDistance);
		mRecordDao = new RecordDao(this, Record.class);
		IUserDao mUserDao = new UserDao(this, User.class);
		// The user is loaded before the unit label and the first buildColumnData call, because
		// both read it; a failed query is only printed, not rethrown.
		try {
			mUser = mUserDao.queryById(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unit 0 labels distance in metres and any other value in yards, matching the conversion
		// in buildColumnData.
		if (mUser.getUnit() == 0) {
			detailDistance.setText(R.string.sports_distance_m);
		} else {
			detailDistance.setText(R.string.sports_distance_yd);
		}
		
		txtCal = (TextView) findViewById(R.id.txtCal);
		txtCal.setTypeface(mFont);
		txtCal.setText("0");
		
		txtTm = (TextView) findViewById(R.id.txtTm);
		txtTm.setTypeface(mFont);
		txtTm.setText("00:00");
		
		chart = (ColumnChartView) findViewById(R.id.sportChartDetails);
		
		sbTargetRate = (SeekBar) findViewById(R.id.sbTargetRate);
		
		// Each check change rebuilds totals and chart for the chosen period around the current
		// time; an id other than the three buttons keeps the DAY default.
		rgDateSel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ChartShowType showType = ChartShowType.DAY;
				switch (checkedId) {
				case R.id.rbDay:
					showType = ChartShowType.DAY;
					break;
				case R.id.rbWeek:
					showType = ChartShowType.WEEK;
					break;
				case R.id.rbMonth:
					showType = ChartShowType.MONTH;
					break;
	
				default:
					break;
				}
				try {
					buildColumnData(showType, AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATETIME));
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
		
		// The day view is drawn first, before any check change happens.
		try {
			buildColumnData(ChartShowType.DAY, AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATETIME));			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected void initVariables() {
		
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	public void widgetClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Fills the four totals and the chart for the period containing dateStr. The three branches
	 * differ only in the ChartShowType passed to the DAO, and WEEK queries from its first day.
	 */
	private void buildColumnData(ChartShowType showType, String dateStr) throws Exception {
		// These defaults mean a ChartShowType outside the three branches gives a step total of 0,
		// activity time 00:00 and an empty record list, which generateColumnData draws as 24 hour
		// columns of fresh Records.
		List<Record> mListSteps = new ArrayList<Record>();
		int sumTotalStep = 0;
		String activityTime = "00:00";
		if (showType == ChartShowType.DAY){
			sumTotalStep = mRecordDao.sumTotalStep(ChartShowType.DAY, dateStr);
			activityTime = mRecordDao.queryActivityTm(ChartShowType.DAY, dateStr);
			mListSteps = mRecordDao.sumStepList(ChartShowType.DAY, dateStr);
		}else if(showType == ChartShowType.WEEK){
			dateStr = AndroidUtils.getWeekQueryTm(true, "");
			sumTotalStep = mRecordDao.sumTotalStep(ChartShowType.WEEK, dateStr);
			activityTime = mRecordDao.queryActivityTm(ChartShowType.WEEK, dateStr);
			mListSteps = mRecordDao.sumStepList(ChartShowType.WEEK, dateStr);
		}else if(showType == ChartShowType.MONTH){
			sumTotalStep = mRecordDao.sumTotalStep(ChartShowType.MONTH, dateStr);
			activityTime = mRecordDao.queryActivityTm(ChartShowType.MONTH, dateStr);
			mListSteps = mRecordDao.sumStepList(ChartShowType.MONTH, dateStr);
		}
		
		// Calories and distance come from the period's total steps with the user's weight and
		// stride; the stride is cut to an int for the distance call.
		float fCal = AndroidUtils.calcCal(sumTotalStep, mUser.getWeight(), mUser.getStride());
		int calDistance = AndroidUtils.calcDistance(sumTotalStep, (int) mUser.getStride());
		
		txtSteps.setText(sumTotalStep + "");
		if (mUser.getUnit() == 0) {
			// Integer division by 100 comes first, so the yard branch converts whole units: 12345
			// gives 123 in metres and (int)(123 * 1.0936133) = 134 in yards.
			txtDistance.setText(String.format("%d", calDistance/100));
		} else {
			txtDistance.setText(String.format("%d", (int)(calDistance/100 * 1.0936133)));
		}	
		
		//calculate cal
		txtCal.setText(String.format("%d", (int) fCal));
		txtTm.setText(activityTime);
		// generateColumnData gets the same dateStr the queries used, and its MONTH case sizes the
		// columns from it.
		generateColumnData(showType, dateStr, mListSteps);
	}
	
	/**
	 * Builds one column per hour, weekday or day of month and sets them on the chart. Every index
	 * is first given a new Record so gaps still get a column, then each queried record replaces
	 * the one at its index; when two records share an index, the later one in the list stays.
	 */
	private void generateColumnData(ChartShowType showType, String dateStr, List<Record> mListRecord) {
		int[] chartDate;
		// Parsed as yyyy-MM-dd HH:mm; only the MONTH branch uses the result.
		Date startDate = AndroidUtils.string2Date(dateStr, "yyyy-MM-dd HH:mm");
		if (showType == ChartShowType.MONTH) {
			Calendar mc = Calendar.getInstance();
	        mc.setTime(startDate);
	        
			// getActualMaximum gives the length of the month holding startDate, e.g. 30 columns
			// for a 30-day month or 29 for a leap-year February.
			chartDate = new int[mc.getActualMaximum(Calendar.DAY_OF_MONTH)];
		}else if (showType == ChartShowType.WEEK) {
			chartDate = new int[7];
		}else {//Day
			chartDate = new int[24];
		}
		
		Map<Integer, Record> mRecordSortMap = new HashMap<Integer, Record>();
		Record mRecord;
		for (int i = 0; i < chartDate.length; i++) {
			mRecord = new Record();
			mRecordSortMap.put(i, mRecord);
		}
		for (int i = 0; i < mListRecord.size(); i++) {
			mRecord = mListRecord.get(i);
			int idx = 0;
			String tm = mRecord.getRecordTm();
			if (showType == ChartShowType.DAY) {
				// Characters 11-12 of the record time are the hour, so a record at 14:xx fills
				// column 14 of 24.
				idx = Integer.valueOf(tm.substring(11, 13));
			} else if(showType == ChartShowType.WEEK){
				Calendar c = Calendar.getInstance();
				c.setTime(AndroidUtils.string2Date(tm, AndroidUtils.DATE));
				// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 maps Sunday
				// to column 0 and Saturday to column 6, matching the label switch below.
				idx = c.get(Calendar.DAY_OF_WEEK) - 1;
			}else if(showType == ChartShowType.MONTH){
				// Characters 8-9 are dd, the day of the month, which counts from 1, so day d goes to column d-1.
				idx = Integer.valueOf(tm.substring(8, 10)) - 1;
			}
			mRecordSortMap.put(idx, mRecord);
		}
		// One subcolumn per column.
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;

		for (int i = 0; i < chartDate.length; ++i) {
			mRecord = mRecordSortMap.get(i);
			values = new ArrayList<SubcolumnValue>();
			// Column height is the record's step count, drawn in the single chart line colour.
			values.add(new SubcolumnValue(mRecord.getSteps(), getResources().getColor(R.color.color_chart_line)));
			String label = "";
			if (showType == ChartShowType.DAY) {
				// Hour labels are zero padded, e.g. column 9 shows 09:00.
				label = String.format("%02d:00", i);
			}else if (showType == ChartShowType.WEEK) {
				// i + 1 turns the column index back into the DAY_OF_WEEK number, so case 1 labels
				// Sunday's column 0.
				switch (i + 1) {
				case 1:
					label = getString(R.string.alarm_clock_sun);
					break;
				case 2:
					label = getString(R.string.alarm_clock_mon);
					break;
				case 3:
					label = getString(R.string.alarm_clock_tues);
					break;
				case 4:
					label = getString(R.string.alarm_clock_wed);
					break;
				case 5:
					label = getString(R.string.alarm_clock_tue);
					break;
				case 6:
					label = getString(R.string.alarm_clock_fri);
					break;
				case 7:
					label = getString(R.string.alarm_clock_sat);
					break;

				default:
					break;
				}
				
			}else{
				// Month columns are labelled with the day number, so column 0 shows 1.
				label = (i + 1) + ""; //dd
			}	
			
			axisValues.add(new AxisValue(i).setLabel(label));
			
			// A value label appears only on the column the user has selected.
			columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
		}

		data = new ColumnChartData(columns);
		
		Axis axisX = new Axis(axisValues).setHasLines(true);
		data.setAxisXBottom(axisX);
		// The Y axis reserves room for two label characters.
		data.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(2));

		chart.setColumnChartData(data);

		// Keep the selected column highlighted.
		chart.setValueSelectionEnabled(true);
		// Zoom and scroll act only along the X axis, so a month of up to 31 columns can be widened
		// without changing the step scale.
		chart.setZoomType(ZoomType.HORIZONTAL);				
	}
}
