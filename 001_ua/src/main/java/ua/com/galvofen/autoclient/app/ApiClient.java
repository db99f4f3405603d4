/*
 * Talks to a server's protected HTTP API, keeping one authenticated session per signing key. A
 * caller selects a key with registerSigner, and each request method then builds a URL with
 * buildUrl and passes the request to execute. On first use for a key, execute opens a session
 * through getAppSettings, then adds that session's CSRF token and language header to every
 * request. Sessions live in a map keyed by TokenInfo, each with its own HTTP client and cookie
 * context, until close logs each one out and closes its client. Documents are posted as JSON with
 * numbers written as strings, and import and sign replies are reduced to their first item.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.BasicHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.routing.DefaultProxyRoutePlanner;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.protocol.BasicHttpContext;
import org.apache.hc.core5.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.melrinia.security.TokenInfo;

import ua.com.galvofen.autoclient.app.session.AppSettings;
import ua.com.galvofen.autoclient.app.session.LoginResponseHandler;
import ua.com.galvofen.autoclient.app.session.SessionResponseHandler;
import ua.com.galvofen.autoclient.app.account.Account;
import ua.com.galvofen.autoclient.app.client.Client;
import ua.com.galvofen.autoclient.app.config.Transport;
import ua.com.galvofen.autoclient.app.country.Country;
import ua.com.galvofen.autoclient.app.dto.DocumentTemplate;
import ua.com.galvofen.autoclient.app.dto.DocumentsImportResponseBody;
import ua.com.galvofen.autoclient.app.dto.GroupOperationResponseBody;
import ua.com.galvofen.autoclient.app.dto.SingleDocSignParams;
import ua.com.galvofen.autoclient.app.dto.SingleItemResponse;
import ua.com.galvofen.autoclient.app.id_card_type.IdCardType;
import ua.com.galvofen.autoclient.app.operation.Operation;
import ua.com.galvofen.autoclient.app.operation.OperationsQuery;
import ua.com.galvofen.autoclient.app.sys_prop.SystemProperty;
import ua.com.galvofen.autoclient.app.turnover.Turnover;
import ua.com.galvofen.autoclient.app.turnover.TurnoverRecord;
import ua.com.galvofen.autoclient.app.ua_payment.BudgetIncomeKind;
import ua.com.galvofen.autoclient.app.ua_payment.PaymentKind;
import ua.com.galvofen.autoclient.app.ua_swift.UaSwift;

/**
 * Клас для відправки HTTP-запитів на сервер Автоклієнта.
 * Інкапсулює роботу з сесіями.
 */
public class ApiClient implements AutoCloseable, RequestSender {

  private final Logger logger = LoggerFactory.getLogger(ApiClient.class);
  // Мапер, що записує числа у JSON як рядки.
  private final JsonMapper jsonMapper = JsonMapper.builder()
      .enable(JsonWriteFeature.WRITE_NUMBERS_AS_STRINGS)
      .build();

  /**
   * Open sessions by signing key. Each value owns an HTTP client that close shuts down, so an
   * entry must stay here until then.
   */
  private final Map<TokenInfo, AppSettings> sessions = new HashMap<>();

  /**
   * Currently selected signer. execute refuses to send while it is null, and close overwrites it
   * while walking the sessions.
   */
  private TokenInfo key;

  /**
   * Connection settings read for every URL, and for SSL and proxy setup when a session opens.
   */
  private final Transport transport;

  public ApiClient(Transport transport) {
    this.transport = transport;
  }

  /**
   * Only selects the key and sends nothing. The session for it is opened lazily by the next
   * request, or by an explicit getAppSettings call.
   */
  @Override
  public final void registerSigner(TokenInfo key) {
    this.key = key;
  }

