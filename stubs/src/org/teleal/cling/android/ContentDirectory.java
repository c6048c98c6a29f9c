// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.android;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * Browses a folder tree. The root's id is "0"; below it an id is "0/" plus the path relative
 * to the root, with "/" between names.
 */
final class ContentDirectory implements Service.Handler {
	private final File root;

	ContentDirectory(File root) {
		this.root = root;
	}

	public void invoke(ActionInvocation invocation) throws IOException {
		String id = invocation.getInput("ObjectID");
		if (!"Browse".equals(invocation.getActionName())
				|| !BrowseFlag.DIRECT_CHILDREN.toString().equals(invocation.getInput("BrowseFlag"))) {
			throw new IllegalArgumentException("Only Browse of direct children is supported");
		}
		File[] files = folder(id).listFiles();
		if (files == null) {
			throw new IOException("Cannot list " + id);
		}
		Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory())
				.thenComparing(File::getName));
		DIDLContent didl = new DIDLContent();
		for (File file : files) {
			if (file.isDirectory()) {
				Container container = new Container();
				name(container, id, file);
				didl.addContainer(container);
			} else if (file.getName().toLowerCase().matches(".*\\.(wav|aif|aiff|au)")) {
				Item item = new Item();
				name(item, id, file);
				item.addResource(new Res(file.toURI().toString()));
				didl.addItem(item);
			}
		}
		invocation.setOutput("Result", didl);
	}

	private static void name(DIDLObject object, String parentId, File file) {
		object.setId(parentId + "/" + file.getName());
		object.setTitle(file.getName());
	}

	/**
	 * The folder an id names; refuses ids that are malformed, leave the root or name no folder.
	 */
	private File folder(String id) throws IOException {
		if (root == null) {
			throw new IOException("No media folder: system property dlna.media is not set");
		}
		File base = root.getCanonicalFile();
		File dir = null;
		if ("0".equals(id)) {
			dir = base;
		} else if (id != null && id.startsWith("0/")) {
			dir = new File(base, id.substring(2)).getCanonicalFile();
		}
		if (dir == null || !dir.toPath().startsWith(base.toPath()) || !dir.isDirectory()) {
			throw new IOException("No such folder " + id);
		}
		return dir;
	}
}
