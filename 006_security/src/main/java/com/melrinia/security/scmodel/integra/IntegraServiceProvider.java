/*
 * Offers card-level services over the APDU provider: card info and serial, secret verification and
 * change, the SM flag of a key file, and card validation.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.core.SecurePRNG;
import com.melrinia.security.scmodel.SmartCardException;
import com.melrinia.security.scmodel.utils.TLVCodec;

import java.security.SecureRandom;

public class IntegraServiceProvider {
	
	private IntegraAPDUProvider apduProvider;
	
	public IntegraServiceProvider(IntegraAPDUProvider apduProvider) {
		this.apduProvider = apduProvider;
	}
	
	public byte[] getInfo(IntegraAPDUProvider.Info info) throws SmartCardException {
		return apduProvider.getCardInfo(info);
	}
	
	public void verifySecret(int sid, byte[] secret) throws SmartCardException	{
		apduProvider.verify((byte)sid, secret);
	}

	public void changeReferenceData(int sid, byte[] secret) throws SmartCardException	{
		// SIDs above the SIMPLE_RULE maximum are rejected before any APDU is sent.
		if(sid > IntegraFileAttribute.RuleType.SIMPLE_RULE.getMaxValue())
			throw new IllegalArgumentException("Incorrect id of the rule");
		
		apduProvider.changeReferenceData((byte)sid, secret);
	}

	public String getSerial() {
		String result = null;
		try {
			// Returns null when the card info request fails.
			result = TLVCodec.toHex(getInfo(IntegraAPDUProvider.Info.SERIAL_NUMBER));
		} catch (SmartCardException sce) {
			sce.printStackTrace();
		}
		return result;
	}

	public boolean isSM(int sid) {
		try {
			// Selects the key file by SID and requests its FCP; any SmartCardException reports
			// false.
			IntegraFCP fcp = apduProvider.select( IntegraAPDUProvider.SelectMode.KF_BY_SID, null, null, null, sid,true );
			IntegraSpecPropsKF specProps = (IntegraSpecPropsKF)fcp.getSpecProps();
			return specProps.isSm();
		} catch( SmartCardException sce ) {}
		
		return false;
	}

	/**
	 * Sends a 32-byte nonce from a SecurePRNG seeded with 40 SecureRandom bytes and parses the
	 * reply; any exception, including a parse failure, gives null.
	 */
	public IntegraValidateStruct getValidateStruct() {
		SecureRandom rnd = new SecureRandom();
		
		byte[] personalData = new byte[40];
		rnd.nextBytes(personalData);
		
		SecurePRNG prng = new SecurePRNG( personalData );
		
		byte[] nonce = new byte[32];
		prng.nextBytes( nonce );
		
		try {
			byte[] resp = apduProvider.validateCard(nonce);
	
			return new IntegraValidateStruct(resp);
		} catch( Exception efe ) {
			return null;
		}
	}
}
