/*
 * Signs data with a key held on a token. The digest algorithm is chosen from the key's
 * SubjectPublicKeyInfo via GostCryptoFactory and computed in Java, and only the digest goes to the
 * device's signHash for the key's id. The device's signature passes through PKIXUtils.swap.
 * Checked errors from building the digest, and DeviceException from signing, are rethrown as the
 * pkix CryptoException.
 */
package com.melrinia.security.token;

import com.melrinia.security.CryptoException;
import com.melrinia.security.GostCryptoFactory;
import com.melrinia.security.SignatureAdapter;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

public class DeviceSignatureAdapter extends SignatureAdapter
{
	public DeviceSignatureAdapter(DevicePrivateKey privateKey)
	{
		super(privateKey);
	}

	@Override
	public byte[] sign(byte[] data) throws com.melrinia.security.pkix.exception.CryptoException
	{
		// The constructor only accepts a DevicePrivateKey, so this cast matches what was passed
		// in.
		DevicePrivateKey pk = (DevicePrivateKey) this.privateKey;

		// The hash is computed locally; only the digest is signed on the device.
		DigestAdapter digestAdapter;
		try
		{
			digestAdapter = GostCryptoFactory.createDigest(SubjectPublicKeyInfo.getInstance(privateKey.getSubjectPublicKeyBytes()));
		}
		catch (PkixBaseException ex)
		{
			throw new com.melrinia.security.pkix.exception.CryptoException(ex.toString());
		}
		catch (PKIXException ex)
		{
			throw new com.melrinia.security.pkix.exception.CryptoException(ex);
		}
		catch (CryptoException ex)
		{
			throw new com.melrinia.security.pkix.exception.CryptoException(ex);
		}
		byte[] digest = digestAdapter.digest(data);

		SessionContext scntx = pk.getLoginContext().getSessionContext();
		// Validity is checked after hashing, so a deleted or replaced key fails here before the
		// device is called.
		pk.checkValidity();

		try
		{
			return PKIXUtils.swap(pk.getLoginContext().
					getDevice().getAPI().signHash(scntx, pk.getKeypairInfo().getKeyId(), digest));
		}
		catch (DeviceException e)
		{
			// The DeviceException's suffix becomes the message of the thrown exception.
			throw new com.melrinia.security.pkix.exception.CryptoException(e.getSuffix());
		}
	}
}
