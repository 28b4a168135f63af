/*
 * Manages SOS contacts stored through SosPhoneDao, picked from the phone's contacts. The add
 * button starts the system contact picker. On Android 6.0 and later it first asks for contacts
 * permission through AndPermission when read access is missing, and the permission listener starts
 * the picker once access is granted. onActivityResult reads the picked contact's id and name,
 * looks up a phone number, and stores a new SosPhone when fewer than three exist. It then appends
 * the new entry to the shared list that the adapter was built with. onStart reloads that list from
 * the DAO and binds a new adapter each time.
 */
package com.garravex.smartble.uwatch.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravex.smartble.common.dao.ISosPhoneDao;
import com.garravex.smartble.common.dao.impl.SosPhoneDao;
import com.garravex.smartble.common.entity.SosPhone;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.adapter.SosPhoneAdapter;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.T;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentSettingSos extends SmartBleBaseFragment {


    private View mRootView;
    private Context mContext;

    private ImageView imageBack;
    private ImageView imageAdd;
    private ListView listSosPhone;

    private ISosPhoneDao sosPhoneDao;

    /**
     * Shared list: onStart replaces it with the DAO result, and onActivityResult appends to it in
     * place.
     */
    private List<SosPhone> sosPhones = new ArrayList<>();
    private SosPhoneAdapter adapter;
    /**
     * Receives the AndPermission results that onRequestPermissionsResult forwards. It is used for
     * request code 100, from both the add button and permission().
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {// 权限申请成功回调。
            L.e("success.requestCode:" + requestCode);
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // Request code 1 is the same one the add button uses; onActivityResult handles both
            // the same way.
            startActivityForResult(intent, 1);
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {// 权限申请失败回调。
            // On denial the failure is only logged, and no picker opens.
            L.e("failed.requestCode:" + requestCode);
        }
    };

    public FragmentSettingSos() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_setting_sos, container, false);
            mContext = getActivity();
            sosPhoneDao = new SosPhoneDao(mContext, SosPhone.class);
            setupViews();
        }
        return mRootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on every start, so the list matches the DAO; a failure is printed and leaves
            // the previous list and adapter.
            sosPhones = sosPhoneDao.queryForAll();
            adapter = new SosPhoneAdapter(getActivity(), sosPhones);
            listSosPhone.setAdapter(adapter);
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
        listSosPhone = (ListView) mRootView.findViewById(R.id.listSosPhone);

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.imageAdd:
                // From API 23, contacts access is a runtime permission. With READ_CONTACTS
                // granted, the picker opens at once; otherwise permission is requested and the
                // picker waits for the listener. Below 23, execution falls through to the plain
                // picker launch.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    boolean hasReadContacts = AndPermission.hasPermission(mContext, Manifest.permission.READ_CONTACTS);
                    if (hasReadContacts) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 1);
                        return;
                    } else {
                        // Asks for both read and write contacts under code 100; the listener opens
                        // the picker on success.
                        AndPermission.with(this)
                                .requestCode(100)
                                .permission(
                                        Manifest.permission.WRITE_CONTACTS,
                                        Manifest.permission.READ_CONTACTS)
                                .send();
                        return;
                    }
                }

                // 添加紧急联系人
                Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(it, 1); // 获取手机联系人
                break;
        }
    }


    /**
     * Any RESULT_OK result is handled as a contact pick, whatever reqCode it carries.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        L.e("sos.result...");
        if (resultCode == Activity.RESULT_OK) {
            // The picked contact's URI is queried for its id and display name.
            Uri contactData = data.getData();
            String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
            Cursor cursor = mContext.getContentResolver().query(contactData, projection, null, null, null);
            // A null cursor is taken as missing read access. A toast is shown, then a permission
            // request is made (AndPermission on API 23+, otherwise ActivityCompat with code 103),
            // and the pick is dropped.
            if (cursor == null) {
                T.show(getContext(), R.string.read_contacts_tips);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    permission();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 103);
                }
                return;

            }
            // Only the first row is used; an empty cursor stores nothing, and the cursor is still
            // closed.
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                // num starts as the no_contact string, so a contact with no phone rows is stored
                // with that text as its number.
                String num = getString(R.string.no_contact);
                // Phone rows are matched by CONTACT_ID equal to the picked _ID. Only the first
                // row's NUMBER is kept, so for a contact with several numbers the first one
                // returned is used.
                Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                if (phones.moveToFirst()) {
                    num = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                SosPhone phone = null;
                try {
                    List<SosPhone> sosPhoneList = sosPhoneDao.queryForAll();
                    // The limit is checked against a fresh DAO read, not against sosPhones. With
                    // 0, 1 or 2 stored, the contact is created and appended; with 3 or more, only
                    // the sos_tip_more toast shows.
                    if (sosPhoneList.size() < 3) {
                        L.e("联系人：" + name + "\n电话：" + num);
                        phone = new SosPhone(name, num);
                        sosPhoneDao.create(phone);
                        // Appended instead of reloaded, so the new entry shows at the end of the
                        // current list.
                        sosPhones.add(phone);
                        adapter.notifyDataSetChanged();
                    } else {
                        T.show(mContext, R.string.sos_tip_more);
                    }
                } catch (Exception e) {
                    // If the DAO fails, nothing is added to the list, and execution continues to
                    // close phones.
                    e.printStackTrace();
                }
                // 获取phones后需将其关闭
                phones.close();
            }
            // 获取cursor后需将其关闭
            cursor.close();
        }

    }

    /**
     * Forwards the system result to AndPermission, which calls listener's onSucceed or onFailed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, the listener never runs and the picker does not open after a
        // grant.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }

    /**
     * Requests only READ_CONTACTS under code 100, and does nothing when it is already granted.
     * After a grant, the listener opens the picker so the user can pick again.
     */
    private void permission() {
        boolean hasReadContacts = AndPermission.hasPermission(getContext(), Manifest.permission.READ_CONTACTS);
        L.e("boolContacts:" + hasReadContacts);
        if (!hasReadContacts) {
            AndPermission.with(this)
                    .requestCode(100)
                    .permission(Manifest.permission.READ_CONTACTS)
                    .send();
        }

    }
}
