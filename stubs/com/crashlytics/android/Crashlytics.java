// Stand-in for Crashlytics, the crash reporter kit that Fabric.with is given: a plain class.
package com.crashlytics.android;

public class Crashlytics {
}
