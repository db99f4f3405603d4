/*
 * Captures List of IdCardType for Jackson, which reads the subclass's generic supertype to bind
 * each element.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import ua.com.galvofen.autoclient.app.id_card_type.IdCardType;

final class IdCardTypeListType extends TypeReference<List<IdCardType>> {
  IdCardTypeListType(ApiClient ignored) {}
}
