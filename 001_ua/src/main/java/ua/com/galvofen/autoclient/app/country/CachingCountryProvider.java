/*
 * Looks up countries by their numeric_3_code value. On first use it fetches the full list from the
 * request sender and builds a code index once. Later calls read only that index, so the data is
 * never refreshed.
 */
package ua.com.galvofen.autoclient.app.country;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ua.com.galvofen.autoclient.app.RequestSender;

public final class CachingCountryProvider implements CountryProvider
{
    private final RequestSender sender;
    private List<Country> countries = null;
    private Map<String, Country> countriesByCode = null;

    public CachingCountryProvider(RequestSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final Country findByCode(String code)
    {
        if (countries == null)
        {
            countries = sender.getCountries();
        }

        if (countriesByCode == null)
        {
            // When two countries share a code, the first one in list order is kept, because the
            // merge function returns the first; without it, toMap would throw.
            countriesByCode = countries.stream().collect(Collectors.toMap(
                    Country::getNumeric3Code, Function.identity(), (first, second) -> first
            ));
        }

        return countriesByCode.get(code);
    }
}
