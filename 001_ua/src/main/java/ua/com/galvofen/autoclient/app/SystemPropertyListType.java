/*
 * Captures List of SystemProperty for Jackson, which reads the subclass's generic supertype to
 * bind each element.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import ua.com.galvofen.autoclient.app.sys_prop.SystemProperty;

final class SystemPropertyListType extends TypeReference<List<SystemProperty>> {
  SystemPropertyListType(ApiClient ignored) {}
}
