/*
 * Stand-in for Firebase Performance's app start trace (a cloud service, not served in a usable
 * form): a plain stand-in; the app's lifecycle hooks call it and nothing is recorded.
 */
package com.google.firebase.perf.metrics;

public final class AppStartTrace {

    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
