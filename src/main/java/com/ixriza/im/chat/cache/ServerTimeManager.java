/*
 * Decides whether the online time report may be sent again, using the last report time and
 * interval kept in SpManager. It also holds a server-minus-local clock offset used to produce
 * server-aligned timestamps. The interval is read from storage once and then cached; -1 marks it
 * as not yet loaded.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;
import android.util.Log;

public class ServerTimeManager {

    private static final String SP_KEY_LAST_TIME = "last_report_time";
    private static final String SP_KEY_INTERVAL_TIME = "interval_report_time";

    /**
     * 上报用户在线时长间隔默认值 (seconds, as isCanReport compares them)
     */
    private long mReportIntervalTimeDefault = 180L;
    /**
     * 本地保存的上报用户在线时长间隔
     */
    private long mReportIntervalTime = -1;

    private static final class SingletonHolder {
        private static final ServerTimeManager INSTANCE = new ServerTimeManager();
    }

    public static ServerTimeManager getInstance() {
        return ServerTimeManager.SingletonHolder.INSTANCE;
    }

    private long diffTime = 0;

    private ServerTimeManager() {

    }

    /**
     * 距上次上报的时间（秒）不小于上报间隔时允许上报
     */
    public boolean isCanReport() {
        // Example: last time "1000000" and now 1180500 gives 180500 ms, which is 180 s, and 180 ≥
        // 180 returns true. A missing or unparsable last time also returns true.
        try {
            String lastTime = SpManager.getInstance().getValue(SP_KEY_LAST_TIME);
            if (TextUtils.isEmpty(lastTime)) {
                return true;
            }
            long currentTime = System.currentTimeMillis();
            long time = currentTime - Long.valueOf(lastTime);
            long intervalTime = getIntervalTime();
            //大于等于间隔时间
            if ((time / 1000) >= intervalTime) {
                return true;
            } else {

                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;


    }

    private long getIntervalTime() {
        // A negative stored value falls back to the 180 s default. Once loaded, storage is not
        // read again in this process.
        if(mReportIntervalTime<0){
            mReportIntervalTime=SpManager.getInstance().getLongValue(SP_KEY_INTERVAL_TIME);
            if(mReportIntervalTime<0){
                mReportIntervalTime=mReportIntervalTimeDefault;
            }
        }
        return mReportIntervalTime;

    }

    /**
     * 对外提供保存上报用户在线时长间隔
     *
     * @param reportIntervalTime 上报用户时长间隔
     */
    public void setSaveReportIntervalTime(long reportIntervalTime) {
        // A negative argument sets the in-memory value to the default but persists the raw value.
        // getIntervalTime maps that stored value to the default again on a later load.
        mReportIntervalTime = reportIntervalTime;
        if (mReportIntervalTime < 0) {
            mReportIntervalTime = mReportIntervalTimeDefault;
        }
        SpManager.getInstance().putLongApply(SP_KEY_INTERVAL_TIME, reportIntervalTime);
    }


    /**
     * 更新最后上报时间
     */
    public void setLastReportTime(long time) {
        SpManager.getInstance().putStringApply(SP_KEY_LAST_TIME, String.valueOf(time));
    }


    /**
     * time is server time in ms, and diff is server minus local. Example: server 1000500 and local
     * 1000000 give 500, which getTimeStamp then adds. diffTime starts at 0 in each process, so
     * timestamps are plain local time until this is called.
     */
    public void setDiffServerTime(long time) {
        long timestrap = System.currentTimeMillis();
        long diff = time - timestrap;
        Log.e("OneMTIM", "diff="+diff);
        diffTime = diff;
        SpManager.getInstance().putLongApply("diff_server_time", diff);
    }

    public long getTimeStamp() {
        long timeStamp = System.currentTimeMillis();
        Log.e("OneMTIM", "timeStamp="+timeStamp);
        timeStamp += diffTime;
        Log.e("OneMTIM", "diffTime="+String.valueOf(diffTime));
        Log.e("OneMTIM", "timeStamp="+String.valueOf(timeStamp));
        return timeStamp;
    }
}
