package com.melrinia.security.file;

import com.melrinia.security.TokenInfo;

/**
 * Base class for file based security objects.
 */

abstract public class FileSecurityBase extends TokenInfo {

}
