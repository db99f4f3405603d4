package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.core.logging.LogFactory;
import com.melrinia.security.core.logging.LogSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Key identifier bytes held as a DataBlock. The identifier is not null-checked here, so a null
 * only fails later in encodeTo.
 */
public class KeyIdentifier extends Asn1Primitive {

	private final DataBlock identifier;

	public KeyIdentifier(DataBlock identifier) {
		log.debug("identifier = " + identifier);
		this.identifier = identifier;
	}

	public final DataBlock getIdentifier() {
		return identifier;
	}

	@Override
	public final void encodeTo(Asn1Tag tag, OutputStream output) throws IOException {
		// Encoding delegates to the DataBlock under the caller's tag. This lets an implicit
		// context tag replace the OCTET STRING tag.
		identifier.encodeTo(tag, output);
	}

	@Override
	public final Asn1Tag getTag() {
		return TAG;
	}

	@Override
	public String toString() {
		return "KeyIdentifier [identifier=" + identifier + "]";
	}

	/**
	 * getTag reports the same tag as a plain DataBlock.
	 */
	private static Asn1Tag TAG = DataBlock.TAG;

	private static final LogSink log = LogFactory.create(KeyIdentifier.class);

}
