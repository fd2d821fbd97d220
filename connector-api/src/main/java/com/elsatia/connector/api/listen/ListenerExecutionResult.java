package com.elsatia.connector.api.listen;

/**
 * Result of one submission: the execution id and whether it succeeded.
 */
public interface ListenerExecutionResult
{

  String getExecutionId();

  boolean isSuccess();

}
