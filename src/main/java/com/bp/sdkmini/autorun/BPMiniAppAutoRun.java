/*
 * Stores a scheduled auto-run time, in Unix epoch seconds, as a new pending row through
 * BPMiniAppDBUtil; both overloads add a delay to the current time.
 */
package com.bp.sdkmini.autorun;

import android.content.Context;

import com.bp.sdkmini.timing.BPMiniTimeUtil;

public class BPMiniAppAutoRun {


    public static void BPSetAutoRunAtTimeDelayed(Context context, long delaySeconds) {
        // Milliseconds are truncated to whole seconds before the delay is added, e.g. a delay of
        // 60 at 1700000000500 ms gives 1700000060.
        long runtime = delaySeconds + System.currentTimeMillis() / 1000;
        BPMiniAppDBUtil.getInstance(context).insert(runtime + "");
    }

    public static void BPSetAutoRunAtTimeDelayed(Context context, int hh,
                                                 int mm, int ss) {
        String time = BPMiniTimeUtil.parseToSeconds(hh, mm, ss);
        // Long.valueOf throws NumberFormatException if the string returned by parseToSeconds is
        // not a whole number.
        long runtime = Long.valueOf(time) + System.currentTimeMillis() / 1000;
        BPMiniAppDBUtil.getInstance(context).insert(runtime + "");
    }


}
