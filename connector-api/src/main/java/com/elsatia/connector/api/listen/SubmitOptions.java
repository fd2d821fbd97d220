package com.elsatia.connector.api.listen;

import com.elsatia.connector.api.listen.options.WaitMode;

/**
 * Mutable options for a submit. withWaitMode changes this instance and returns it, so calls can be
 * chained.
 */
public class SubmitOptions
{
  /**
   * Stays null until withWaitMode is called.
   */
  private WaitMode _waitMode;

  public WaitMode getWaitMode()
  {
    return _waitMode;
  }

  public SubmitOptions withWaitMode(WaitMode waitMode)
  {
    _waitMode = waitMode;
    return this;
  }
}
