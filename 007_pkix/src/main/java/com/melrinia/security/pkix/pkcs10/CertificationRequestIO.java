/*
 * Writes a certification request as Base64 text between BEGIN and END NEW CERTIFICATE REQUEST
 * lines, and reads such a file back by joining the body lines and decoding them.
 */
package com.melrinia.security.pkix.pkcs10;

import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

public final class CertificationRequestIO
{
	private CertificationRequestIO()
	{}

	public static void writeFile(CertificationRequest request, String pathname) throws FileNotFoundException
	{
		byte[] encoded = request.encode();
		String base64 = PKIXUtils.printBase64Binary(encoded);
		PrintWriter writer = new PrintWriter(pathname);
		writer.println("-----BEGIN NEW CERTIFICATE REQUEST-----");
		for (int k = 0; k < base64.length()/76; k++)
		{
			writer.println(base64.substring(k*76, (k+1)*76));
		}
		writer.println(base64.substring((base64.length()/76)*76, base64.length()));		
		writer.println("-----END NEW CERTIFICATE REQUEST-----");
		writer.close();
	}

	public static CertificationRequest readFile(String pathname) throws IOException, PKIXException
	{
		File file = new File(pathname);
		Scanner scanner= new Scanner(file);
		StringBuilder builder =  new StringBuilder();
		while (scanner.hasNext())
		{
			String line = scanner.nextLine();
			// Any line that both starts and ends with five dashes is dropped, so the marker text
			// itself is not checked.
			if (!line.matches("-----.*-----"))
				builder.append(line);
		}
		scanner.close();
		byte[] encoded = PKIXUtils.parseBase64Binary(builder.toString());
		return CertificationRequest.getInstance(encoded);
	}
}
