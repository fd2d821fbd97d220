package com.elsatia.connector.api.result;

import com.elsatia.connector.api.OperationStatus;

/**
 * Outcome of a connector call, given as an operation status, a status code and a message.
 */
public interface ConnectorStatus
{

  /**
   * Fallback status that always reports FAILURE, with no specific code and a generic message.
   */
  ConnectorStatus UNKNOWN = new ConnectorStatus()
  {
    @Override
    public String getStatusMessage()
    {
      return "Unknown failure";
    }

    @Override
    public String getStatusCode()
    {
      return "";
    }

    @Override
    public OperationStatus getOperationStatus()
    {
      return OperationStatus.FAILURE;
    }
  };

  OperationStatus getOperationStatus();

  String getStatusCode();

  String getStatusMessage();

}
