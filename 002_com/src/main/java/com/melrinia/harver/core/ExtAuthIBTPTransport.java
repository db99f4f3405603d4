/*
 * Subclasses IBTPTransport and adds no members of its own.
 */
package com.melrinia.harver.core;

public class ExtAuthIBTPTransport extends IBTPTransport {

}
