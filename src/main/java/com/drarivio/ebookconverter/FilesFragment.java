/*
 * Shows the conversion jobs held by the shared ConverterApp in a list and keeps that list current.
 * The app object comes from setApp or from the activity's application context. updateList builds a
 * fresh JobAdapter over a copy of the selected jobs, stores it on the app and attaches it to the
 * ListView. A receiver registered in onCreate for "fragmentfiles" broadcasts asks the app to
 * refresh, and onDestroy unregisters it. onStart and onResume rebuild the list each time the
 * fragment comes back.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarivio.ebooktopdfconverter.R;

import java.util.ArrayList;
import java.util.List;

public class FilesFragment extends android.support.v4.app.Fragment {

	/**
	 * Registered in onCreate only when an activity is attached, and unregistered in onDestroy
	 * through the same reference.
	 */
	private BroadcastReceiver receiver;
	private ListView listView;

	public FilesFragment self() {
		return this;
	}

	public void setHandler(Handler handler) {
	}

	private ConverterApp app;

	public void setApp(ConverterApp app) {
		this.app = app;
	}

	// Rebuilds the list adapter from the jobs currently held by the app
	public void updateList() {
		// Returns quietly until the app, its lists, the hosting activity and the list view all
		// exist, since this can be called before onCreateView has set listView.
		if (null == app || null == app.getFileNames() || null == app.getSelectedItems() || null == getActivity() || null == listView)
			return;

		// The check counts file names, but the adapter is filled from the selected items; with no
		// file names the adapter is removed, so the list shows nothing.
		if (app.getFileNames().size() > 0) {

			// A new list, so the adapter does not share the app's own collection object.
			List<ConvertJob> jobs = new ArrayList<>();

			jobs.addAll(app.getSelectedItems());

			// Stored on the app first and read back for the list view, so both refer to the same
			// adapter instance.
			this.app.setFileAdapter(new JobAdapter(getActivity(), jobs));

			listView.setAdapter(app.getFileAdapter());

			app.refreshFileList();
		} else {
			listView.setAdapter(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fills app only when setApp has not already supplied one.
		if (null == app && null != getActivity())
			app = (ConverterApp) getActivity().getApplicationContext();

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (null != app) {
					app.refreshFileList();
				}
			}
		};

		if (null != getActivity())
			getActivity().registerReceiver(receiver, new IntentFilter("fragmentfiles"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Unlike onCreate, this replaces app with the application context even if setApp set it.
		if (null != getActivity())
			app = (ConverterApp) getActivity().getApplicationContext();

		View rootView = inflater.inflate(R.layout.fragment_files, container, false);

		listView = (ListView) rootView.findViewById(android.R.id.list);

		updateList();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Activity activity = getActivity();
		if (null != activity)
			activity.unregisterReceiver(this.receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		updateList();

		// Refreshes only when updateList actually built an adapter.
		if (app.getFileAdapter() != null) {
			app.refreshFileList();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		updateList();

		if (app.getFileAdapter() != null) {
			app.getFileAdapter().notifyDataSetChanged();
		}
	}

}
