package com.elsatia.connector.api.listen;

import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.PayloadMetadataFactory;

import java.util.concurrent.Future;

/**
 * Receives a listen operation's output, either one payload or error at a time or through batches.
 * The submit that takes options returns a future of the execution result.
 */
public interface Listener
  extends PayloadMetadataFactory
{

  void submit(Payload payload);

  void submit(Throwable throwable);

  Future<ListenerExecutionResult> submit(Payload payload, SubmitOptions options);

  PayloadBatch getBatch();

  <T> IndexedPayloadBatch<T> getBatch(T index);
}
