package com.luciad.internal.network;

import com.luciad.internal.util.TLinThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factory for network-specific {@link ExecutorService} containers.
 */
public class NetworkExecutors {

  private static final int MAX_INDEX = Integer.MAX_VALUE;

  /**
   * Creates a thread pool that creates <b>at most</b> one new thread for each task. This is useful for running network tasks.
   *
   * @return the thread pool for network tasks.
   */
  public static ExecutorService createPool() {
    // With no core threads and a SynchronousQueue, each task goes straight to an idle thread or a
    // newly created one. Idle threads end after 60 seconds.
    return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                                  new SynchronousQueue<Runnable>(), new TLinThreadFactory("network-pool-" + poolNumber.incrementAndGet(), null));
  }

  /**
   * incrementAndGet runs before use, so the first pool is named "network-pool-1".
   */
  static final AtomicInteger poolNumber = new AtomicInteger(0);

}
