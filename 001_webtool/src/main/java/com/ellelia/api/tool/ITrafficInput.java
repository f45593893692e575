package com.ellelia.api.tool;

/**
 * Input of a custom tool that is one request and its response.
 */
public interface ITrafficInput extends IToolInput
{
  /** Where the request was sent. */
  String getEndpoint();

  String getRequestHeader();

  String getRequestBody();

  byte[] getRequestBodyBytes();

  String getRequestMimeType();

  String getResponseHeader();

  String getResponseBody();

  byte[] getResponseBodyBytes();

  String getResponseMimeType();
}
