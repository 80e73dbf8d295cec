/*
 * Holds a process-wide OkHttp client inside a LazyValue, whose create method builds it and which
 * getClient reads through get. The build sets 50-second connect and read timeouts and prefers
 * HTTP/2 with HTTP/1.1 as a fallback. It installs TLS backed by the platform's default trust
 * store. It also adds header-level logging routed to WinkLog when WinkLog logging is on at build
 * time.
 */
package com.briteria.wink.util;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientHolder {

  private static LazyValue<OkHttpClient> clientHolder = new LazyValue<OkHttpClient>() {

    @Override
    protected OkHttpClient create() {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      // Both timeouts are 50000 ms.
      builder.connectTimeout(50000L, TimeUnit.MILLISECONDS);
      builder.readTimeout(50000L, TimeUnit.MILLISECONDS);
      builder.protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));
      configureSsl(builder);
      // No Accept-Encoding is set here: OkHttp asks for gzip itself where it can decode the body.
      // Checked once when the client is first created, so enabling logging later does not add the
      // logging interceptor.
      if (WinkLog.isLoggable()) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
              @Override
              public void log(String s) {
                WinkLog.debug("wink-okhttp", s);
              }
            });
        // HEADERS logs request and response lines with their headers, but not bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        builder.interceptors().add(
            interceptor);
      }
      return builder.build();
    }
  };

  public static OkHttpClient getClient()
  {
    return clientHolder.get();
  }

  /** Uses the platform's default trust store to verify server certificates. */
  private static void configureSsl(OkHttpClient.Builder builder) {
    try {
      TrustManagerFactory trustManagerFactory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory load the system's default trust anchors.
      trustManagerFactory.init((KeyStore) null);

      X509TrustManager trustManager = null;
      // Only the first X509TrustManager is kept, because OkHttp takes a single trust manager
      // alongside the socket factory.
      for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          trustManager = (X509TrustManager) manager;
          break;
        }
      }
      if (trustManager == null) {
        throw new IllegalStateException("no X509TrustManager available");
      }

      final SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, new TrustManager[]{trustManager}, null);

      // Passing the same trust manager with the factory lets OkHttp check certificate chains
      // against the trust source that the socket uses.
      builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
    } catch (Exception e) {
      // Any setup failure is rethrown unchecked, so it surfaces from client creation.
      throw new RuntimeException(e.toString(), e);
    }
  }
}
