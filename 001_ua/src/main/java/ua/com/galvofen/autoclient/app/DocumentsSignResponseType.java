/*
 * Jackson TypeReference that names DocumentsSignResponseBody as the type a mapper builds from a
 * JSON response.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import ua.com.galvofen.autoclient.app.dto.DocumentsSignResponseBody;

final class DocumentsSignResponseType extends TypeReference<DocumentsSignResponseBody> {
  DocumentsSignResponseType(ApiClient ignored) {
  }
}
