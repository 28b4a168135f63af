/*
 * Shows a help screen whose body is an HTML string resource rendered into a TextView, with a back
 * button that pops the fragment back stack. The inflated root view is kept in a field and reused,
 * so the views are set up only on the first onCreateView call.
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

/**
 * 使用说明、帮助
 */
public class FragmentSettingHelp extends SmartBleBaseFragment {

    /**
     * Cached root view; while it is non-null, onCreateView returns it as is and setupViews is not
     * run again.
     */
    private View mRootView;
    private ImageView imageBack;

    private TextView txtHtml;

    public FragmentSettingHelp() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            // Keeps the soft keyboard hidden on the window returned by getInstance(); done only
            // when the view is first built.
            getInstance().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            mRootView = inflater.inflate(R.layout.fragment_setting_help, container, false);
            setupViews();
        }
        return mRootView;
    }

    private void setupViews() {
        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        // The fragment is registered as the click listener; widgetClick below matches this view's
        // id.
        imageBack.setOnClickListener(this);
        TextView textTitle = (TextView) mRootView.findViewById(R.id.textTitle);
        textTitle.setText(R.string.help_instructions);

        txtHtml = (TextView) mRootView.findViewById(R.id.textView);
        // Html.fromHtml turns the tags in the help_content string into styled spans, so the
        // TextView shows formatting instead of raw tags.
        Spanned spanned = Html.fromHtml(getString(R.string.help_content));
        txtHtml.setText(spanned);

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
        }
    }

}
