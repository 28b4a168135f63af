/*
 * Shows the app version and the firmware version, and opens the help or privacy page through the
 * host's showFragment. onCreateView inflates the layout once and stores the activity as mContext
 * before setupViews, which needs it to read stored settings; later calls return the cached root.
 * Clicks on the back icon, the help item and the privacy text reach widgetClick, where back pops
 * the fragment back stack.
 */
package com.garravex.smartble.uwatch.fragment.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.AppUtils;
import com.garravex.smartble.uwatch.utils.SPUtil;
import com.garravex.smartble.uwatch.view.TextViewItem;

public class FragmentSettingAbout extends SmartBleBaseFragment{
	private ImageView imageBack;
	private Context mContext;
	private TextViewItem itemUpdateApp, itemUpdateFirmware, itemHelpSetting;
	private TextView textPrivacy;
	private View mRootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.fragment_setting_about, container, false);
			mContext = getActivity();
			setupViews();
		}
		return mRootView;
	
	}

	@Override
	public void widgetClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			getFragmentManager().popBackStack();
			break;
		case R.id.itemHelpSetting:
			// Each tap creates a new fragment and shows it under a fixed tag.
			getInstance().showFragment(new FragmentSettingHelp(), "FragmentHelp");
			break;
		case R.id.textPrivacy:
            getInstance().showFragment(new FragmentPrivacy(), "FragmentPrivacy");
		default:
			break;
		}
	}
	
	public void setupViews(){
		 //返回图标
	    imageBack = (ImageView)mRootView.findViewById(R.id.imageBack);
	    imageBack.setOnClickListener(this);
	    //标题
	    TextView title = (TextView)mRootView.findViewById(R.id.textTitle);		
	    title.setText(R.string.about_us);
	    
		itemUpdateApp = (TextViewItem) mRootView.findViewById(R.id.itemAppVersion);
		// The version name is taken from AppUtils for the host activity.
		itemUpdateApp.setDesc(AppUtils.getVersionName(getInstance()));
		
		itemUpdateFirmware = (TextViewItem) mRootView.findViewById(R.id.itemFireVersion);
		// The firmware version is read from preferences under the key fwver; until one is stored,
		// the item shows an empty description.
		itemUpdateFirmware.setDesc(SPUtil.getInstance(mContext).getStringValue("fwver", ""));
		
		itemHelpSetting = (TextViewItem) mRootView.findViewById(R.id.itemHelpSetting);
		itemHelpSetting.setOnClickListener(this);
		
	    textPrivacy = (TextView) mRootView.findViewById(R.id.textPrivacy);
	    textPrivacy.setOnClickListener(this);
	}
}
