/*
 * Sends every request through xUtils' x.http() and handles the replies in callbacks built on
 * Result, which logs errors. The firmware check compares the server's version with the watch's,
 * offers a dialog if the server's is newer, and saves the image in the SUOTA files directory. Once
 * the image is saved, it stores the path in App and opens OTAActivity. The mail call posts the
 * form and reports the outcome as a notification. The single instance keeps the App from its first
 * getInstance call, and the server address is read again for each request.
 */
package com.garravex.smartble.uwatch.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dialog.suota.data.SuotaFile;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.MainActivity;
import com.garravex.smartble.uwatch.OTAActivity;
import com.garravex.smartble.uwatch.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calls to the UWatch server (address: the "server_url" setting, else the server_url resource):
 * GET firmware/latest gives {"version": ..., "file": ...}, GET firmware/{file} the image, and
 * POST mail (form fields to, subject, body) sends a mail.
 */
public class GetHttpData {
    /**
     * Matches runs of digits; anything else in a version string, such as "V" or ".", only
     * separates the numbers.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static GetHttpData instance;
    private App app;

    private GetHttpData(App app) {
        this.app = app;
    }

    /**
     * Later calls return the first instance and ignore their app argument.
     */
    public static synchronized GetHttpData getInstance(App app) {
        if (instance == null) {
            instance = new GetHttpData(app);
        }
        return instance;
    }

    private String server() {
        // Read on each request, so a changed setting applies to the next call. The value is used
        // as a prefix, so it needs its trailing "/" before paths such as firmware/latest.
        return SPUtil.getInstance(app).getStringValue("server_url", app.getString(R.string.server_url));
    }

    /** Offers the server's newest firmware when it is newer than the watch's version. */
    public void xUtils3_FirmVersion(final MainActivity activity, final String version) {
        x.http().get(new RequestParams(server() + "firmware/latest"), new Result<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String latest = json.getString("version");
                    final String file = json.getString("file");
                    // Returns when the server's version is equal or older; for example, latest
                    // "1.9" against watch "V1.10" compares as -1, so no dialog appears.
                    if (compareVersion(latest, version) <= 0) {
                        return;
                    }
                    // xUtils delivers onSuccess on the main thread, so the dialog can be built
                    // here directly.
                    new AlertDialog.Builder(activity).setTitle(R.string.update_firm)
                            .setMessage(activity.getString(R.string.firm_new, latest))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    download(activity, file);
                                }
                            }).show();
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks version or file, is only logged and no
                    // dialog appears.
                    L.e("firmware/latest: " + e);
                }
            }
        });
    }

    private void download(final MainActivity activity, String file) {
        RequestParams params = new RequestParams(server() + "firmware/" + file);
        params.setSaveFilePath(new File(SuotaFile.createFileDirectories(app), file).getAbsolutePath());
        // With autoResume off, each download starts from the first byte instead of continuing a
        // partial file of the same name.
        params.setAutoResume(false);
        x.http().get(params, new Result<File>() {
            @Override
            public void onSuccess(File result) {
                // The path is stored in App before OTAActivity starts, so it is already in place
                // when that screen opens.
                app.setOtaFilePath(result.getAbsolutePath());
                activity.startActivity(new Intent(activity, OTAActivity.class));
            }
        });
    }

    public void xUtils3_SendMail(final App app, String subject, String to, String address, String loc) {
        RequestParams params = new RequestParams(server() + "mail");
        params.addBodyParameter("to", to);
        params.addBodyParameter("subject", subject);
        // Address and location go into the body on two lines, separated by a newline.
        params.addBodyParameter("body", address + "\n" + loc);
        x.http().post(params, new Result<String>() {
            @Override
            public void onSuccess(String result) {
                // Both outcomes reach the user as notifications rather than dialogs, because no
                // activity is passed in.
                notice(app, R.string.sos_tip_sent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The base class logs the error first; the failure notice follows.
                super.onError(ex, isOnCallback);
                notice(app, R.string.sos_tip_mail_fail);
            }
        });
    }

    private static void notice(App app, int resId) {
        String text = app.getString(resId);
        new MyNotificationManager().showNotificationIcon(app, app.getApplicationContext(), text, text);
    }

    /** Compares versions number by number, e.g. "V1.10" is newer than "1.9". */
    private static int compareVersion(String a, String b) {
        Matcher x = NUMBER.matcher(a), y = NUMBER.matcher(b);
        while (true) {
            boolean fx = x.find(), fy = y.find();
            // The loop ends only when both sides have run out of numbers or a pair of numbers
            // differs.
            if (!fx && !fy) {
                return 0;
            }
            // A side with no numbers left counts as 0, so "1.2" equals "1.2.0", and parsing drops
            // leading zeros, so "1.02" equals "1.2". For "V1.10" against "1.9", the pair 1 and 1
            // ties, then 10 against 9 returns 1.
            int c = Long.compare(fx ? Long.parseLong(x.group()) : 0, fy ? Long.parseLong(y.group()) : 0);
            if (c != 0) {
                return c;
            }
        }
    }

    /**
     * Subclasses only need to supply onSuccess; this base logs errors and does nothing on cancel
     * or finish.
     */
    private abstract static class Result<T> implements Callback.CommonCallback<T> {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            L.e("UWatch server: " + ex);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
