// Stand-in for the Android support library's AppCompatDelegate (obfuscated as g): content calls go
// to the activity's window, the action bar is the activity's own, and the lifecycle calls do nothing.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class g {

    private final Activity activity;

    private g(Activity activity) {
        this.activity = activity;
    }

    public static g a(Activity activity, Object callback) {
        return new g(activity);
    }

    public void i() {
    }

    public void a(Bundle savedInstanceState) {
    }

    public void b(Bundle savedInstanceState) {
    }

    public void e() {
    }

    public void a(Configuration newConfig) {
    }

    public void g() {
    }

    public void d() {
    }

    public void a(CharSequence title) {
    }

    // The window, not the activity: the activity's setContentView comes back here.
    public void b(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    public void a(View view) {
        activity.getWindow().setContentView(view);
    }

    public void a(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }

    public void b(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    /** The activity's action bar, or null when it has none. */
    public ActionBar a() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public MenuInflater b() {
        return new MenuInflater(activity);
    }

    public void f() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }
}
