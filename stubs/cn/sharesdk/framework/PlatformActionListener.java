// Stand-in for ShareSDK (sign-in and share, which no registry serves; not rebuilt): sign-in completes
// only for an account a run or test has given ShareSDK.addAccount, and reports cancel otherwise; a
// share records what it was given and completes.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
