/*
 * Gives a PreferenceActivity the AppCompat action bar, toolbar support and widget styling by
 * passing its lifecycle callbacks, content-view setters, title changes, menu inflater and
 * options-menu invalidation to one AppCompatDelegate. The delegate is created on first use by
 * getDelegate, so whichever callback runs first creates it. Subclasses get the delegate's action
 * bar through getSupportActionBar.
 */
package com.drarivio.ebookconverter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegateActivity extends PreferenceActivity {

  private AppCompatDelegate delegate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The view factory has to be installed before super.onCreate, and before any layout is
    // inflated, so that inflated widgets go through the delegate; the delegate's own onCreate also
    // runs ahead of the framework's.
    getDelegate().installViewFactory();
    getDelegate().onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    // Post-create, post-resume, configuration, stop and destroy let the framework act first and
    // then tell the delegate, so the delegate sees a fully set-up window.
    super.onPostCreate(savedInstanceState);
    getDelegate().onPostCreate(savedInstanceState);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    getDelegate().onPostResume();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    getDelegate().onConfigurationChanged(newConfig);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getDelegate().onDestroy();
  }

  @Override
  public void setContentView(int res) {
    // The content-view setters skip the framework entirely and place views inside the delegate's
    // decor, which is what makes its action bar and toolbar appear.
    getDelegate().setContentView(res);
  }

  @Override
  public void setContentView(View view) {
    getDelegate().setContentView(view);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    getDelegate().setContentView(view, params);
  }

  @Override
  public void addContentView(View view, ViewGroup.LayoutParams params) {
    getDelegate().addContentView(view, params);
  }

  @Override
  protected void onTitleChanged(CharSequence title, int color) {
    super.onTitleChanged(title, color);
    getDelegate().setTitle(title);
  }

  @Override
  protected void onStop() {
    super.onStop();
    getDelegate().onStop();
  }

  public ActionBar getSupportActionBar() {
    return getDelegate().getSupportActionBar();
  }

  @Override
  public MenuInflater getMenuInflater() {
    return getDelegate().getMenuInflater();
  }

  @Override
  public void invalidateOptionsMenu() {
    getDelegate().invalidateOptionsMenu();
  }

  private AppCompatDelegate getDelegate() {
    if (delegate == null) {
      // The null callback leaves action mode events to the delegate's defaults; the same instance
      // is reused for the activity's whole life.
      delegate = AppCompatDelegate.create(this, null);
    }
    return delegate;
  }
}
