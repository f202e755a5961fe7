// Stand-in for the tablet platform's sign-in provider (not available here): the signed-in user, filled by Gson.
package com.xuehai.provider.core.dto;

public class CPVDUser {
    private long userId;
    private String username;
    private int userType;    // 1 = student
    private int loginStatus; // 1 = signed in
    private int schoolId;
    private int environment;

    public long getUserId() { return userId; }
    public String getUsername() { return username; }
    public int getUserType() { return userType; }
    public int getLoginStatus() { return loginStatus; }
    public int getSchoolId() { return schoolId; }
    public int getEnvironment() { return environment; }
}
