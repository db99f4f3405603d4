/*
 * Captures List of UaSwift as a Jackson TypeReference, so each JSON array element binds to
 * UaSwift.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import ua.com.galvofen.autoclient.app.ua_swift.UaSwift;

final class UaSwiftListType extends TypeReference<List<UaSwift>> {
  UaSwiftListType(ApiClient ignored) {}
}
