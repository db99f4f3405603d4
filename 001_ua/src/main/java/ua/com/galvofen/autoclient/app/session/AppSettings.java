package ua.com.galvofen.autoclient.app.session;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.protocol.HttpContext;

/**
 * A logged-in session of one key: the CSRF token sent by the server after login, and the HTTP
 * client and context (with its cookie store) that carry the session.
 */
public class AppSettings {

    /**
     * Read from the login answer; no setter is needed.
     */
    @JsonProperty("csrf_token")
    private String csrfToken;

    /**
     * The HTTP client and context are set after parsing and are never read from or written to
     * JSON.
     */
    @JsonIgnore
    private CloseableHttpClient httpClient;

    @JsonIgnore
    private HttpContext context;

    public String getCsrfToken() {
        return csrfToken;
    }

    @JsonIgnore
    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    @JsonIgnore
    public void setHttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @JsonIgnore
    public HttpContext getContext() {
        return context;
    }

    /**
     * The context has to be the one used for the login, because its cookie store carries the
     * session.
     */
    @JsonIgnore
    public void setContext(HttpContext context) {
        this.context = context;
    }
}
