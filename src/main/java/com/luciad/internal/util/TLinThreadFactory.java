package com.luciad.internal.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates daemon threads named after a prefix and numbered from 1.
 */
public class TLinThreadFactory implements ThreadFactory {

  private final String namePrefix;
  private final ThreadGroup group;
  private final AtomicInteger threadNumber = new AtomicInteger(0);

  /**
   * Creates a thread factory.
   *
   * @param aNamePrefix the prefix of the thread names.
   * @param aGroup      the thread group of the new threads, or <code>null</code> for the group of
   *                    the creating thread.
   */
  public TLinThreadFactory(String aNamePrefix, ThreadGroup aGroup) {
    namePrefix = aNamePrefix;
    group = aGroup;
  }

  public Thread newThread(Runnable aRunnable) {
    Thread thread = new Thread(group, aRunnable, namePrefix + "-thread-" + threadNumber.incrementAndGet());
    thread.setDaemon(true);
    return thread;
  }
}
