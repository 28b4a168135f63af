/*
 * Takes the city list from OfflineMapManager once, when the root view is first inflated, and draws
 * each row from the OfflineMapCity objects in that list. A tap starts a download by city name. The
 * manager reports back through onDownload, which only redraws, so each row shows the state and
 * completeCode its object holds at that moment. The manager is destroyed together with the
 * fragment.
 */
package com.garravex.smartble.uwatch.labs.offlinemap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;

import java.util.List;

/**
 * Offline maps: the city maps the offline-map manager offers; a tap downloads one, its row showing the
 * progress and state.
 */
public class FragmentOfflineMap extends SmartBleBaseFragment implements OfflineMapManager.OfflineMapDownloadListener {
    private View mRootView;
    private OfflineMapManager mapManager;
    private List<OfflineMapCity> cities;

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // cities is assigned before setAdapter is called, so the list view never asks for a
            // count while it is still null.
            return cities.size();
        }

        @Override
        public OfflineMapCity getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_offline_map, parent, false);
            }
            OfflineMapCity city = getItem(position);
            ((TextView) convertView.findViewById(R.id.textCity)).setText(city.getCity());
            // The size is shifted right by 20, that is divided by 1048576 and truncated, so
            // 52428800 shows as 50 and anything below 1048576 as 0.
            String state = getString(R.string.offline_map_size, (int) (city.getSize() >> 20));
            // Only a loading or finished city replaces the size text; every other state keeps it.
            // The progress bar gets completeCode whatever the state.
            if (city.getState() == OfflineMapCity.STATE_LOADING) {
                state = getString(R.string.offline_map_downloading, city.getcompleteCode());
            } else if (city.getState() == OfflineMapCity.STATE_SUCCESS) {
                state = getString(R.string.offline_map_downloaded);
            }
            ((TextView) convertView.findViewById(R.id.textState)).setText(state);
            ((ProgressBar) convertView.findViewById(R.id.progressCity)).setProgress(city.getcompleteCode());
            return convertView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later onCreateView calls, e.g. when the fragment
        // returns from the back stack, so the manager and the list are created only once per
        // fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_offline_map, container, false);
            ((TextView) mRootView.findViewById(R.id.textTitle)).setText(R.string.labs_offline_map);
            mRootView.findViewById(R.id.imageBack).setOnClickListener(this);
            // Passing this registers the fragment as the download listener whose onDownload is
            // called back.
            mapManager = new OfflineMapManager(getActivity(), this);
            cities = mapManager.getOfflineMapCityList();
            ListView listCity = (ListView) mRootView.findViewById(R.id.listCity);
            listCity.setAdapter(adapter);
            listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Starts the download by the name from the cached list; the redraw right after
                    // shows any state change the manager has already made.
                    mapManager.downloadByCityName(cities.get(position).getCity());
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return mRootView;
    }

    @Override
    public void widgetClick(View view) {
        if (view.getId() == R.id.imageBack) {
            // Pops the fragment back stack, which returns to the previous screen.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDownload(int state, int completeCode, String city) {
        // Ignores its arguments and redraws every visible row, which then reads its figures from
        // its OfflineMapCity object.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the manager created in onCreateView; it lives as long as the fragment, not just
        // its view.
        mapManager.destroy();
    }
}
