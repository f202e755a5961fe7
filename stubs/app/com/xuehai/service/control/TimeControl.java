// Stand-in for the school's time-control service (not available here): one control period, epoch millis, read by Gson.
package com.xuehai.service.control;

public class TimeControl {
    private String packageName;
    private long startTime;
    private long endTime;

    public TimeControl() {}

    public TimeControl(String packageName, long startTime, long endTime) {
        this.packageName = packageName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getPackageName() { return packageName; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
}
