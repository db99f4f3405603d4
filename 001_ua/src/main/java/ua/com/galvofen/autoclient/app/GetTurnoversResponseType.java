/*
 * Jackson TypeReference that names GetTurnoversResponse as the type a mapper builds from a JSON
 * response.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import ua.com.galvofen.autoclient.app.turnover.GetTurnoversResponse;

final class GetTurnoversResponseType extends TypeReference<GetTurnoversResponse> {
  GetTurnoversResponseType(ApiClient ignored) {
  }
}
