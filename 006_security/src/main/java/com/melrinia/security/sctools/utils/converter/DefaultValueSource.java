/*
 * Empty abstract ValueSource subtype; it declares no members and keeps getValue abstract.
 */
package com.melrinia.security.sctools.utils.converter;

abstract class DefaultValueSource extends ValueSource {

}
