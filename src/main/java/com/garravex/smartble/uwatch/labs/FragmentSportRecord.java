/*
 * Lists the recorded sessions of one sport type and opens the matching map screen when one is
 * tapped. The "sport_type" argument chooses the title, the rows queried from SportDetailDao and
 * which map fragment toMap shows. While building its view, the screen also sets the app's location
 * type to 2 and asks to turn on GPS if it is off.
 */
package com.garravex.smartble.uwatch.labs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravex.smartble.common.dao.ISportDetailDao;
import com.garravex.smartble.common.dao.impl.SportDetailDao;
import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.common.service.LocationService;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.GPSUtils;

import java.util.List;

/**
 * desc: 运动记录
 */
public class FragmentSportRecord extends SmartBleBaseFragment {


    private ImageView imageBack;
    private ListView listSport;
    private int sportType;
    private Context mContext;

    private View mRootView;
    private ISportDetailDao sportLocationDao;
    private List<SportDetail> sportDetails;

    private TextView txtTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance, so the query and the GPS check do not
        // repeat when it is shown again from the back stack.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_sport_record, container, false);
            mContext = getActivity();
            // getInt returns 0 when the argument is missing; 0 then fails both type checks below.
            sportType = getArguments().getInt("sport_type");
            setupViews();

            getApp().setLocationType(2);

            // Only asks to open GPS when GPSUtils reports it is off.
            if (!GPSUtils.isOpen(getActivity())) {
                GPSUtils.openGPS(getActivity());
            }
        }
        return mRootView;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
        }
    }

    protected void setupViews() {


        txtTitle = mRootView.findViewById(R.id.textTitle);
        // Types other than running and cycling keep the layout's own title text.
        if (sportType == LocationService.SPORT_TYPE_RUN) {
            txtTitle.setText(R.string.labs_run);
        } else if (sportType == LocationService.SPORT_TYPE_CYCLING) {
            txtTitle.setText(R.string.labs_cycling);
        }
        imageBack = mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);

        listSport = mRootView.findViewById(R.id.list_sport);
        listSport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's SportDetail for that row; its sportId
                // chooses the session shown on the map.
                SportDetail sportDetail = (SportDetail)parent.getItemAtPosition(position);
                int sportId = sportDetail.getSportId();
                toMap(sportId);
            }
        });



        sportLocationDao = new SportDetailDao(mContext, SportDetail.class);
        // The rows returned by querySportCount for this type become the list's entries, held by
        // reference in both this field and the adapter.
        sportDetails = sportLocationDao.querySportCount(sportType);
        SportRecordAdapter adapter = new SportRecordAdapter(mContext, sportDetails);
        listSport.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The "sportId" key matches what both map fragments read; for other sport types, nothing
     * opens.
     */
    private void toMap(int sportId){
        Bundle bundle = new Bundle();
        bundle.putInt("sportId", sportId);
        if (sportType == LocationService.SPORT_TYPE_CYCLING) {
            FragmentSportMapCycling fragmentSportMapCycling = new FragmentSportMapCycling();
            fragmentSportMapCycling.setArguments(bundle);
            getInstance().showFragment(fragmentSportMapCycling,"FragmentSportMapCycling");
        } else if (sportType == LocationService.SPORT_TYPE_RUN) {
            FragmentSportMapRun fragmentSportMapRun = new FragmentSportMapRun();
            fragmentSportMapRun.setArguments(bundle);
            getInstance().showFragment(fragmentSportMapRun,"FragmentSportMapRun");
        }
    }
}
