package com.melrinia.security.file;

import com.melrinia.security.ErrorCodeException;

/**<p>Класс исключения ключевого носителя,
 * в случае,если работа по каким-то причим была нарушена.</p>
 *<p>Пример использования:</p>
 *<pre> - отсуствия или работа с не существующим файлом сертификатов: <br>
 * 	throw new FileStorageException(301);
 * </pre>
 */
public class FileStorageException extends ErrorCodeException{

	/**
	 * Fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -4663409100576447557L;
	
	/**
	 * The int is an error code passed to ErrorCodeException, e.g. 301 for a missing or unreadable
	 * storage file, 302 for a bad path or URL.
	 */
	public FileStorageException(int in) {
		super(in);
	}
	
@Override
	public String getMessage() {
		return super.getMessage();
	}
}
