/*
 * Captures List of Country for Jackson, so JSON array items bind to Country rather than maps.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import ua.com.galvofen.autoclient.app.country.Country;

final class CountryListType extends TypeReference<List<Country>> {
  CountryListType(ApiClient ignored) {}
}
