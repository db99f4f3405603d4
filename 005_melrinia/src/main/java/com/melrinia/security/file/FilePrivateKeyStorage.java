package com.melrinia.security.file;

import com.melrinia.security.KeyContainer;

/**
 * Базовый класс закрытых ключей, размещенных в файловых хранилищах.
 */
public abstract class FilePrivateKeyStorage extends KeyContainer {
}
