package com.elsatia.connector.api.listen;

/**
 * Start/stop lifecycle of the resource passed into each listen operation's start call.
 */
public interface ListenManager
{

  void start();

  void stop();
}
