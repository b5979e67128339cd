/*
 * Sends an HttpConfig request, first to an IPv6 address when one is configured, then as a second
 * degraded request if the first gives nothing. request() drives the flow: isIpv6Host and
 * shouldFallbackToIpv4 decide whether the first attempt runs and whether its failure may be
 * absorbed. The select*DegradeType methods pick each attempt's DegradeType, and
 * getConnectionTimeout and getRemainingTimeout split the time budget between the two. Each attempt
 * goes through requestWithDegrade, which writes the degrade type and timeout onto the same
 * HttpConfig before handing it to a new HttpConnection.
 */
package com.welbelio;

import android.os.SystemClock;
import android.text.TextUtils;

import com.welbelio.HttpConfig.DegradeAbility;
import com.welbelio.HttpConfig.DegradeType;

import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequestExecutor {
   public static int retryCount = 0;
   public static String defaultUrl = "";
   /**
    * Created on the first getInstance call and returned by each later one.
    */
   private static HttpRequestExecutor instance;
   public HttpRequestExecutor() {
      // AppContext is initialised before any request reads its settings.
      AppContext.initialize();
   }

   public static HttpRequestExecutor getInstance() {
      if (instance == null) {
         instance = new HttpRequestExecutor();
      }
      return instance;
   }

   /**
    * Mutates the passed config, so the second attempt overwrites the degrade type and timeout set
    * by the first. A NetworkException passes through unchanged; any other failure is printed and
    * replaced by a NetworkException with an empty message.
    */
   private NetResponse requestWithDegrade(HttpConfig requeust, HttpConfig.DegradeType degradetype,
      int connectionTimeout) throws NetworkException {
      try {
         checkRequest(requeust);
         requeust.setDegradeType(degradetype);
         requeust.setReal_max_timeout(connectionTimeout);
         return new HttpConnection().execute(requeust);
      } catch (NetworkException e) {
         throw e;
      } catch (Throwable e) {
         e.printStackTrace();

      }
      throw new NetworkException("");
   }

   public NetResponse request(HttpConfig requeust)  throws NetworkException {
      boolean useIpv4 = false;
      long requestStartTime = 0L;
      NetResponse ipv6Response = null;
      boolean isHttps = requeust.isHttps();
      checkRequest(requeust);
      // The protocol is set once, before either attempt, so both attempts share it.
      if(isHttps) {
         requeust.setHttpProtocol(HttpConfig.Scheme.HTTPS);
      }else {
         requeust.setHttpProtocol(HttpConfig.Scheme.HTTP);
      }
      // try the IPv6 address first; an empty result falls through to the degraded request
      if (isIpv6Host(requeust)) {
         // Holds shouldFallbackToIpv4's result. When true, a failed first attempt is absorbed so
         // the second request runs, and the first attempt's timeout may be capped.
         boolean isNotAllowIpv6ToIpv4 = shouldFallbackToIpv4(requeust);
         try {
            // The start time is recorded only on this path. When it stays 0, getRemainingTimeout
            // gives the second request the full timeout.
            requestStartTime = SystemClock.elapsedRealtime();
            ipv6Response = requestWithDegrade(requeust,
                  selectPrimaryDegradeType(requeust, isNotAllowIpv6ToIpv4),
                  getConnectionTimeout(requeust, isNotAllowIpv6ToIpv4));
         } catch (NetworkException e) {
            // Marks the first attempt as failed, which switches the second attempt to a BYERROR
            // degrade type.
            useIpv4 = true;
            // Error code 21 under INTERRUPT_IO is rethrown whatever the flag says, so no second
            // request is made.
            if (e.getErrorCode() == 21
                  && requeust.getDegradeAbility() == com.welbelio.HttpConfig.DegradeAbility.INTERRUPT_IO) {
               throw e;
            }
            if (!isNotAllowIpv6ToIpv4) {
               throw e;
            }
         }
      }

      // Runs when no IPv6 attempt was made or it returned null, null data or zero-length data. A
      // non-empty first response is returned as is.
      if (ipv6Response == null || ipv6Response.data == null || ipv6Response.data.length <= 0) {
         try {
            ipv6Response = requestWithDegrade(requeust, selectFallbackDegradeType(requeust, useIpv4),
                  getRemainingTimeout(requeust, requestStartTime));
         } catch (NetworkException e) {
            throw e;
         }
      }
      return ipv6Response;
   }

   /**
    * FIX maps to FIX_NONDEGRADE and SINGLE to NEVER_GRADE whatever the flag is. Other abilities
    * get FIRST_NONDEGRADE only when the flag is true.
    */
   protected DegradeType selectPrimaryDegradeType(HttpConfig requeust, boolean allowIpv6ToIpv4) {
      if (requeust.getDegradeAbility() == DegradeAbility.FIX) {
         return DegradeType.FIX_NONDEGRADE;
      } else if (requeust.getDegradeAbility() == DegradeAbility.SINGLE) {
         return DegradeType.NEVER_GRADE;
      } else if (allowIpv6ToIpv4) {
         return DegradeType.FIRST_NONDEGRADE;
      }
      return DegradeType.NEVER_GRADE;
   }

   /**
    * usedFallbackPhase is true only when the first attempt threw. For example, FIX after a failure
    * gives FIX_DEGRADE_BYERROR, while a non-FIX ability with no failure gives DEGRADE_ONLY.
    */
   protected DegradeType selectFallbackDegradeType(HttpConfig requeust, boolean usedFallbackPhase) {
      if (requeust.getDegradeAbility() == DegradeAbility.FIX) {
         if (usedFallbackPhase) {
            return DegradeType.FIX_DEGRADE_BYERROR;
         }
         return DegradeType.FIX_DEGRADE_ONLY;
      }
      if (usedFallbackPhase) {
         return DegradeType.DEGRADE_BYERROR;
      }
      return DegradeType.DEGRADE_ONLY;
   }

   protected boolean isIpv6Host(HttpConfig requeust) throws NetworkException {
      checkRequest(requeust);
      String ipv6Url;
      try {
         ipv6Url = requeust.getIPV6URL();
         // With no IPv6 URL configured, no first attempt is made.
         if (TextUtils.isEmpty(ipv6Url)) {
            return false;
         }
         String host = new URL(ipv6Url).getHost();
         // A non-empty IPDNSName replaces the URL's host for this check.
         if(!TextUtils.isEmpty(requeust.getIPDNSName())) {
            host = requeust.getIPDNSName();
         }
         return AppContext.isIpv6Host(host);
      } catch (Throwable e) {
         return true;
      }
   }

   protected boolean shouldFallbackToIpv4(HttpConfig requeust) throws NetworkException {
      checkRequest(requeust);
      try {
         // Checks run in order and the first match decides; any exception yields true.
         if (!isIpv6Host(requeust)) {
            return true;
         }
         String ipv6Url = requeust.getIPV6URL();
         // When the main URL equals the IPv6 URL, fallback is refused.
         if (requeust.getURL().equals(ipv6Url)) {
            return false;
         }
         if (requeust.getDegradeAbility() == DegradeAbility.SINGLE) {
            return false;
         }
         if (!AppContext.allowIpv4Fallback) {
            return false;
         }
         return true;
      } catch (Throwable e) {
         return true;
      }
   }

   protected int getConnectionTimeout(HttpConfig requeust, boolean isNotAllowIpv6ToIpv4) {
      int configTimeout = 5000;
      try {
         checkRequest(requeust);
         int connectionTimeout = requeust.getConntectionTimeout();
         int defaultTimeout = AppContext.ipv6Timeout;
         // Only a non-FIX, non-SINGLE ability with the flag set and a timeout at or above
         // AppContext.ipv6Timeout is capped. For example, 15000 with ipv6Timeout 3000 gives 3000.
         // Every other case returns the configured timeout, and any exception gives 5000.
         if (requeust.getDegradeAbility() == DegradeAbility.FIX) {
            return connectionTimeout;
         } else if (requeust.getDegradeAbility() != DegradeAbility.SINGLE) {
            if (connectionTimeout >= defaultTimeout) {
               if (isNotAllowIpv6ToIpv4) {
                  return defaultTimeout;
               }
            } else {
               return connectionTimeout;
            }
         }
         return connectionTimeout;
      } catch (Throwable e) {
      }
      return configTimeout;
   }

   protected int getRemainingTimeout(HttpConfig request, long firstRequestStartTime) {
      int configTimeout = 5000;
      try {
         checkRequest(request);
         long requestedTime;
         // A zero start time means no first attempt ran, so no elapsed time is deducted.
         if (firstRequestStartTime == 0) {
            requestedTime = 0;
         } else {
            requestedTime = SystemClock.elapsedRealtime() - firstRequestStartTime;
         }
         int connectionTimeout = request.getConntectionTimeout();
         if (request.getDegradeAbility() == DegradeAbility.FIX) {
            return connectionTimeout;
         } else if (request.getDegradeAbility() == DegradeAbility.SINGLE) {
            return connectionTimeout;
         } else if (requestedTime >= connectionTimeout || (connectionTimeout - requestedTime) < 1000) {
            return Math.min(1000, request.getConntectionTimeout());
         } else {
            return (int) (connectionTimeout - requestedTime);
         }
      } catch (Throwable e) {
      }
      return configTimeout;
   }

   protected void checkRequest(HttpConfig request) throws NetworkException {
      if (request == null) {
         throw new NetworkException("requeust is null");
      } else if (request.getURL() == null || "".equals(request.getURL())) {
         throw new NetworkException("request url is empty");
      }
   }

   /**
    * Opens a URLConnection for a URL through the given proxy.
    */
   public interface ConnectionFactory {
      URLConnection openConnection(Proxy proxy, URL url);
   }
}
