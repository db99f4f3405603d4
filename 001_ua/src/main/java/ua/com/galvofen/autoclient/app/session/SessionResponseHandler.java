package ua.com.galvofen.autoclient.app.session;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;

import ua.com.galvofen.autoclient.app.JsonResponseHandler;
import ua.com.galvofen.autoclient.app.PasswordException;

/**
 * Reads the answer to the login request: the session settings as JSON. A refused login (401 or
 * 403) means the key did not match the one the bank holds, which a wrong password gives.
 */
public final class SessionResponseHandler implements HttpClientResponseHandler<AppSettings> {

    @Override
    public AppSettings handleResponse(ClassicHttpResponse response) throws HttpException, IOException {
        // Checked before any JSON parsing, since a refusal body is not session settings.
        // PasswordException lets the client ask for the password again.
        if (response.getCode() == HttpStatus.SC_UNAUTHORIZED || response.getCode() == HttpStatus.SC_FORBIDDEN) {
            throw new PasswordException("Банк не прийняв ключ: невірний пароль або ключ не зареєстровано", null);
        }
        // Every other status is handled by JsonResponseHandler.
        return new JsonResponseHandler<>(new TypeReference<AppSettings>() { }).handleResponse(response);
    }
}