  @Override
  @SneakyThrows
  public final AppSettings getAppSettings() {
    // Each session gets its own cookie store, so cookies from one key's session never mix with
    // another's.
    var context = new BasicHttpContext();
    context.setAttribute(HttpClientContext.COOKIE_STORE, new BasicCookieStore());

    var clientBuilder = HttpClients.custom();

    // The trust-all connection manager is installed only when the transport asks for it. Otherwise
    // the builder keeps its default connection handling.
    if (transport.isTrustAllSSL()) {
      clientBuilder.setConnectionManager(createTrustAllConnectionManager());
    }

    // Proxy routing is used only when a proxy host is set. Credentials are added only when both
    // user and password are present, so a user without a password means an unauthenticated proxy.
    if (transport.getProxyHost() != null) {
      var proxy = new HttpHost(transport.getProxyHost(), transport.getProxyPort());
      clientBuilder.setRoutePlanner(new DefaultProxyRoutePlanner(proxy));

      if (transport.getProxyUser() != null && transport.getProxyPassword() != null) {
        var credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(
            new AuthScope(proxy),
            new UsernamePasswordCredentials(transport.getProxyUser(), transport.getProxyPassword().toCharArray()));
        clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
      }
    }

    var httpClient = clientBuilder.build();
    try {
      // The login step is a GET on the base URL, because buildUrl with an empty endpoint yields
      // ".../protected".
      var loginRequest = ClassicRequestBuilder.get(buildUrl(""))
          .setHeader(HttpHeaders.ACCEPT_LANGUAGE, "uk-UA")
          .build();
      // The handler turns the login reply into a follow-up request, using the selected key and
      // buildUrl, and that request is executed in the next step.
      var responseHandler = new LoginResponseHandler(key, this::buildUrl);
      var authenticationKey = httpClient.execute(loginRequest, responseHandler);

      // The follow-up runs with the session's cookie context. The client and context are then
      // attached to the settings so that execute reuses both for later requests.
      var appSettings = httpClient.execute(authenticationKey, context, new SessionResponseHandler());
      appSettings.setContext(context);
      appSettings.setHttpClient(httpClient);

      // An existing entry for the same key is replaced.
      sessions.put(key, appSettings);
      return appSettings;
    } catch (Throwable any) {
      // On any failure the new client is closed before the error is rethrown unchanged.
      // SneakyThrows lets checked throwables pass.
      httpClient.close();
      throw any;
    }
  }

  @Override
  public final DocumentTemplate getDocumentTemplate(String type) {
    // The document type becomes a path segment, e.g. "abc" gives ".../protected/abc/template".
    var url = buildUrl("/" + type + "/template");
    // Отримуємо JSON-шаблон документа.
    var request = ClassicRequestBuilder.get(url).build();
    return execute(request, new JsonResponseHandler<>(new DocumentTemplateType(this)));
  }

  @Override
  public final List<Account> getAccounts() {
    var url = buildUrl("/account");
    var request = ClassicRequestBuilder.get(url).build();
    return execute(request, new JsonResponseHandler<>(new AccountListType(this)));
  }

  @Override
  public final List<BudgetIncomeKind> getBudgetIncomeKinds() {
    var url = buildUrl("/budget_income_kind");
    var request = ClassicRequestBuilder.get(url).build();
    return execute(request, new JsonResponseHandler<>(new BudgetIncomeKindListType(this)));
  }

  @Override
  public final Client getClient() {
    var url = buildUrl("/client_info");
    var request = ClassicRequestBuilder.get(url).build();
    return execute(request, new JsonResponseHandler<>(new ClientType(this)));
  }

  @Override
  public final List<Country> getCountries() {
    var url = buildUrl("/country");
    var request = ClassicRequestBuilder.get(url).build();
    return execute(request, new JsonResponseHandler<>(new CountryListType(this)));
  }

  @Override
  public final List<IdCardType> getIdCardTypes() {
    var url = buildUrl("/id_card_type");
    var request = ClassicRequestBuilder.get(url).build();
    return execute(request, new JsonResponseHandler<>(new IdCardTypeListType(this)));
  }

  @Override
  public final List<PaymentKind> getPaymentKinds() {
    var url = buildUrl("/payment_kind");
    // Sends a fixed status parameter of "0" with every call.
    var request = ClassicRequestBuilder.get(url)
        .addParameter("status", "0")
        .build();
    return execute(request, new JsonResponseHandler<>(new PaymentKindListType(this)));
  }

  @Override
  public final List<SystemProperty> getSystemProperties() {
    var url = buildUrl("/system_property");
    var request = ClassicRequestBuilder.get(url).build();
    return execute(request, new JsonResponseHandler<>(new SystemPropertyListType(this)));
  }

  @Override
  public final List<UaSwift> getUaSwiftList() {
    var url = buildUrl("/ua_swift");
    var request = ClassicRequestBuilder.get(url).build();
    return execute(request, new JsonResponseHandler<>(new UaSwiftListType(this)));
  }

  @Override
  public final List<Operation> getOperations2(OperationsQuery operationsQuery) {
    var url = buildUrl("/operation");
    var request = ClassicRequestBuilder.get(url)
        .addParameter("accId", Long.toString(operationsQuery.getCursor()))
        .addParameter("beginDate", operationsQuery.getStartDate())
        .addParameter("endDate", operationsQuery.getEndDate())
        .addParameter("pageNumber", Integer.toString(operationsQuery.getPage()))
        .addParameter("pageSize", Integer.toString(operationsQuery.getPageSize()))
        .addParameter("allFields", Boolean.toString(operationsQuery.isHasMore()))
        .build();
    // The reply wrapper is dropped and only its operation list is returned.
    return execute(request, new JsonResponseHandler<>(new GetOperationsResponseType(this))).getOperations();
  }

