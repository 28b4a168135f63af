/*
 * Manages a list of SOS e-mail addresses stored through MailDao. onCreateView inflates and wires
 * the views once, and onStart reloads every stored address and binds a fresh MailAdapter each time
 * the fragment starts. The add button opens a dialog that checks the typed address and refuses
 * when three are already stored. If the DAO reports the address absent, the dialog inserts it,
 * refills the shared mails list in place and notifies the adapter. mailDialog relies on onStart
 * having already set adapter and mails.
 */
package com.garravex.smartble.uwatch.fragment.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravex.smartble.common.dao.IMailDao;
import com.garravex.smartble.common.dao.impl.MailDao;
import com.garravex.smartble.common.entity.Mail;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.adapter.MailAdapter;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.T;

import java.util.ArrayList;
import java.util.List;

public class FragmentSettingMail extends SmartBleBaseFragment {


    private View mRootView;
    private Context mContext;

    private ImageView imageBack;
    private ImageView imageAdd;
    private ListView listMail;

    private IMailDao mailDao;

    /**
     * Shared by onStart and the dialog: onStart replaces it with the DAO result, while the dialog
     * clears and refills this same object rather than assigning a new list.
     */
    private List<Mail> mails = new ArrayList<>();
    private MailAdapter adapter;

    public FragmentSettingMail() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_setting_mail, container, false);
            mContext = getActivity();
            // The DAO is built once together with the view and is reused by onStart and the
            // dialog.
            mailDao = new MailDao(mContext, Mail.class);
            setupViews();
        }
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on every start, so the list shows the stored rows each time the screen comes
            // back. A query failure is only printed, and mails and adapter keep their previous
            // values.
            mails = mailDao.queryForAll();
            adapter = new MailAdapter(getActivity(), mails);
            listMail.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupViews() {

        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        imageAdd = (ImageView) mRootView.findViewById(R.id.imageAdd);
        imageAdd.setVisibility(View.VISIBLE);
        imageAdd.setOnClickListener(this);
        TextView textTitle = (TextView) mRootView.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sos);
        listMail = (ListView) mRootView.findViewById(R.id.listMailPhone);

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.imageAdd:
                // 弹出增加邮箱的对话框，用户可自行输入
                mailDialog();
                break;
        }
    }

    private void mailDialog() {
        // Touching outside does not close the dialog; only the two buttons or a finished add close
        // it.
        final Dialog mDialog = new Dialog(mContext, R.style.transpearentDialog);
        mDialog.setCanceledOnTouchOutside(false);
        View view = getInstance().getLayoutInflater().inflate(R.layout.dialog_mail, null);
        TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sos);

        final EditText edtMail = (EditText) view.findViewById(R.id.edit_mail);

        Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
        Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);

        mDialog.setContentView(view);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) mDialog.dismiss();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limit of three addresses. The count comes from the last load of mails, and with
                // three or more the dialog just closes with the sos_tip_more toast.
                if (mails != null && mails.size() >= 3) {
                    T.show(getContext(), R.string.sos_tip_more);
                    if (mDialog != null) mDialog.dismiss();
                    return;
                }

                // Concatenation with an empty string turns the Editable into a String. Empty input
                // then gets the mail_receive toast, and the dialog stays open.
                String mailtext = edtMail.getText()+"";
                if (mailtext == null || "".equals(mailtext)) {
                    T.show(getContext(), R.string.mail_receive);
                    return;
                }

                String mailRegex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
                if (!mailtext.matches(mailRegex)) {
                    T.show(getContext(), R.string.mail_tips);
                    return;
                }

                Mail mail = null;
                try {

                    // queryByMail reports whether the address is already stored; a duplicate only
                    // gets the mail_added toast.
                    boolean exists = mailDao.queryByMail(mailtext);
                    if (!exists) {
                        mail = new Mail(mailtext);
                        mailDao.create(mail);
                        T.show(getContext(), R.string.mail_add_succ);
                        // Reloads from the DAO into the same list so the new row and the DAO's
                        // order are shown.
                        mails.clear();
                        mails.addAll(mailDao.queryForAll());
                        adapter.notifyDataSetChanged();
                    } else {
                        T.show(getContext(), R.string.mail_added);
                    }
                    // Reached on both a new address and a duplicate. If the DAO throws, this line
                    // is skipped and the dialog stays open.
                    if (mDialog != null) mDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        mDialog.show();
    }

}
