/*
 * Signs documents with every configured key and sends each signature through RequestSender. For
 * each document one timestamp is requested and one byte payload is built, both on the first signer
 * pass, and every later signer signs those same bytes. The payload is the document's text in
 * UTF-16BE followed by the timestamp. A signing failure is logged with the key label and rethrown
 * unchecked, which ends the whole run.
 */
package ua.com.galvofen.autoclient.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.SneakyThrows;

public class DocumentSigner {
    private final Logger logger = LoggerFactory.getLogger(DocumentSigner.class);
    private final List<com.melrinia.security.TokenInfo> signers;
    private final RequestSender requestSender;

    public DocumentSigner(List<com.melrinia.security.TokenInfo> signers, RequestSender requestSender) {
        this.signers = signers;
        this.requestSender = requestSender;
    }

    /**
     * Signers run in list order, and registerSigner is called before the first getTimestamp. With
     * an empty signer list nothing is requested or sent; only the first log line appears for each
     * document.
     */
    public void signDocuments(Collection<TransactionRecord> documents) {
        for (var d : documents) {
            logger.info("Підписуємо документ із ідентифікатором {}", d.getId());
            String timestamp = null;
            byte[] encodedDocument = null;
            for (com.melrinia.security.TokenInfo signer : signers) {
                requestSender.registerSigner(signer);
                // Both values are reset at the top of the outer loop, so these null checks make
                // them per-document values that the second and later signers reuse.
                if (timestamp == null)
                    timestamp = requestSender.getTimestamp();
                if (encodedDocument == null)
                    encodedDocument = encodeDocument(d, timestamp);
                var signature = signBytes(encodedDocument, signer);
                requestSender.sendSignature(d, signature, timestamp);
                logger.info("Документ з ідентифікатором {} підписано", d.getId());
                // This is logged after sendSignature, so it shows the status the document holds
                // once the signature has been sent.
                logger.debug("Новий статус: {}", d.getStatusCode());
            }
        }
    }

    @SneakyThrows
    private byte[] encodeDocument(TransactionRecord document, String timestamp) {
        String xmlRequestData = document.toIBank2(false);
        try (var baos = new ByteArrayOutputStream()) {
            var documentBytes = xmlRequestData.getBytes(StandardCharsets.UTF_16BE);
            baos.write(documentBytes);
            // getBytes() without an argument uses the platform default charset, unlike the
            // UTF-16BE document part. The trace below dumps only the document bytes.
            baos.write(timestamp.getBytes());
            if (logger.isTraceEnabled()) {
                var hd = new HexDumper(System.lineSeparator(), false);
                logger.trace("Encoded document:\n{}", hd.dump(documentBytes));
                logger.trace("Timestamp: {}", timestamp);
            }
            return baos.toByteArray();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    private byte[] signBytes(byte[] bytes, com.melrinia.security.TokenInfo signer) {
        byte[] signature;
        try {
            signature = signer.getSigner().sign(bytes);
        } catch (com.melrinia.security.WrappedSecurityException ex) {
            logger.error("Помилка підпису документу ключем \"{}\"", signer.getLabel());
            // Throwing here leaves the loops in signDocuments, so the remaining signers and
            // documents go unsigned.
            throw new RuntimeException(ex);
        }
        if (logger.isTraceEnabled())
            logger.trace("Signature:\n{}", new HexDumper(System.lineSeparator(), false).dump(signature));
        return signature;
    }
}
