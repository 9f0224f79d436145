/*
 * Reacts to download broadcasts for the app's own update download, identified by the ID held in
 * DownloadKeys.downloadId. It looks up that download's status, failure reason and local file path
 * through DownloadManager and shows a toast for the current state. On success it hands the file
 * path to MainActivity.installUpdate.
 */
package com.garmeria.mananews.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.garmeria.mananews.activities.MainActivity;
import com.garmeria.mananews.utils.DownloadKeys;

public class DownloadBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // -1 is used when the extra is absent, so such broadcasts are ignored unless the stored ID
        // is also -1.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (id == DownloadKeys.downloadId) {

            DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            Cursor cursor = downloadManager.query(query);

            // An empty cursor means no row matches the ID, so the cursor is closed and nothing is
            // reported.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }

            int columnStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);

            int columnPath = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);

            int status = cursor.getInt(columnStatus);

            String path = cursor.getString(columnPath);

            int reason = cursor.getInt(columnReason);

            // All needed values are read before the cursor is closed, because the switch below
            // uses only these locals.
            cursor.close();

            switch (status) {

                case DownloadManager.STATUS_FAILED:

                    String failureReason = "";

                    // Only insufficient space gets a specific reason; any other failure reason
                    // leaves the suffix empty, so the toast shows just the generic failure text.
                    switch (reason) {

                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:

                            failureReason = "حافظه کافی وجود ندارد";
                            break;
                    }

                        Toast.makeText(context, "بروزرسانی ناموفق بود "+failureReason, Toast.LENGTH_SHORT).show();

                    break;

                case DownloadManager.STATUS_PAUSED:

                        Toast.makeText(context, "توقف بروزرسانی", Toast.LENGTH_SHORT).show();

                    break;

                case DownloadManager.STATUS_PENDING:

                        Toast.makeText(context, "بروزرسانی در صف انتظار قرار گرفت", Toast.LENGTH_SHORT).show();

                    break;

                case DownloadManager.STATUS_RUNNING:

                        Toast.makeText(context, "در حال دریافت نسخه جدید", Toast.LENGTH_SHORT).show();

                    break;

                case DownloadManager.STATUS_SUCCESSFUL:

                        Toast.makeText(context, "دریافت فایل به اتمام رسید", Toast.LENGTH_SHORT).show();

                        MainActivity.installUpdate(context, path);

                    break;
            }
        }
    }
}
