/*
 * Keeps a list of event handlers and calls each one when fireEvent runs, passing the sender and
 * tag through. A handler registered with a Context is called through that activity's
 * runOnUiThread, so the call may be queued instead of run inline. A handler without a context is
 * called on the firing thread. Registration, removal and firing are synchronized on the event
 * object, and each handler appears at most once.
 */
package com.calterix.android.locator.base;

import android.app.Activity;
import android.content.Context;

import com.calterix.android.locator.interfaces.IGOinEventHandler;

import java.util.ArrayList;

public class GOinEvent {

	private class Item
	{
		public final Context context;
		public final IGOinEventHandler handler;
		
		public Item(Context context, IGOinEventHandler handler) {
			super();
			this.context = context;
			this.handler = handler;
		}
	
	}

	private class Executor
	{
		private final Object sender;
		private final Object tag;
		private final Item item;
		
		public Executor(Item item, Object sender, Object tag) {
			super();
			this.sender = sender;
			this.tag = tag;
			this.item = item;
		}

		public void execute() {
			if (item.context == null) {
				item.handler.notify(sender, tag);
			} else {
				// The stored context must be an Activity; any other Context type makes this cast
				// throw ClassCastException.
				Activity a = (Activity)item.context;
				a.runOnUiThread(new Runnable() {
					public void run() {
						item.handler.notify(sender, tag);
					}
				});
			}
		}
	}
	
	private ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * register handler
	 * @param handler
	 */
	synchronized
	public void register(IGOinEventHandler handler) {
		register(null, handler);
	}
			
	/**
	 * register handler; with a context it is notified on the UI thread
	 * @param context
	 * @param handler
	 */
	synchronized
	public void register(Context context, IGOinEventHandler handler) {
		// Removing first keeps one entry per handler, so registering again replaces its context
		// and moves it to the end of the call order.
		unregister(handler);
		items.add(new Item(context, handler));
	}


	synchronized
	public Item getItem(IGOinEventHandler handler) {
		// Handlers are matched by reference, not by equals.
		for(Item item : items)
			if (item.handler == handler)
				return item;
		return null;
	}

	synchronized
	public void unregister(IGOinEventHandler handler) {
		Item item = getItem(handler);
		if (item != null)
			items.remove(item);
	}

	synchronized
	public void clear() {
		items.clear();
	}

	public int count() {
		return items.size();
	}
	
	public boolean isEmpty() {
		return (count() == 0);
	}

	synchronized
	public void fireEvent(Object sender, Object tag) {
		// Handlers are called in registration order while this event's lock is held.
		for(final Item item : items) {
			new Executor(item, sender, tag).execute();
		}		
	}
	
}
