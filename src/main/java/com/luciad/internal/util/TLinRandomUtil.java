package com.luciad.internal.util;

import java.util.Random;

/**
 * Creates seeded random generators.
 */
public class TLinRandomUtil {

  /**
   * A random generator that remembers its seed.
   */
  public interface ILinRandomGenerator {

    /**
     * Returns the next float, uniformly distributed in [0, 1).
     *
     * @return the next float.
     */
    public float generateFloat();

    /**
     * Restarts the sequence from the given seed.
     *
     * @param aSeed the seed.
     */
    public void setSeed(long aSeed);

    /**
     * Returns the seed last set.
     *
     * @return the seed last set.
     */
    public long getSeed();
  }

  /**
   * Creates a generator that gives the same sequence for the same seed.
   *
   * @param aSeed the seed.
   * @return a new generator.
   */
  public static ILinRandomGenerator createGenerator(long aSeed) {
    final Random random = new Random(aSeed);
    final long[] seed = {aSeed};
    return new ILinRandomGenerator() {
      public float generateFloat() {
        return random.nextFloat();
      }

      public void setSeed(long aSeed) {
        seed[0] = aSeed;
        random.setSeed(aSeed);
      }

      public long getSeed() {
        return seed[0];
      }
    };
  }
}
