// Stand-in for the Objective-C style notification library (com.misc.objc): names the observer's public void <name>(NSNotification).
package com.misc.objc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSSelector {
	private final String name;

	public NSSelector(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	void invoke(Object target, NSNotification n) {
		try {
			Method m = target.getClass().getMethod(name, NSNotification.class);
			m.setAccessible(true);
			m.invoke(target, n);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new IllegalStateException(t);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("unrecognized selector " + name + " on " + target.getClass().getName(), e);
		}
	}
}
