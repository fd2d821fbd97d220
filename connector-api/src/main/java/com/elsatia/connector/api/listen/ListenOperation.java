package com.elsatia.connector.api.listen;

/**
 * One listen run that is started with a listener and manager and ended by stop.
 */
public interface ListenOperation<M extends ListenManager>
{

  void start(Listener listener, M manager);

  void stop();
}
