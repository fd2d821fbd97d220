package com.elsatia.connector.api.listen.options;

/**
 * Wait levels that SubmitOptions can select when payloads are submitted.
 */
public enum WaitMode
{
  PROCESS_SUBMISSION,
  PROCESS_COMPLETION
}
