package com.luciad.io;

/**
 * An object that reads its sources through a replaceable input stream factory.
 */
public interface ILcdInputStreamFactoryCapable {

  /**
   * Returns the input stream factory in use.
   *
   * @return the input stream factory in use.
   */
  public ILcdInputStreamFactory getInputStreamFactory();

  /**
   * Sets the input stream factory to use.
   *
   * @param aInputStreamFactory the input stream factory to use.
   */
  public void setInputStreamFactory(ILcdInputStreamFactory aInputStreamFactory);
}
