/*
 * Jackson TypeReference naming Client as the type a mapper builds from JSON.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import ua.com.galvofen.autoclient.app.client.Client;

final class ClientType extends TypeReference<Client> {
  ClientType(ApiClient ignored) {
  }
}
