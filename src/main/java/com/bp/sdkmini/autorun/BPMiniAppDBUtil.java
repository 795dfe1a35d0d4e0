/*
 * Gives one process-wide accessor to the "appinfo" table, where each row holds a uuid, a runtime
 * string and a status string. The Context of the first getInstance call builds the instance and
 * its database helper, and later contexts are ignored while the helper exists. Rows are added by
 * insert, read back by query and all removed together by delete.
 */
package com.bp.sdkmini.autorun;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bp.sdkmini.db.BPMiniDBUtil;
import com.bp.sdkmini.timing.BPMiniUUID;

public class BPMiniAppDBUtil {


    /**
     * Static, so every caller of getInstance shares one helper; getInstance rebuilds it if it is
     * ever null.
     */
    private static BPMiniDBUtil bpMiniDBUtil = null;


    private static BPMiniAppDBUtil appDBUtil = null;

    private BPMiniAppDBUtil(Context context) {
        bpMiniDBUtil = new BPMiniDBUtil(context);
    }

    public static BPMiniAppDBUtil getInstance(Context context) {
        if (appDBUtil == null) {
            appDBUtil = new BPMiniAppDBUtil(context);
        }
        if (bpMiniDBUtil == null) {
            bpMiniDBUtil = new BPMiniDBUtil(context);
        }
        return appDBUtil;
    }


    public BPMiniAppDTO query() {
        BPMiniAppDTO appDTO = null;

        Cursor c = bpMiniDBUtil.getSqLiteDatabase().query("appinfo",
                null,
                null,
                null,
                null,
                null,
                null);


        // Each row replaces appDTO, so the result holds the last row the cursor returns; an empty
        // table leaves it null.
        while (c.moveToNext()) {
            String uuid = c
                    .getString(c.getColumnIndex("uuid"));
            String time = c
                    .getString(c.getColumnIndex("runtime"));
            String status = c
                    .getString(c.getColumnIndex("status"));


            appDTO = new BPMiniAppDTO();
            appDTO.setUuid(uuid);
            appDTO.setTime(time);
            appDTO.setStatus(status);
        }
        c.close();
        return appDTO;
    }


    /**
     * A null where clause removes every row in appinfo, not only the row query returned.
     */
    public void delete() {
        bpMiniDBUtil.getSqLiteDatabase().delete("appinfo",
                null,
                null);
    }


    public void insert(String time) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("uuid",
                BPMiniUUID.getUUID());

        contentValues.put("runtime", time);

        // New rows always start with status "0"; a fresh uuid comes from BPMiniUUID on each
        // insert.
        contentValues.put("status", "0");
        bpMiniDBUtil.getSqLiteDatabase().insert("appinfo",
                null,
                contentValues);

    }

}
