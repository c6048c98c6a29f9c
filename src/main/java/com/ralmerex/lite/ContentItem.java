package com.ralmerex.lite;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * One row of the DLNA list: a container or an item of a ContentDirectory service; the parent row
 * holds the container one level up.
 */
public class ContentItem {
	private DIDLObject content;
	private Service service;
	private boolean parentItem;

	public ContentItem(DIDLObject content, Service service, boolean parentItem) {
		this.content = content;
		this.service = service;
		this.parentItem = parentItem;
	}

	public boolean isContainer() {
		return content instanceof Container;
	}

	public boolean IsParentItem() {
		return parentItem;
	}

	public Container getContainer() {
		return (Container) content;
	}

	public Item getItem() {
		return (Item) content;
	}

	public Service getService() {
		return service;
	}

	@Override
	public String toString() {
		return content.getTitle();
	}
}
