/*
 * Orders TokenProvider objects ascending by getOrder; DeviceManager uses it to sort its registered
 * providers.
 */
package com.melrinia.security.token;

import java.util.Comparator;

/**
 * Sorts devices by their order.
 */

final class DeviceOrderComparator implements Comparator
{
    @Override
    public final int compare(Object o1, Object o2)
    {
    	TokenProvider provider1 = (TokenProvider)o1;
    	TokenProvider provider2 = (TokenProvider)o2;
        return provider1.getOrder() - provider2.getOrder();
    }
}
