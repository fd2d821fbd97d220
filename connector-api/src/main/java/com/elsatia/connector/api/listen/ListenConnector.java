/*
 * A listening connector creates one manager per connector context and one listen operation per
 * operation context. The operation's start then takes a manager of the matching type M.
 */
package com.elsatia.connector.api.listen;

import com.elsatia.connector.api.Connector;
import com.elsatia.connector.api.ConnectorContext;
import com.elsatia.connector.api.OperationContext;

public interface ListenConnector<M extends ListenManager>
  extends Connector
{

  ListenOperation<M> createListenOperation(OperationContext context);

  M createListenManager(ConnectorContext context);

}
