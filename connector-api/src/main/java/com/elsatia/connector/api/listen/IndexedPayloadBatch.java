/*
 * A payload batch that also carries an index value of type T, supplied by the caller.
 */
package com.elsatia.connector.api.listen;

public interface IndexedPayloadBatch<T>
  extends PayloadBatch
{

  T getIndex();

}
