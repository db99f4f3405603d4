/*
 * Empty abstract ValueSource subtype with no members; getValue stays abstract.
 */
package com.melrinia.security.sctools.utils.converter;

abstract class FixedValueSource extends ValueSource {
}
