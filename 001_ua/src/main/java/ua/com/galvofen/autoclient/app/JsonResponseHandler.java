/*
 * Turns an Apache HttpClient response into a value of type T by reading its JSON body with one
 * shared Jackson ObjectMapper. A status other than 200 becomes a RuntimeException, using the
 * body's errorMessage field as the message when the body is JSON and has one. A 200 response is
 * also checked against an optional resp_code header, where 401 means authorization is needed and
 * other codes besides 200 are errors. Only after that is a JSON body deserialized into the type
 * captured by the TypeReference. A missing body or a non-JSON body also raises a RuntimeException.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;

public final class JsonResponseHandler<T> implements HttpClientResponseHandler<T> {

    private static final ObjectMapper objectMapper;

    static {
        objectMapper = new ObjectMapper();
    }

    /**
     * Captures the full generic target type, such as a List of some record type, which a plain
     * Class object cannot express.
     */
    private final TypeReference<T> typeReference;

    public JsonResponseHandler(final TypeReference<T> typeReference) {
        this.typeReference = typeReference;
    }

    @Override
    public final T handleResponse(final ClassicHttpResponse response) throws IOException, HttpException {

        if (response.getCode() != HttpStatus.SC_OK) {
            // Fallback message, kept when the body is absent, not JSON, or has no errorMessage
            // field.
            String errorMessage = "Не вдалось отримати тіло відповіді (httpStatus: " + response.getCode() + ")";

            final HttpEntity entity = response.getEntity();

            if (entity != null) {
                final ContentType contentType = ContentType.parse(entity.getContentType());

                if (contentType != null && contentType.isSameMimeType(ContentType.APPLICATION_JSON)) {


                    final Reader reader = new InputStreamReader(entity.getContent(),
                            contentType.getCharset(StandardCharsets.UTF_8));

                    final JsonNode node = objectMapper.readTree(reader);
                    final JsonNode errorMessageNode = node.get("errorMessage");

                    if (errorMessageNode != null) {
                        errorMessage = errorMessageNode.asText();
                    }
                }
            }

            throw new RuntimeException(errorMessage);
        }

        // The server can report failure in this header even when the HTTP status is 200, so it is
        // checked before the body is read.
        final Header respCodeHeader = response.getHeader("resp_code");

        if (respCodeHeader != null) {
            switch (respCodeHeader.getValue()) {
                case "200":
                    break;
                case "401":
                    throw  new RuntimeException("Необхідна авторизація");
                default:
                    throw  new RuntimeException("Не вдалось отримати тіло відповіді");
            }
        }

        final HttpEntity entity = response.getEntity();

        if (entity == null) {
            throw  new RuntimeException("Не вдалось отримати тіло відповіді");
        }

        final ContentType contentType = ContentType.parse(entity.getContentType());

        // The MIME type is compared without its parameters, so a header such as application/json
        // with a charset parameter still matches.
        if (contentType != null && contentType.isSameMimeType(ContentType.APPLICATION_JSON)) {


            final Reader reader = new InputStreamReader(entity.getContent(),
                    contentType.getCharset(StandardCharsets.UTF_8));

            final T t = objectMapper.readValue(reader, typeReference);
            // Reads any bytes left in the entity after Jackson stops, releasing its stream.
            EntityUtils.consume(entity);

            return t;

        } else {
            throw  new RuntimeException(String.format("Не вдалось отримати тіло відповіді (contentType = %s)", contentType));
        }
    }
}
