package com.elsatia.connector.api.listen;

import com.elsatia.connector.api.Payload;

import java.util.concurrent.Future;

/**
 * Payloads are gathered with add and then sent together by submit, or an error is submitted in
 * their place. Count and size describe what has been gathered.
 */
public interface PayloadBatch
{

  void add(Payload payload);

  void submit();

  void submit(Throwable throwable);

  Future<ListenerExecutionResult> submit(SubmitOptions options);

  int getCount();

  long getSize();
}
