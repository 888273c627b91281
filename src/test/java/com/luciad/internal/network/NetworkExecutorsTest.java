/*
 * Checks that a freshly loaded executor class numbers its first pool 1, as seen in the name of a
 * pool thread.
 */
package com.luciad.internal.network;

import org.junit.jupiter.api.Test;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import static org.junit.jupiter.api.Assertions.*;

class NetworkExecutorsTest {

  @Test
  void firstPoolIsNumberOne() throws Exception {
    // A fresh class loader gives a fresh pool counter, whatever other tests created before.
    URL classes = NetworkExecutors.class.getProtectionDomain().getCodeSource().getLocation();
    try (URLClassLoader loader = new URLClassLoader(new URL[]{classes}, ClassLoader.getPlatformClassLoader())) {
      // Calls the static createPool reflectively on the copy loaded by the isolated loader; the
      // cast holds because ExecutorService comes from the JDK, which both loaders share.
      ExecutorService pool = (ExecutorService) loader.loadClass(NetworkExecutors.class.getName()).getMethod("createPool").invoke(null);
      Callable<String> name = () -> Thread.currentThread().getName();
      assertTrue(pool.submit(name).get().startsWith("network-pool-1-"));
      pool.shutdown();
    }
  }
}
