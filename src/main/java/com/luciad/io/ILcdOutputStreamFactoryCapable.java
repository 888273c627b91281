package com.luciad.io;

/**
 * An object that writes its destinations through a replaceable output stream factory.
 */
public interface ILcdOutputStreamFactoryCapable {

  /**
   * Returns the output stream factory in use.
   *
   * @return the output stream factory in use.
   */
  public ILcdOutputStreamFactory getOutputStreamFactory();

  /**
   * Sets the output stream factory to use.
   *
   * @param aOutputStreamFactory the output stream factory to use.
   */
  public void setOutputStreamFactory(ILcdOutputStreamFactory aOutputStreamFactory);
}
