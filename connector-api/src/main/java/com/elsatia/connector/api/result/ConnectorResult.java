package com.elsatia.connector.api.result;

import com.elsatia.connector.api.Payload;

import java.io.Closeable;
import java.io.IOException;

/**
 * Result of a connector call, holding its status and its payloads. Reading the payloads can throw
 * IOException, and the result is Closeable.
 */
public interface ConnectorResult
  extends Closeable
{

  ConnectorStatus getStatus();

  Iterable<? extends Payload> getPayloads()
    throws IOException;

}
