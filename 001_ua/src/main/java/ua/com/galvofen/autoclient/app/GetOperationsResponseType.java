/*
 * Jackson TypeReference that names GetOperationsResponse as the type a mapper builds from a JSON
 * response.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import ua.com.galvofen.autoclient.app.operation.GetOperationsResponse;

final class GetOperationsResponseType extends TypeReference<GetOperationsResponse> {
  GetOperationsResponseType(ApiClient ignored) {
  }
}
