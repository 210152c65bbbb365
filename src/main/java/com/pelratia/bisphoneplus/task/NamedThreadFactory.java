package com.pelratia.bisphoneplus.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Custom thread factory that assigns names to newly created threads.
 */
public final class NamedThreadFactory implements ThreadFactory {
	private final ThreadGroup group;
	private final AtomicInteger threadCounter = new AtomicInteger(1);
	private final String namePrefix;

	/**
	 * Create a thread factory with the supplied name.
	 *
	 * @param prefix Prefix used in constructing unique names for newly created
	 *               threads.
	 */
	public NamedThreadFactory(String prefix) {
		// Threads join the security manager's group if one is installed. Otherwise they join the
		// group of the thread building the factory.
		SecurityManager s = System.getSecurityManager();
		group = (s != null) ? s.getThreadGroup()
				: Thread.currentThread().getThreadGroup();
		namePrefix = prefix + "-thread-";
	}

	/**
	 * Create a thread factory named "pool".
	 */
	public NamedThreadFactory() {
		this("pool");
	}

	@Override
	public final Thread newThread(Runnable r) {
		// Names run "<prefix>-thread-1", "<prefix>-thread-2" and so on, because the counter starts
		// at 1. A stack size of 0 means the default.
		Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
		// A new thread inherits daemon status and priority from its creator. Resetting both makes
		// every pool thread non-daemon at normal priority.
		if (t.isDaemon()) {
			t.setDaemon(false);
		}
		if (t.getPriority() != Thread.NORM_PRIORITY) {
			t.setPriority(Thread.NORM_PRIORITY);
		}
		return t;
	}
}
