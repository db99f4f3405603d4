/*
 * Finds a country by code; CachingCountryProvider returns null when no country matches.
 */
package ua.com.galvofen.autoclient.app.country;

public interface CountryProvider
{
    Country findByCode(String code);
}
