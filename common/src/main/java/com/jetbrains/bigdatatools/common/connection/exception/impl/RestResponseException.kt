package com.jetbrains.bigdatatools.common.connection.exception.impl

/**
 * A REST service answered with a status other than 2xx; [contentString] is the body as sent.
 */
class RestResponseException(val statusCode: Int, val contentString: String) :
  Exception("HTTP $statusCode: $contentString")
