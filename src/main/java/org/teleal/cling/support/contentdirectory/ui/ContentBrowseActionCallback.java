/*
 * Issues a UPnP Browse of one container's direct children and passes the list rebuild to the
 * activity's UI thread once the answer arrives. Rows go into the list adapter, but it is the
 * separate item adapter that is told to redraw. A failed browse only shows the library's message
 * as a long toast.
 */
package org.teleal.cling.support.contentdirectory.ui;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ralmerex.lite.ContentItem;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * Browses the direct children of a container and, on the UI thread, refills the list: the parent
 * row first when a parent container is given, then the containers and the items.
 */
public class ContentBrowseActionCallback extends Browse {
	private Activity activity;
	private Service service;
	private ArrayAdapter<ContentItem> listAdapter;
	private Container parent;
	private BaseAdapter itemAdapter;

	public ContentBrowseActionCallback(Activity activity, Service service,
			Container container, ArrayAdapter<ContentItem> listAdapter,
			Container parent, BaseAdapter itemAdapter) {
		// Only the container's id goes into the request; the container object itself is not kept.
		super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN);
		this.activity = activity;
		this.service = service;
		this.listAdapter = listAdapter;
		this.parent = parent;
		this.itemAdapter = itemAdapter;
	}

	@Override
	public void received(ActionInvocation actionInvocation, final DIDLContent didl) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Clearing first makes each answer replace the whole listing instead of appending
				// to it.
				listAdapter.clear();
				if (parent != null) {
					// The parent row, flagged true, comes first so that position 0 leads back up a
					// level; with no parent given, the children start at 0.
					listAdapter.add(new ContentItem(parent, service, true));
				}
				for (Container container : didl.getContainers()) {
					listAdapter.add(new ContentItem(container, service, false));
				}
				for (Item item : didl.getItems()) {
					listAdapter.add(new ContentItem(item, service, false));
				}
				// The new rows appear only if itemAdapter is the adapter the list view actually
				// shows.
				itemAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			final String defaultMsg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, defaultMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
