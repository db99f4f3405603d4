/*
 * Jackson TypeReference that names DocumentsImportResponseBody as the type a mapper builds from a
 * JSON response.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import ua.com.galvofen.autoclient.app.dto.DocumentsImportResponseBody;

final class DocumentsImportResponseType extends TypeReference<DocumentsImportResponseBody> {

  DocumentsImportResponseType(ApiClient ignored) {
  }
}
