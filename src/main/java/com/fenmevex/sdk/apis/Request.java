package com.fenmevex.sdk.apis;

import app.core.AboutInfoStore;
import app.fingerprint.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Base of every RAS server call. Paths are relative to the RAS url kept in AboutInfoStore
 * ({ras.url}adss/service/ras); the RAS token stored when the request is made goes as a bearer token
 * when there is one (so a request made before the session is dropped still carries it).
 * Bodies are JSON, except a RequestBody, which is sent as it is (the token form).
 */
public abstract class Request {

  protected static final Gson GSON = new Gson();
  private static final MediaType JSON = MediaType.parse("application/json");
  private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
      .readTimeout(60, TimeUnit.SECONDS).build();

  private final String token = AboutInfoStore.getToken();
  private int statusCode;

  public abstract Response send();

  /**
   * Sends one call and returns the body, or null when the server could not be reached.
   */
  protected String call(String method, String path, Object body) {
    okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
        .url(AboutInfoStore.getRasUrl() + "/" + path)
        .header("Accept", "application/json");
    if (token != null) {
      builder.header("Authorization", "Bearer " + token);
    }
    if (SessionManager.getInstance().getLocale() != null) {
      builder.header("accept-language", SessionManager.getInstance().getLocale());
    }
    RequestBody requestBody = body instanceof RequestBody ? (RequestBody) body
        : body != null || method.equals("POST") ? RequestBody.create(JSON, body != null ? GSON.toJson(body) : "{}")
        : null;
    try (okhttp3.Response response = CLIENT.newCall(builder.method(method, requestBody).build()).execute()) {
      statusCode = response.code();
      return response.body().string();
    } catch (IOException | RuntimeException e) {
      return null;
    }
  }

  /**
   * Reads a body returned by call into type; an empty body gives a blank response. Null when
   * the call failed or the body is not JSON.
   */
  protected <T extends Response> T parse(String json, Class<T> type) {
    try {
      T response = GSON.fromJson(json == null || !json.trim().isEmpty() ? json : "{}", type);
      if (response != null) {
        response.setStatusCode(statusCode);
      }
      return response;
    } catch (JsonParseException e) {
      return null;
    }
  }
}
