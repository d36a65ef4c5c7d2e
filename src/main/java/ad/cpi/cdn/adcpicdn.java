/*
 * Static bridge that Unity calls to query the Android host and answer through UnitySendMessage to
 * the Unity object "AD CPI CDN". Three methods check whether a package has a launch intent. Each
 * replies with the package name or the string "false", each to its own callback name, so Unity can
 * tell the calls apart. Another replies with the running app's package name, and another shows a
 * long toast. All of them read UnityPlayer.currentActivity, so a Unity player activity must exist
 * when they are called.
 */
package ad.cpi.cdn;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class adcpicdn {

    //실행 중인 패키지 이름 전달 (getRuntimePackageName)
    public static void getName(String data){
        // Replies with the package name of the app hosting the Unity player.
        UnityPlayer.UnitySendMessage("AD CPI CDN", "getRuntimePackageName", UnityPlayer.currentActivity.getPackageName());
    }

    //Activity를 통해 하는 방식(getCheckPackage)
    public static void checkPackage(String packagename) {
        Activity activity = UnityPlayer.currentActivity;
        // A null launch intent counts as not installed, so an installed package without a launcher
        // activity also reports "false".
        Intent startLink = activity.getPackageManager().getLaunchIntentForPackage(packagename);

        if (startLink != null) { //설치 되어있으면
            UnityPlayer.UnitySendMessage("AD CPI CDN", "getCheckPackage", packagename);
        } else {
            UnityPlayer.UnitySendMessage("AD CPI CDN", "getCheckPackage", "false");
        }
    }

    //Activity를 통해 하는 방식(getInitCheckPackage)
    public static void checkInitPackage(String packagename) {
        Activity activity = UnityPlayer.currentActivity;
        // Same check as checkPackage; only the callback method name differs.
        Intent startLink = activity.getPackageManager().getLaunchIntentForPackage(packagename);

        if (startLink != null) { //설치 되어있으면
            UnityPlayer.UnitySendMessage("AD CPI CDN", "getInitCheckPackage", packagename);
        } else {
            UnityPlayer.UnitySendMessage("AD CPI CDN", "getInitCheckPackage", "false");
        }
    }
    //Activity를 통해 하는 방식(getCheckPackageCoroutine)
    public static void checkPackageCoroutine(String packagename) {
        Activity activity = UnityPlayer.currentActivity;
        // Same check again, answered to the coroutine callback.
        Intent startLink = activity.getPackageManager().getLaunchIntentForPackage(packagename);

        if (startLink != null) { //설치 되어있으면
            UnityPlayer.UnitySendMessage("AD CPI CDN", "getCheckPackageCoroutine", packagename);
        } else {
            UnityPlayer.UnitySendMessage("AD CPI CDN", "getCheckPackageCoroutine", "false");
        }
    }

    //Activity를 통해 Toast 띄우기
    public static void makeToast(final String message) {
        final Activity activity = UnityPlayer.currentActivity;
        // Toast must be shown on the UI thread, so the new thread only posts the work to
        // runOnUiThread.
        Thread msgThread = new Thread(new Runnable() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        msgThread.start();
    }

}
