// Stand-in for the tablet platform's sign-in provider (not available here): reads the user the launcher stores
// as JSON under key "user" in SharedPreferences "cpvd_platform".
package com.xuehai.provider.core.db;

import android.content.Context;
import com.google.gson.Gson;
import com.xuehai.provider.core.dto.CPVDUser;

public final class CPVDUserData {
    private CPVDUserData() {}

    public static CPVDUser getUser(Context context) {
        String json = context.getSharedPreferences("cpvd_platform", Context.MODE_PRIVATE).getString("user", null);
        return json == null ? null : new Gson().fromJson(json, CPVDUser.class);
    }
}
