/*
 * Contract an advertising SDK wrapper implements: setup with an Activity, named event reporting,
 * user login and logout, and resume/pause forwarding.
 */
package shell.thirdpart;

import android.app.Activity;

//广告投放sdk接口
public interface AdvertisingSDK {
    public void init(Activity activity);

    public void event(Activity activity, String eventName);

    public void login(String userId);

    public void logout();

    public void onResume();

    public void onPause();
}
