/*
 * ThreadPoolExecutor whose tasks are PrioritizedTask instances, ordered by the priority queue
 * given to it. Plain execute and submit calls get priority 1. In each submitWithPriority overload,
 * priority 3 skips this pool and runs on a new single-thread executor, which is shut down right
 * after submission.
 */
package com.pelratia.bisphoneplus.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class supports prioritized task scheduling which is backed by a priority blocking queue.
 */
public class PrioritizedExecutor extends ThreadPoolExecutor {
	public PrioritizedExecutor(int corePoolSize, int maximumPoolSize, TimeUnit unit,
							   PriorityBlockingQueue<Runnable> queue) {
		// Keep-alive is 0, so with a maximum above the core size, extra idle threads end at once.
		super(corePoolSize, maximumPoolSize, 0, unit, queue);
	}

	@Override
	public void execute(Runnable command) {
        // Wrapping lets the priority queue compare every element as a PrioritizedTask.
        if (command instanceof PrioritizedTask) {
            super.execute(command);
        } else {
            super.execute(wrapTask(command, null, 1));
        }
	}

    @Override
	public Future<?> submit(Runnable task) {
		return submitWithPriority(1, task);
	}

    @Override
	public <T> Future<T> submit(Runnable task, T result) {
		return submitWithPriority(1, task, result);
	}

    @Override
	public <T> Future<T> submit(Callable<T> task) {
		return submitWithPriority(1, task);
	}

	/**
	 * @param task the task to be executed
	 * @throws NullPointerException if task is null
	 */
    public Future<?> submitWithPriority(int priority, Runnable task) {
		if (task == null) {
			throw new NullPointerException();
		}
		// priority 3 runs on its own single-thread executor instead of this pool
		if (priority == 3) {
			// shutdown still lets the submitted task finish, and then the thread exits; the task
			// is not counted in this pool's activity or hooks.
			ExecutorService single = Executors.newSingleThreadExecutor();
			Future<?> f = single.submit(task);
			single.shutdown();
			return f;
		} else {
			// execute receives a PrioritizedTask here, so it is queued without a second wrap.
			RunnableFuture<Void> future = wrapTask(task, null, priority);
			execute(future);
			return future;
		}
	}

	/**
	 * Executes the given task sometime in future.
	 * @throws NullPointerException if task is null
	 */
    public <T> Future<T> submitWithPriority(int priority, Runnable task, T result) {
        if (task == null) {
			throw new NullPointerException();
		}
		// Same priority-3 branch as above, returning result when the runnable completes.
		if (priority == 3) {
			ExecutorService single = Executors.newSingleThreadExecutor();
			Future<T> f = single.submit(task, result);
			single.shutdown();
			return f;
		} else {
			RunnableFuture<T> future = wrapTask(task, result, priority);
			execute(future);
			return future;
		}
	}

	public <T> Future<T> submitWithPriority(int priority, Callable<T> task) {
		if (task == null) {
			throw new NullPointerException();
		}
		if (priority == 3) {
			ExecutorService single = Executors.newSingleThreadExecutor();
			Future<T> f = single.submit(task);
			single.shutdown();
			return f;
		} else {
			// Callables go straight into a PrioritizedTask and skip wrapTask.
			PrioritizedTask<T> ftask =
					new PrioritizedTask<>(task, priority);
			execute(ftask);
			return ftask;
		}
	}

	private static <T> RunnableFuture<T> wrapTask(Runnable runnable, T obj, int priority) {
        return new PrioritizedTask<>(runnable, obj, priority);
    }
}
