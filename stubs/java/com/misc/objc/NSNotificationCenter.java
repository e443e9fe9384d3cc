// Stand-in for the Objective-C style notification library (com.misc.objc): observers by name and sender, delivered at once on the posting thread.
package com.misc.objc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NSNotificationCenter {
	private static final NSNotificationCenter center = new NSNotificationCenter();

	private static class Entry {
		Object observer;
		NSSelector selector;
		String name;
		Object sender;
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	public static NSNotificationCenter defaultCenter() {
		return center;
	}

	/** name and sender null mean any. Adding the same observer twice delivers twice. */
	public synchronized void addObserver(Object observer, NSSelector selector, String name, Object sender) {
		Entry e = new Entry();
		e.observer = observer;
		e.selector = selector;
		e.name = name;
		e.sender = sender;
		entries.add(e);
	}

	public synchronized void removeObserver(Object observer) {
		entries.removeIf(e -> e.observer == observer);
	}

	public synchronized void removeObserver(Object observer, String name, Object sender) {
		entries.removeIf(e -> e.observer == observer && (name == null || name.equals(e.name)) && (sender == null || sender == e.sender));
	}

	public void postNotification(NSNotification n) {
		List<Entry> hits = new ArrayList<Entry>();
		synchronized (this) {
			for (Entry e : entries)
				if ((e.name == null || e.name.equals(n.name())) && (e.sender == null || e.sender == n.object())) hits.add(e);
		}
		for (Entry e : hits) {
			synchronized (this) {
				if (!entries.contains(e)) continue; // removed by an earlier observer of this post
			}
			e.selector.invoke(e.observer, n);
		}
	}

	public void postNotification(String name, Object sender, Map<String, ?> userInfo) {
		postNotification(new NSNotification(name, sender, userInfo));
	}
}
