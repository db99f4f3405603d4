/*
 * Jackson TypeReference naming DocumentTemplate as the target type when reading a JSON body.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import ua.com.galvofen.autoclient.app.dto.DocumentTemplate;

final class DocumentTemplateType extends TypeReference<DocumentTemplate> {
  DocumentTemplateType(ApiClient ignored) {
  }
}
