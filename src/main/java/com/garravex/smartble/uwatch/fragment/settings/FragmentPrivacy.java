/*
 * Shows the privacy text from a string resource, turned from HTML into styled text, under a title
 * and a back icon that pops the fragment back stack. The root view is inflated once and kept, so
 * later onCreateView calls return the same view without running setupViews again.
 */
package com.garravex.smartble.uwatch.fragment.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;

public class FragmentPrivacy extends SmartBleBaseFragment {
	private ImageView imageBack;
	private TextView txtHtml;
	private View mRootView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Inflates the main layout.
     *
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	if (mRootView == null) {
            // The soft keyboard is hidden only on first creation, when the layout is inflated.
            getInstance().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            mRootView = inflater.inflate(R.layout.fragment_privacy, container, false);
            setupViews();
        }
        return mRootView;       
    }
    
    private void setupViews() {
		//返回图标
        imageBack = (ImageView)mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        //标题
        TextView title = (TextView)mRootView.findViewById(R.id.textTitle);		
        title.setText(R.string.privacy);
        
        txtHtml = (TextView)mRootView.findViewById(R.id.textView);
        // Html.fromHtml turns the markup in the string into spans, so tags show as formatting
        // rather than as literal text.
        Spanned info = Html.fromHtml(getString(R.string.privacy_msg));
        txtHtml.setText(info);
    }

	@Override
	public void widgetClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}
	
}
