package com.melrinia.harver.core;

import java.util.Properties;

/**
 * Information about the client received from the bank (GET_CLIENT_INFO) and kept by the
 * DocumentBrowser for the session.
 */
public class ClientInfo extends Properties {
}