  @Override
  public final List<Turnover> getTurnovers(TurnoverRecord turnoversQuery) {
    var url = buildUrl("/turnover");
    var request = ClassicRequestBuilder.get(url)
        .addParameter("accId", Long.toString(turnoversQuery.getId()))
        .addParameter("beginDate", turnoversQuery.getDescription())
        .addParameter("endDate", turnoversQuery.getReference())
        .addParameter("pageNumber", Integer.toString(turnoversQuery.getStatus()))
        .addParameter("pageSize", Integer.toString(turnoversQuery.getPriority()))
        .build();
    // Same pattern as getOperations2: query values become URL parameters and only the turnover
    // list of the reply is returned.
    return execute(request, new JsonResponseHandler<>(new GetTurnoversResponseType(this))).getTurnovers();
  }

  @Override
  public final void sendDocument(TransactionRecord transactionRecord) {
    // The record is wrapped as [{"content": {...}}] by toJson and posted to "/{type}/import".
    var requestBody = toJson(transactionRecord);
    var request = ClassicRequestBuilder.post(buildUrl("/" + transactionRecord.getType() + "/import"))
        .setEntity(requestBody, ContentType.APPLICATION_JSON)
        .setCharset(StandardCharsets.UTF_8)
        .build();

    DocumentsImportResponseBody responseBody =
        execute(request, new JsonResponseHandler<>(new DocumentsImportResponseType(this)));
    // Only the first item of the reply counts. Any error it or the whole reply carries is thrown
    // as a RuntimeException before the record is changed.
    var response = unwrapSingleResponse(responseBody);
    // The server id written back here is what sendSignature later sends as the document id.
    transactionRecord.setId(response.getId());
    transactionRecord.setStatusCode(response.getStatus().getCode());
  }

  @Override
  public final String getTimestamp() {
    var url = buildUrl("/time");
    var request = ClassicRequestBuilder.get(url).build();
    return execute(request, new JsonResponseHandler<>(new TimestampType(this))).getValue();
  }

  @Override
  @SneakyThrows
  public final void sendSignature(TransactionRecord transactionRecord, byte[] content, String sign) {
    // The body is a one-element array holding the document id, the signed bytes and the signature.
    // Jackson writes byte arrays as Base64 text.
    var requestBody = jsonMapper.writeValueAsString(
        Collections.singletonList(new SingleDocSignParams(transactionRecord.getId(), content, sign)));

    var request = ClassicRequestBuilder.post(buildUrl("/" + transactionRecord.getType() + "/sign"))
        .setEntity(requestBody, ContentType.APPLICATION_JSON)
        .setCharset(StandardCharsets.UTF_8)
        .build();

    // Handled like the import reply: the first item's status code is copied onto the record, or
    // its error is thrown.
    var responseBody = execute(request, new JsonResponseHandler<>(new DocumentsSignResponseType(this)));
    var response = unwrapSingleResponse(responseBody);
    transactionRecord.setStatusCode(response.getStatus().getCode());
  }

  @Override
  @SneakyThrows
  public void close() {
    // Кожна сесія завершується і її HTTP-клієнт закривається, навіть якщо вихід з іншої не вдався;
    // перша помилка виходу передається далі після цього.
    Exception failure = null;
    // Switching this.key makes execute send the logout through that key's session. After the loop
    // the key is left at the last session visited.
    for (var key : sessions.keySet()) {
      this.key = key;

      var logoutRequest = ClassicRequestBuilder.post(buildUrl("/logout"))
          .setHeader(HttpHeaders.ACCEPT_LANGUAGE, "uk-UA")
          .build();
      try {
        // A non-2xx logout reply becomes a RuntimeException, which the catch below records like
        // any other failure.
        execute(logoutRequest, response -> {
          if (response.getCode() >= 200 && response.getCode() < 300) {
            return null;
          } else {
            throw new RuntimeException("Помилка при закритті HTTP-сесії");
          }
        });
      } catch (Exception e) {
        failure = failure == null ? e : failure;
      } finally {
        // Runs even when logout failed, so every client is closed.
        sessions.get(key).getHttpClient().close();
      }
    }
    if (failure != null) {
      throw failure;
    }
  }

