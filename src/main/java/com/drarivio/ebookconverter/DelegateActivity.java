package com.drarivio.ebookconverter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets a PreferenceActivity use the support action bar by passing lifecycle and content calls to
 * an AppCompat delegate.
 */
public abstract class DelegateActivity extends PreferenceActivity {

  private android.support.v7.app.g delegate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The delegate's calls run before super.onCreate so it is set up before the platform activity
    // is created.
    getDelegate().i();
    getDelegate().a(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getDelegate().b(savedInstanceState);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    getDelegate().e();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    getDelegate().a(newConfig);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getDelegate().g();
  }

  @Override
  public void setContentView(int res) {
    getDelegate().b(res);
  }

  @Override
  public void setContentView(View view) {
    getDelegate().a(view);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    getDelegate().a(view, params);
  }

  @Override
  public void addContentView(View view, ViewGroup.LayoutParams params) {
    getDelegate().b(view, params);
  }

  @Override
  protected void onTitleChanged(CharSequence title, int color) {
    super.onTitleChanged(title, color);
    getDelegate().a(title);
  }

  @Override
  protected void onStop() {
    super.onStop();
    getDelegate().d();
  }

  public android.support.v7.app.ActionBar getSupportActionBar() {
    return getDelegate().a();
  }

  @Override
  public MenuInflater getMenuInflater() {
    return getDelegate().b();
  }

  @Override
  public void invalidateOptionsMenu() {
    getDelegate().f();
  }

  /**
   * Created lazily, so calls made before onCreate still get a delegate.
   */
  private android.support.v7.app.g getDelegate() {
    if (delegate == null) {
      delegate = android.support.v7.app.g.a(this, null);
    }
    return delegate;
  }
}
