/*
 * Converts between the ASN.1 forms of DSTU 4145 and GOST 34.310 keys and the core cipher, curve
 * and digest parameter objects, and creates digest and signer adapters from them. On the reading
 * path, an AlgorithmIdentifier goes through getSignParams or getKeyParams to curve parameters and
 * a GOST 28147 S-box, and a SubjectPublicKeyInfo goes through getPublicKeyBytes to raw key bytes.
 * buildDstuKeyInfo and buildGostKeyInfo go the other way. DSTU identifiers carry the S-box packed
 * into 64 bytes, two 4-bit entries per byte, while GOST identifiers carry it as 128 bytes, one
 * entry per byte. Several steps reverse byte order depending on the exact OID.
 */
package com.melrinia.security;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.SecurePRNG;
import com.melrinia.security.gost.CurveParamSpec;
import com.melrinia.security.gost.GostParams;
import com.melrinia.security.gost.ParamSpec;
import com.melrinia.security.pkix.asn1.BinaryField;
import com.melrinia.security.pkix.asn1.DSTU4145Params;
import com.melrinia.security.pkix.asn1.ECBinary;
import com.melrinia.security.pkix.asn1.Pentanomial;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.errors.PkixException;
import com.melrinia.security.pkix.oid.OidConstants;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;
import com.melrinia.ticker.support.TickerUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public final class GostCryptoFactory {

	/**
	 * Random source shared by all signers; it stays null until GostSigner creates it on first use.
	 */
	static SecurePRNG random = null;

	/**
	 * Maps each preset DSTU curve to its named OID so buildDstuAlgorithmId can write a short OID
	 * reference instead of explicit curve fields; lookups depend on the preset objects' equals and
	 * hashCode.
	 */
	private static final Map curveOids = new HashMap();

	static {
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_1, OidConstants.GOST_OID_E);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_2, OidConstants.GOST_OID_F);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_3, OidConstants.GOST_OID_G);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_4, OidConstants.GOST_OID_H);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_5, OidConstants.GOST_OID_I);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_6, OidConstants.GOST_OID_J);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_7, OidConstants.GOST_OID_K);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_8, OidConstants.GOST_OID_L);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_9, OidConstants.GOST_OID_M);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_10, OidConstants.GOST_OID_N);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_11, OidConstants.GOST_OID_Q);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_12, OidConstants.GOST_OID_R);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_13, OidConstants.GOST_OID_S);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_14, OidConstants.GOST_OID_T);
		curveOids.put(DSTU4145ECParams.DEFAULT_STD_15, OidConstants.GOST_OID_U);
	}

	/**
	 * The default S-box is packed here and unpacked again inside GostDigestAdapter, because the
	 * adapter takes only the packed form.
	 */
	public static DigestAdapter createDefaultDigest() {

		byte[] sBox = packSBox(GOST28147CipherParams.DEFAULT_8);

		return new GostDigestAdapter(sBox);
	}

	public static DigestAdapter createDigest(SubjectPublicKeyInfo publicKeyInfo) throws PkixException {

		// The S-box comes from whichever parameter layout the key's OID selects in
		// getCipherParamsFromAlgorithm, and it is packed for the adapter.
		byte[] sBox = packSBoxArray(getCipherParamsFromAlgorithm(publicKeyInfo.getAlgorithmIdentifier()).getSBox());

		return new GostDigestAdapter(sBox);
	}

	public static SignatureAdapter createSigner(byte[] privateKey, AlgorithmIdentifier signatureAlg,
			SubjectPublicKeyInfo publicKeyInfo) throws PkixException {

		try {
			return new GostSigner(privateKey, signatureAlg, publicKeyInfo, (byte) 0);
		} catch (com.melrinia.security.pkix.exception.CryptoException e) {
			throw new PkixException(e);
		}
	}

	public static SignatureAdapter createCertSigner(byte[] privateKey, Certificate certificate) throws PkixException {

		try {
			return new GostSigner(privateKey, certificate, (byte) 0);
		} catch (com.melrinia.security.pkix.exception.CryptoException e) {
			throw new PkixException(e);
		}
	}

	// Packs the 8x16 S-box into 64 bytes, two 4-bit entries per byte.
	private static byte[] packSBox(GOST28147CipherParams params) {

		final byte[] res = new byte[64];

		final byte[][] sBHex = params.getSBox();

		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 16; j++) {
				// Row i fills bytes 8i to 8i+7, with an even j in the high nibble and an odd j in
				// the low one. For i = 1, j = 2 the index is 8 + 1 = 9 and the shift is 4; for j =
				// 3 the index is still 9 and the shift is 0, so the two entries share a byte.
				// Entries must lie in 0 to 15 or they spill into the neighbouring nibble.
				res[(i << 3) + (j >> 1)] |= sBHex[i][j] << ((~j & 1) << 2);
			}
		}

		return res;
	}

	public static GOST28147CipherParams getCipherParams(com.melrinia.security.pkix.asn1.DSTU4145ECParams keyParams) {

		// A missing DKE octet string means the key uses the default S-box table.
		final ASN1OctetString dkeOctString = keyParams.getDke();

		GOST28147CipherParams cipherParams;

		if (dkeOctString != null) {
			// The DKE in DSTU parameters is the packed 64-byte form.
			cipherParams = unpackSBox(dkeOctString.getOctets());
		}
		else {
			cipherParams = GOST28147CipherParams.DEFAULT_8;
		}

		return cipherParams;
	}

	public static GOST28147CipherParams getCipherParamsFromKey(DSTU4145Params keyParams) {

		final ASN1OctetString dkeOctString = keyParams.getDke();

		GOST28147CipherParams cipherParams;

		if (dkeOctString != null) {

			// This DKE is the unpacked form, row i starting at offset 16i, as buildGostAlgorithmId
			// writes it; an array shorter than 128 bytes throws ArrayIndexOutOfBoundsException.
			final byte[] dke = dkeOctString.getOctets();

			final byte[][] dkeHex = new byte[][]{new byte[16], new byte[16], new byte[16], new byte[16], new byte[16],
					new byte[16], new byte[16], new byte[16]};

			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 16; j++) {
					dkeHex[i][j] = dke[i * 16 + j];
				}
			}

			cipherParams = GOST28147CipherParams.getParams(dkeHex);
		}
		else {
			cipherParams = GOST28147CipherParams.DEFAULT_8;
		}

		return cipherParams;
	}

	// Expands a 64-byte packed S-box back into 8 rows of 16 4-bit entries.
	public static GOST28147CipherParams unpackSBox(byte[] dkePacked) {

		byte[][] dkeHex = new byte[][]{new byte[16], new byte[16], new byte[16], new byte[16], new byte[16],
				new byte[16], new byte[16], new byte[16]};

		// Reads the layout packSBox writes, so dkePacked needs at least 64 bytes.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 16; j++) {
				byte[] bytes = dkeHex[i];
				byte temp = dkePacked[(i << 3) + (j >> 1)];
				// The arithmetic shift can drag the sign bit into the top bits, but the mask with
				// 15 below keeps only the wanted nibble. For a packed byte 0xA3, j = 0 shifts by 4
				// and yields 10, and j = 1 shifts by 0 and yields 3.
				temp = (byte) (temp >> ((~j & 1) << 2));
				byte shifted = temp;
				temp = 15;
				byte masked = (byte) (shifted & temp);
				temp = masked;
				bytes[j] = temp;
			}
		}

		return GOST28147CipherParams.getParams(dkeHex);
	}

	public static GOST28147CipherParams getCipherParamsFromAlgorithm(AlgorithmIdentifier algorithm)
			throws PkixException {

		// DSTU identifiers take the packed DKE from their sign parameters.
		if (algorithm.getAlgorithm().startsWith(OidConstants.GOST_OID_B)) {
			return getCipherParams(getSignParams(algorithm));
		}

		if (algorithm.getAlgorithm().startsWith(OidConstants.GOST_OID_V)) {
			// GOST identifiers take the 128-byte unpacked DKE from their key parameters.
			return getCipherParamsFromKey(getKeyParams(algorithm));
		}

		// A bare digest identifier is accepted only without parameters and maps to the default
		// S-box; any parameters cause an exception rather than being parsed.
		if (algorithm.getAlgorithm().equals(OidConstants.GOST_OID_A)) {
			if (algorithm.getParameters() == null) {
				return GOST28147CipherParams.DEFAULT_8;
			}
			throw new PkixException("Unsupported digest params.");
		}

		throw new PkixException("Unsupported algorithm identifier.");
	}

	public static com.melrinia.security.pkix.asn1.DSTU4145ECParams getSignParams(AlgorithmIdentifier algorithmIdentifier) throws PkixException {

		if (algorithmIdentifier.getAlgorithm().startsWith(OidConstants.GOST_OID_B)) {

			ASN1Any container;
			// Parameters arrive either already wrapped as an ASN1Any or as some other ASN.1 value;
			// the latter is re-encoded and read back so that both go through the same PARSER.
			ASN1Value params = algorithmIdentifier.getParameters();

			if (params instanceof ASN1Any) {
				container = (ASN1Any) params;
			}
			else {
				try {
					container = ASN1Any.getInstance(TickerUtils.encodeDefault(params));
				}
				catch (InvalidBERException e) {
					throw new PkixException("Invalid sign algorithm params");
				}
			}

			try {
				return (com.melrinia.security.pkix.asn1.DSTU4145ECParams) container.decodeWith(com.melrinia.security.pkix.asn1.DSTU4145ECParams.PARSER);
			}
			catch (InvalidBERException e) {
				// A BER decoding error is rewrapped with only its message kept.
				throw new PkixException(e.getMessage());
			}
		}

		// Any OID outside the DSTU prefix is rejected, whatever its parameters.
		throw new PkixException("Unsupported algorithm params");
	}

	public static DSTU4145Params getKeyParams(AlgorithmIdentifier algorithm) throws PkixException {

		if (algorithm.getAlgorithm().startsWith(OidConstants.GOST_OID_V)) {

			ASN1Any container;
			ASN1Value params = algorithm.getParameters();

			if (params instanceof ASN1Any) {
				container = (ASN1Any) params;
			}
			else {
				// Unlike getSignParams, an already decoded DSTU4145Params is returned as it
				// stands, skipping the encode and re-parse.
				if (params instanceof DSTU4145Params) {
					return (DSTU4145Params) params;
				}
				try {
					container = ASN1Any.getInstance(TickerUtils.encodeDefault(params));
				}
				catch (InvalidBERException e) {
					throw new PkixException("Invalid sign algorithm params");
				}
			}

			try {
				return (DSTU4145Params) container.decodeWith(DSTU4145Params.PARSER);
			}
			catch (InvalidBERException e) {
				throw new PkixException(e.getMessage());
			}
		}

		throw new PkixException("Unsupported algorithm params");
	}

	/**
	 * Packs the same way as packSBox, but takes the raw 8 by 16 table instead of a params object.
	 */
	private static byte[] packSBoxArray(byte[][] sbox) {

		final byte[] res = new byte[64];

		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 16; j++) {
				res[(i << 3) + (j >> 1)] |= sbox[i][j] << ((~j & 1) << 2);
			}
		}

		return res;
	}

	/**
	 * Returns curve parameters for DSTU OIDs and the p, q, a triple for GOST OIDs; any other OID
	 * throws.
	 */
	public static ParamSpec createPublicKey(AlgorithmIdentifier algId) throws PkixException {

		if (algId.getAlgorithm().startsWith(OidConstants.GOST_OID_B)) {

			final com.melrinia.security.pkix.asn1.DSTU4145ECParams signParams = getSignParams(algId);

			final DSTU4145ECParams params = getDstuParams(algId.getAlgorithm(), signParams);

			return new CurveParamSpec(params);
		}
		else if (algId.getAlgorithm().startsWith(OidConstants.GOST_OID_V)) {

			final DSTU4145Params params = getKeyParams(algId);

			final GOST3410Params gostParams = getGostParams(params);

			return new GostParams(gostParams.getP(), gostParams.getQ(), gostParams.getA());
		}
		else {
			throw new PkixException("Unsupported algorithm");
		}
	}

	public static DSTU4145ECParams getDstuParams(ASN1ObjectIdentifier curveOid, com.melrinia.security.pkix.asn1.DSTU4145ECParams signParams)
			throws PkixException {

		ASN1Choice choice = signParams.getEcparams();
		int[] degrees = null;

		// A named curve is looked up in the registry by its OID string, and an unknown name throws
		// rather than falling through to explicit parsing.
		if (choice.getTag() == ASN1ObjectIdentifier.TAG) {

			DSTU4145ECParams preset = DstuParamsRegistry.findParams(((ASN1ObjectIdentifier) choice.getValue()).toString());
			if (preset != null) {
				return preset;
			}

			throw new PkixException("Unsupported DSTU params");
		}

		// Any non-OID choice is cast to explicit binary-field curve parameters.
		ECBinary curve = (ECBinary) choice.getValue();

		int a = curve.getCurveA().intValue();

		byte[] b;
		b = curve.getCurveB().getOctets();

		byte[] n;
		// BigInteger.toByteArray gives big-endian two's complement, so n may begin with an extra
		// zero byte.
		n = curve.getOrder().toByteArray();

		byte[] pc;
		pc = curve.getBasePoint().getOctets();

		BinaryField field = curve.getField();
		int m = field.getDegree().intValue();

		// The reduction polynomial is stored as its exponents in descending order ending in 0. A
		// trinomial of degree m with middle exponent k gives {m, k, 0}, and a pentanomial gives
		// five entries. When the field has no choice, degrees stays null.
		if (field.getChoice() != null) {

			if (field.getChoice().getTag() == ASN1Integer.TAG) {

				ASN1Integer k = (ASN1Integer) field.getChoice().getValue();
				degrees = new int[]{m, k.intValue(), 0};

			}
			else if (field.getChoice().getTag() == Pentanomial.TAG) {

				Pentanomial s = (Pentanomial) field.getChoice().getValue();
				degrees = new int[]{m, s.getExponentL().intValue(), s.getExponentJ().intValue(),
						s.getExponentK().intValue(), 0};

			}
			else {
				// An unrecognised polynomial tag makes the method return null instead of throwing.
				return null;
			}
		}

		// For these two exact OIDs the b coefficient and the base point are stored byte-reversed;
		// buildDstuAlgorithmId applies the same reversal when writing.
		if (curveOid.equals(OidConstants.GOST_OID_C) || curveOid.equals(OidConstants.GOST_OID_O)) {
			b = PKIXUtils.swap(b);
			pc = PKIXUtils.swap(pc);
		}

		// Under the O prefix the curve is built from the degree m alone; the polynomial exponents
		// are used only for other OIDs.
		if (curveOid.startsWith(OidConstants.GOST_OID_O)) {
			return DSTU4145ECParams.getParams(m, a, b, n, pc);
		}
		else {
			return DSTU4145ECParams.getParams(degrees, a, b, n, pc);
		}
	}

	public static GOST3410Params getGostParams(DSTU4145Params params) {

		BigInteger p = params.getPrime();
		BigInteger q = params.getOrder();
		BigInteger a = params.getCurveA();

		// Each value is passed as big-endian two's complement bytes, so one with its top bit set
		// gains a leading zero byte.
		return GOST3410Params.getParams(p.toByteArray(), q.toByteArray(), a.toByteArray());
	}

	private static byte[] extractPublicKeyBytes(ASN1ObjectIdentifier algOid, ASN1BitString binaryKey)
			throws PkixBaseException {

		byte[] res;

		// The bit string's content is itself DER: an OCTET STRING for DSTU keys or an INTEGER for
		// GOST keys. Other OIDs get the raw content back.
		res = binaryKey.getBytes();

		if (algOid.startsWith(OidConstants.GOST_OID_B)) {
			try {
				res = ASN1OctetString.decode(res).getOctets();
			}
			catch (InvalidBERException e) {
				throw new PkixBaseException("Invalid public key.");
			}
			// Only these two exact OIDs reverse the unwrapped key; other DSTU OIDs return it in
			// stored order.
			if (algOid.equals(OidConstants.GOST_OID_D)
					|| algOid.equals(OidConstants.GOST_OID_P)) {
				res = PKIXUtils.swap(res);
			}
		}
		else if (algOid.startsWith(OidConstants.GOST_OID_V)) {
			try {
				res = ASN1Integer.decode(res).toByteArray();
			}
			catch (InvalidBERException e) {
				throw new PkixBaseException("Invalid public key.");
			}
		}

		return res;
	}

	public static ASN1BitString encodePublicKey(ASN1ObjectIdentifier algOid, final byte[] subjectPublicKey) {

		byte[] pKeyB = subjectPublicKey;

		if (algOid.startsWith(OidConstants.GOST_OID_B)) {
			ASN1OctetString octets;
			// OIDs under the C and O prefixes store the key in the given order; every other DSTU
			// OID stores it reversed.
			if ((algOid.startsWith(OidConstants.GOST_OID_C))
					|| (algOid.startsWith(OidConstants.GOST_OID_O))) {
				octets = new ASN1OctetString(pKeyB);
			}
			else {
				pKeyB = PKIXUtils.swap(pKeyB);
				octets = new ASN1OctetString(pKeyB);
			}

			pKeyB = octets.encode();
		}
		else if (algOid.equals(OidConstants.GOST_OID_V)) {
			// The key is reversed and then encoded as an ASN.1 INTEGER.
			pKeyB = PKIXUtils.swap(pKeyB);
			pKeyB = new ASN1Integer(pKeyB).getEncoded();
		}

		return new ASN1BitString(pKeyB, 0);
	}

	public static byte[] getPublicKeyBytes(SubjectPublicKeyInfo subjectPublicKeyInfo) throws PkixBaseException {

		final ASN1ObjectIdentifier algOid = subjectPublicKeyInfo.getAlgorithmIdentifier().getAlgorithm();
		final ASN1BitString binaryKey = subjectPublicKeyInfo.getSubjectPublicKey();

		return extractPublicKeyBytes(algOid, binaryKey);
	}

	public static SubjectPublicKeyInfo buildDstuKeyInfo(ASN1ObjectIdentifier oid, DSTU4145ECParams curveParams,
			GOST28147CipherParams cipherParams, byte[] publicKey) {

		AlgorithmIdentifier algId = buildDstuAlgorithmId(oid, curveParams, cipherParams);
		ASN1BitString bitString = encodePublicKey(oid, publicKey);

		return new SubjectPublicKeyInfo(algId, bitString);
	}

	public static SubjectPublicKeyInfo buildGostKeyInfo(GOST3410Params curveParams, GOST28147CipherParams cipherParams,
			byte[] publicKey) {

		AlgorithmIdentifier algId = buildGostAlgorithmId(curveParams, cipherParams);
		ASN1BitString bitString = encodePublicKey(OidConstants.GOST_OID_V, publicKey);

		return new SubjectPublicKeyInfo(algId, bitString);
	}

	public static AlgorithmIdentifier buildDstuAlgorithmId(ASN1ObjectIdentifier oid, DSTU4145ECParams curveParams,
			GOST28147CipherParams cipherParams) {

		// If either parameter is missing the result is null, and buildDstuKeyInfo passes that null
		// on into the key info.
		if ((curveParams == null) || (cipherParams == null)) {
			return null;
		}

		// A null OID defaults to GOST_OID_C, which also triggers the b and base point reversal
		// below.
		if (oid == null) {
			oid = OidConstants.GOST_OID_C;
		}

		byte[] dke = packSBox(cipherParams);

		ASN1Choice tagged;
		AlgorithmIdentifier algId;
		com.melrinia.security.pkix.asn1.DSTU4145ECParams algParam;

		ASN1ObjectIdentifier stdOid = (ASN1ObjectIdentifier) curveOids.get(curveParams);

		// A preset curve is written by its named OID; any other curve is written out as explicit
		// binary-field parameters.
		if (stdOid != null) {
			tagged = new ASN1Choice(stdOid);
		}
		else {

			byte[] b = curveParams.getB();
			byte[] pc = curveParams.getPc();

			if (oid.equals(OidConstants.GOST_OID_C) || oid.equals(OidConstants.GOST_OID_O)) {
				b = PKIXUtils.swap(b);
				pc = PKIXUtils.swap(pc);
			}

			int[] s = curveParams.getF();
			ASN1Choice choice;

			// s holds the degree in s[0] followed by the polynomial exponents. Three entries mean
			// a trinomial whose middle exponent is s[1]; otherwise the pentanomial is built from
			// s[3], s[2] and s[1] in that order.
			if (s.length == 3) {
				choice = new ASN1Choice(new ASN1Integer(s[1]));
			}
			else {
				Pentanomial k = new Pentanomial(new ASN1Integer(s[3]), new ASN1Integer(s[2]),
						new ASN1Integer(s[1]));
				choice = new ASN1Choice(k);
			}

			BinaryField field = new BinaryField(new ASN1Integer(s[0]), choice);

			ECBinary binary = new ECBinary(field, new ASN1Integer(curveParams.getA()),
					new ASN1OctetString(b), new ASN1Integer(new BigInteger(curveParams.getN())),
					new ASN1OctetString(pc));

			tagged = new ASN1Choice(binary);
		}

		// The packed 64-byte S-box sits beside the curve choice as the DKE, the form
		// getCipherParams reads back.
		algParam = new com.melrinia.security.pkix.asn1.DSTU4145ECParams(tagged, new ASN1OctetString(dke));

		algId = new AlgorithmIdentifier(oid);
		algId.setParameters(algParam);

		return algId;
	}

	public static AlgorithmIdentifier buildGostAlgorithmId(GOST3410Params curveParams,
			GOST28147CipherParams cipherParams) {

		if ((curveParams == null) || (cipherParams == null)) {
			return null;
		}

		// The GOST 34.310 parameters carry the S-box unpacked, one entry per byte.
		byte[] dke = new byte[128];
		byte[][] sBox = cipherParams.getSBox();

		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 16; j++) {
				dke[i * 16 + j] = sBox[i][j];
			}
		}

		// The result is SEQUENCE { SEQUENCE { p, q, a }, OCTET STRING dke }, which getKeyParams
		// and getCipherParamsFromKey read back.
		ASN1Sequence sequence = new ASN1Sequence();

		ASN1Sequence seqParam = new ASN1Sequence();
		seqParam.addElement(new ASN1Integer(curveParams.getP()));
		seqParam.addElement(new ASN1Integer(curveParams.getQ()));
		seqParam.addElement(new ASN1Integer(curveParams.getA()));

		sequence.addElement(seqParam);
		sequence.addElement(new ASN1OctetString(dke));

		AlgorithmIdentifier algId = new AlgorithmIdentifier(OidConstants.GOST_OID_V);
		algId.setParameters(sequence);

		return algId;
	}

}