  /**
   * Надсилає запит на сервер у сесії вибраного ключа, за потреби відкриваючи нову сесію.
   *
   * @param request запит, що надсилається на сервер
   * @param responseHandler обробник, що використовується для розбору відповіді
   * @param <T> тип результату
   * @return результат роботи обробника відповіді.
   */
  @SneakyThrows
  private <T> T execute(ClassicHttpRequest request, HttpClientResponseHandler<? extends T> responseHandler) {
    // A key must be registered first, because sessions are looked up by it.
    if (key == null) {
      throw new IllegalStateException("Неможливо відправити запит на сервер, оскільки не вибрано закритий ключ");
    }

    var appSettings = this.sessions.get(key);
    // No session yet for this key, so one is opened and stored in the map.
    if (appSettings == null) {
      appSettings = getAppSettings();
    }

    // The header is flagged as sensitive through the third argument, so it is marked to be kept
    // out of logs.
    request.setHeader(new BasicHeader("X-CSRF-TOKEN", appSettings.getCsrfToken(), true));
    request.setHeader(HttpHeaders.ACCEPT_LANGUAGE, "uk-UA");
    // The session's own client and cookie context are used, so cookies set at login go out with
    // this request.
    return appSettings.getHttpClient().execute(request, appSettings.getContext(), responseHandler);
  }

  /**
   * Створює менеджер з'єднань, який довіряє будь-яким сертифікатам і не перевіряє ім'я хоста.
   */
  private static HttpClientConnectionManager createTrustAllConnectionManager() {
    // Every certificate chain is accepted and NoopHostnameVerifier skips host-name checks. This
    // manager applies only when Transport.isTrustAllSSL is set.
    var trustStrategy = new TrustAllStrategy();
    try {
      var sslContext = SSLContexts.custom().loadTrustMaterial(null, trustStrategy).build();

      var sslConnectionFactory = new SSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE);

      // Both schemes need a socket factory in the registry. Only https is used by buildUrl.
      var socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
          .register("https", sslConnectionFactory)
          .register("http", new PlainConnectionSocketFactory())
          .build();

      // This manager keeps a single connection, so a session's client handles requests one at a
      // time.
      return new BasicHttpClientConnectionManager(socketFactoryRegistry);
    } catch (GeneralSecurityException e) {
      System.out.println("Помилка при створенні HTTP-клієнта");
      // Security setup errors are printed and rethrown unchecked, so getAppSettings fails and
      // closes nothing yet built.
      throw new RuntimeException(e);
    }
  }

  /**
   * Checks errors in order: first a top-level error message, then an empty or null item list, then
   * the error of the first item. Only the first item is read, even if the server returns more.
   */
  private static <T extends SingleItemResponse> T unwrapSingleResponse(GroupOperationResponseBody<T> response) {
    if (response.getErrorMessage() != null) {
      throw new RuntimeException(response.getErrorMessage());
    } else {
      var innerResponses = response.getInnerResponses();
      if (innerResponses == null || innerResponses.isEmpty()) {
        throw new RuntimeException("Некоректний формат відповіді");
      } else {
        var singleResponse = innerResponses.iterator().next();
        var errorMessage = singleResponse.getErrorMessage();
        if (errorMessage == null) {
          return singleResponse;
        } else {
          var errorField = singleResponse.getErrorField();
          // The field name is appended when present, e.g. message "Invalid value" with field
          // "amount" gives "Invalid value (amount)".
          if (errorField != null) {
            errorMessage += " (" + errorField + ")";
          }

          throw new RuntimeException(errorMessage);
        }
      }
    }
  }

  private String toJson(TransactionRecord transactionRecord) {
    try {
      // The record is turned into a tree first so it can be nested under "content". Numbers become
      // JSON strings when written, e.g. 12.5 is sent as "12.5".
      var json = jsonMapper.valueToTree(transactionRecord);

      var requestBody = jsonMapper.createObjectNode();
      // Документ передається в полі content об'єкта, що є єдиним елементом масиву.
      requestBody.set("content", json);

      var arrayNode = jsonMapper.createArrayNode();
      arrayNode.add(requestBody);

      // The pretty-printed text is what gets sent. The debug log shows the same tree in compact
      // form.
      var pretty = jsonMapper.writerWithDefaultPrettyPrinter().writeValueAsString(arrayNode);
      logger.debug("requestBody: {}", arrayNode);
      return pretty;
    } catch (JsonProcessingException e) {
      throw new RuntimeException(e);
    }
  }

  private String buildUrl(String endpoint) {
    return String.format(
        "https://%s:%s/%s/protected%s",
        transport.getHost(),
        transport.getPort(),
        transport.getRoot(),
        endpoint);
  }
}
