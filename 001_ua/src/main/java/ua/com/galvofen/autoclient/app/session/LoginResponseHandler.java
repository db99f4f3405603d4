/*
 * Turns the challenge response into the login request but does not send it; the caller executes
 * the returned request. The TokenInfo key does the signing, and urlBuilder turns the "/login" path
 * into the full address. A missing challenge or a signing failure becomes a RuntimeException, so
 * no request is returned in those cases.
 */
package ua.com.galvofen.autoclient.app.session;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Base64;
import java.util.function.Function;

import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;

import com.melrinia.security.TokenInfo;
import com.melrinia.security.WrappedSecurityException;

/**
 * Reads the login challenge that GET /protected answers with ({"challenge": base64}), signs it with
 * the key and builds the login request: POST /login with the challenge, the key's public key info
 * and the signature, all base64.
 */
public final class LoginResponseHandler implements HttpClientResponseHandler<ClassicHttpRequest> {

    /**
     * A single shared mapper; ObjectMapper is thread-safe once configured, and this code never
     * reconfigures it.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final TokenInfo key;
    private final Function<String, String> urlBuilder;

    public LoginResponseHandler(TokenInfo key, Function<String, String> urlBuilder) {
        this.key = key;
        this.urlBuilder = urlBuilder;
    }

    @Override
    public ClassicHttpRequest handleResponse(ClassicHttpResponse response) throws HttpException, IOException {
        HttpEntity entity = response.getEntity();
        // A status other than 200, or an empty body, stops the login here, and the status code
        // goes into the message.
        if (response.getCode() != HttpStatus.SC_OK || entity == null) {
            throw new RuntimeException("Сервер не видав запит на автентифікацію (httpStatus: " + response.getCode() + ")");
        }
        // readTree throws an IOException on malformed JSON, while a missing "challenge" field
        // gives null and is handled below.
        JsonNode challengeNode = objectMapper.readTree(EntityUtils.toString(entity)).get("challenge");
        if (challengeNode == null) {
            throw new RuntimeException("Сервер не видав запит на автентифікацію");
        }
        // The decoded bytes are what gets signed, but the body returns the original base64 text,
        // so the server gets back exactly the challenge it issued.
        byte[] challenge = Base64.getDecoder().decode(challengeNode.asText());

        byte[] signature;
        try {
            // Only WrappedSecurityException is rewrapped with the key's label; any other exception
            // passes through unchanged.
            signature = key.getSigner().sign(challenge);
        } catch (WrappedSecurityException e) {
            throw new RuntimeException("Помилка підпису ключем \"" + key.getLabel() + "\"", e);
        }

        ObjectNode body = objectMapper.createObjectNode();
        body.put("challenge", challengeNode.asText());
        // The key bytes and the signature are base64-encoded the same way as the challenge.
        body.put("publicKey", Base64.getEncoder().encodeToString(key.getKeyBytes()));
        body.put("signature", Base64.getEncoder().encodeToString(signature));

        // The URL comes from urlBuilder, so the host and base path are set by the caller; the body
        // is sent as application/json.
        return ClassicRequestBuilder.post(urlBuilder.apply("/login"))
                .setHeader(HttpHeaders.ACCEPT_LANGUAGE, "uk-UA")
                .setEntity(objectMapper.writeValueAsString(body), ContentType.APPLICATION_JSON)
                .build();
    }
}
