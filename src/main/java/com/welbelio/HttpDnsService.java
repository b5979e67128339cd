package com.welbelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpDnsService
{
  private static final HttpDnsService instance;
  private static final RequestConfig defaultConfig;
  private final Object lock = new Object();
  private final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap();
  private final ConcurrentHashMap<String, Long> pendingRefreshes = new ConcurrentHashMap();
  private final ConcurrentHashMap<String, Long> failedIps = new ConcurrentHashMap();
  private final ConcurrentHashMap<String, Long> failedHosts = new ConcurrentHashMap();
  private final AtomicBoolean receiverPending = new AtomicBoolean();
  private volatile HostConfig config;
  private volatile ExecutorService executor;
  private volatile List<String> endpoints;
  private volatile long endpointsFetchedAt;
  private volatile long retryAfter;
  // Bumped on every enable/disable or network change; stale results carry an older value.
  private volatile long generation;
  private volatile BroadcastReceiver networkReceiver;

  static
  {
    // Read by the constructor through HostConfig, so it must be assigned before instance is
    // created below.
    RequestConfig.Builder localBuilder = new RequestConfig.Builder("122130").addTag("tsapi.amap.com").addTag("dualstack-tsapi.amap.com").addTag("restsdk.amap.com").addTag("dualstack-restapi.amap.com").addTag("dualstack-arestapi.amap.com").resetTimeouts();
    defaultConfig = new RequestConfig(localBuilder, (byte) 0);
    instance = new HttpDnsService();
  }

  public static HttpDnsService getInstance()
  {
    return instance;
  }

  public static String buildUrl(URL paramURL, String paramString)
  {
    if (!isIpLiteral(paramString))
      return null;
    if (paramString.indexOf(':') >= 0)
      paramString = "[" + stripBrackets(paramString) + ']';
    int i = paramURL.getPort();
    if (i >= 0)
      paramString = paramString + ':' + i;
    String str = paramURL.getFile();
    // An empty path becomes "/" so the result is still a well-formed URL.
    if (str.length() == 0)
      str = "/";
    return paramURL.getProtocol() + "://" + paramString + str;
  }

  public static String getHostWithPort(URL paramURL)
  {
    // getPort is -1 when the URL has no explicit port, so the default port is never appended.
    int i = paramURL.getPort();
    if (i >= 0)
      return paramURL.getHost() + ':' + i;
    return paramURL.getHost();
  }

  public static boolean isIpLiteral(String paramString)
  {
    if (paramString == null)
      return false;
    // Bracketed forms such as "[::1]" are accepted. Zone IDs containing '%' are always rejected.
    paramString = stripBrackets(paramString.trim());
    if ((paramString.length() == 0) || (paramString.indexOf('%') >= 0))
      return false;
    try
    {
      if (paramString.indexOf(':') >= 0)
      {
        // The character check keeps getByName to literal parsing. IPv4-mapped forms come back as
        // Inet4Address and are rejected.
        if (!paramString.matches("[0-9a-fA-F:.]+"))
          return false;
        InetAddress localInetAddress = InetAddress.getByName(paramString);
        return (localInetAddress instanceof Inet6Address);
      }
      if (!paramString.matches("[0-9.]+"))
        return false;
      // The -1 limit keeps trailing empty parts, so "1.2.3." fails the empty-part check.
      String[] arrayOfString = paramString.split("\\.", -1);
      if (arrayOfString.length != 4)
        return false;
      int i = arrayOfString.length;
      for (int j = 0; j < i; j++)
      {
        String str = arrayOfString[j];
        if (str.length() == 0)
          return false;
        // Oversized digit runs throw here and end in the catch, which returns false.
        int m = Integer.parseInt(str);
        if (m > 255)
          return false;
      }
      return true;
    }
    catch (Throwable localThrowable)
    {
      logError("HTTPDNS IP literal validation failed", localThrowable);
    }
    return false;
  }

  private void refreshAsync(String paramString)
  {
    final HostConfig localHostConfig = this.config;
    ExecutorService localExecutorService = this.executor;
    final long l = this.generation;
    // At most one refresh per host is queued at a time. The entry is tagged with the generation so
    // an older task cannot clear a newer mark.
    if ((localHostConfig == null) || (!localHostConfig.enabled) || (localExecutorService == null) || (localExecutorService.isShutdown()) || (SystemClock.elapsedRealtime() < this.retryAfter) || (this.pendingRefreshes.putIfAbsent(paramString, Long.valueOf(l)) != null))
      return;
    final String host = paramString;
    try
    {
      localExecutorService.execute(new Runnable()
      {
        @Override
        public final void run()
        {
          try
          {
            HttpDnsService.runResolve(HttpDnsService.this, host, localHostConfig, l);
          }
          finally
          {
            // Runs even when resolving throws, so the host can be refreshed again.
            HttpDnsService.removePendingRefresh(HttpDnsService.this, host, l);
          }
        }
      });
      return;
    }
    catch (Throwable localThrowable)
    {
      logError("HTTPDNS refresh task submission failed", localThrowable);
      // Submission fails once the executor has been shut down. Unmarking lets a later call retry.
      this.pendingRefreshes.remove(paramString, Long.valueOf(l));
    }
  }

  private boolean applyResolveResult(HostConfig paramHostConfig, long paramLong1, String paramString, HttpDnsRequest.ResolveResult paramResolveResult, long paramLong2)
  {
    synchronized (this.lock)
    {
      // Results from a disabled config or an older generation are dropped.
      if (!isCurrentConfig(paramHostConfig, paramLong1))
        return false;
      CacheEntry localCacheEntry1 = this.entries.get(paramString);
      IpPool localIpPool1 = localCacheEntry1 == null ? IpPool.EMPTY : localCacheEntry1.primary;
      IpPool localIpPool2 = localCacheEntry1 == null ? IpPool.EMPTY : localCacheEntry1.secondary;
      // A family counts as answered only with a positive TTL and at least one IP.
      int i = (paramResolveResult.primaryTtl > 0L) && (!paramResolveResult.primaryIps.isEmpty()) ? 1 : 0;
      int j = (paramResolveResult.secondaryTtl > 0L) && (!paramResolveResult.secondaryIps.isEmpty()) ? 1 : 0;
      CacheEntry localCacheEntry2;
      // Nothing new and nothing still live: store an empty entry that asks for a refresh after 30
      // s.
      if ((i == 0) && (j == 0) && (localIpPool1.hardExpireAt <= paramLong2) && (localIpPool2.hardExpireAt <= paramLong2))
      {
        localCacheEntry2 = new CacheEntry(IpPool.EMPTY, IpPool.EMPTY, paramLong2 + 30000L);
      }
      else
      {
        IpPool localIpPool3;
        if (i != 0)
        {
          localIpPool3 = IpPool.create(paramResolveResult.primaryIps, paramResolveResult.primaryTtl, paramLong2);
        }
        else
        {
          // A missing answer keeps the previous pool while it has not hard-expired.
          if (localIpPool1.hardExpireAt > paramLong2)
            localIpPool3 = localIpPool1;
          else
            localIpPool3 = IpPool.EMPTY;
        }
        IpPool localIpPool4;
        if (j != 0)
        {
          localIpPool4 = IpPool.create(paramResolveResult.secondaryIps, paramResolveResult.secondaryTtl, paramLong2);
        }
        else
        {
          if (localIpPool2.hardExpireAt > paramLong2)
            localIpPool4 = localIpPool2;
          else
            localIpPool4 = IpPool.EMPTY;
        }
        int k = (i == 0) && (localIpPool1.hardExpireAt <= paramLong2) ? 1 : 0;
        int m = (j == 0) && (localIpPool2.hardExpireAt <= paramLong2) ? 1 : 0;
        // If either family has nothing live, a retry is due 30 s from now. 0 leaves refresh to the
        // pools' soft expiry.
        long l = (k != 0) || (m != 0) ? paramLong2 + 30000L : 0L;
        localCacheEntry2 = new CacheEntry(localIpPool3, localIpPool4, l);
      }
      this.entries.put(paramString, localCacheEntry2);
      // A successful answer ends any backoff.
      this.retryAfter = 0L;
      return true;
    }
  }

  private boolean setRetryAfter(HostConfig paramHostConfig, long paramLong1, long paramLong2)
  {
    synchronized (this.lock)
    {
      if (isCurrentConfig(paramHostConfig, paramLong1))
      {
        this.retryAfter = paramLong2;
        return true;
      }
      return false;
    }
  }

  private IpResult selectIp(String paramString, IpPool paramIpPool, long paramLong1, long paramLong2)
  {
    if ((paramIpPool == null) || (paramIpPool.hardExpireAt <= paramLong1) || (paramIpPool.ips.isEmpty()))
      return null;
    // Round-robin start. The mask keeps the index non-negative after the counter wraps.
    int startIndex = paramIpPool.rotation.getAndIncrement() & 0x7FFFFFFF;
    for (int i = 0; i < paramIpPool.ips.size(); i++)
    {
      String str1 = paramIpPool.ips.get((startIndex + i) % paramIpPool.ips.size());
      // Same key format as markIpFailed.
      String str2 = paramString + '|' + str1;
      if (isBlacklisted(this.failedIps, str2, paramLong1))
        continue;
      boolean bool = str1.indexOf(':') >= 0;
      return new IpResult(paramString, str1, bool, paramLong2);
    }
    return null;
  }

  private boolean isCurrentResult(IpResult paramIpResult)
  {
    // Marks from an older generation, or for hosts no longer configured, are ignored.
    if ((paramIpResult == null) || (!this.config.enabled) || (paramIpResult.getVersion() != this.generation))
      return false;
    String str = normalizeHost(paramIpResult.getHost());
    return (str != null) && (this.config.hosts.contains(str));
  }

  private void registerNetworkReceiver()
  {
    HostConfig localHostConfig = this.config;
    // The compare-and-set lets only one caller register. The flag is reset on failure so a later
    // call can try again.
    if ((localHostConfig == null) || (!localHostConfig.enabled) || (this.networkReceiver != null) || (!this.receiverPending.compareAndSet(false, true)))
      return;
    boolean bool = false;
    try
    {
      Context localContext1 = AppContext.context == null ? null : AppContext.context.getApplicationContext();
      if (localContext1 != null)
      {
        BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver()
        {
          public final void onReceive(Context paramContext, Intent paramIntent)
          {
            synchronized (HttpDnsService.this.lock)
            {
              HostConfig localHostConfig = HttpDnsService.this.config;
              // A network change drops every cached answer, failure mark and endpoint, then
              // re-resolves all hosts.
              if (!localHostConfig.enabled)
                return;
              HttpDnsService.this.generation += 1L;
              HttpDnsService.this.clearCaches();
              Iterator localIterator = localHostConfig.hosts.iterator();
              while (localIterator.hasNext())
              {
                String str = (String)localIterator.next();
                HttpDnsService.this.refreshAsync(str);
              }
            }
          }
        };
        IntentFilter localIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        localContext1.registerReceiver(localBroadcastReceiver, localIntentFilter);
        this.networkReceiver = localBroadcastReceiver;
        bool = true;
        Logger.log("HTTPDNS", "HTTPDNS network receiver registered", false);
        return;
      }
    }
    catch (Throwable localThrowable)
    {
      try
      {
        logError("HTTPDNS network receiver registration failed", localThrowable);
      }
      finally
      {
        if (!bool)
          this.receiverPending.set(false);
      }
      return;
    }
    // Reached when no application context is available.
    this.receiverPending.set(false);
  }

  private void clearCaches()
  {
    this.entries.clear();
    this.pendingRefreshes.clear();
    this.failedIps.clear();
    this.failedHosts.clear();
    // Endpoints are reset too, so the next resolve fetches them again.
    this.endpoints = Collections.emptyList();
    this.endpointsFetchedAt = 0L;
    this.retryAfter = 0L;
  }

  private boolean isCurrentConfig(HostConfig paramHostConfig, long paramLong)
  {
    return (this.config == paramHostConfig) && (paramHostConfig.enabled) && (this.generation == paramLong);
  }

  private static boolean isBlacklisted(ConcurrentHashMap<String, Long> paramConcurrentHashMap, String paramString, long paramLong)
  {
    Long localLong = paramConcurrentHashMap.get(paramString);
    if (localLong == null)
      return false;
    // Expired marks are removed lazily. The value-checked remove keeps a newer mark written
    // concurrently.
    if (localLong.longValue() <= paramLong)
    {
      paramConcurrentHashMap.remove(paramString, localLong);
      return false;
    }
    return true;
  }

  private static String normalizeHost(String paramString)
  {
    if (paramString == null)
      return null;
    // Locale.US keeps case mapping independent of the device locale. "Example.COM." becomes
    // "example.com".
    paramString = paramString.trim().toLowerCase(Locale.US);
    if (paramString.endsWith("."))
      paramString = paramString.substring(0, paramString.length() - 1);
    if (paramString.isEmpty())
      return null;
    return paramString;
  }

  private static String stripBrackets(String paramString)
  {
    // A lone "[" is left as is, while "[]" becomes empty.
    if ((paramString != null) && (paramString.length() > 1) && (paramString.charAt(0) == '[') && (paramString.charAt(paramString.length() - 1) == ']'))
      return paramString.substring(1, paramString.length() - 1);
    return paramString;
  }

  private static void logError(String paramString, Throwable paramThrowable)
  {
    Logger.log("HTTPDNS", paramString + ' ' + HttpDnsRequest.describe(paramThrowable), false);
  }

  private HttpDnsService()
  {
    this.endpoints = Collections.emptyList();
    this.endpointsFetchedAt = 0L;
    this.retryAfter = 0L;
    this.generation = 0L;
    // The service starts disabled with the default host set.
    this.config = new HostConfig(defaultConfig, false);
  }

  // Refreshes the endpoint list when missing or older than eight hours, then asks the endpoints in turn until one answers.
  static void runResolve(HttpDnsService paramService, String paramString, HostConfig paramHostConfig, long paramLong)
  {
    // The task may run after a config change or during a backoff window.
    if ((!paramService.isCurrentConfig(paramHostConfig, paramLong)) || (SystemClock.elapsedRealtime() < paramService.retryAfter))
      return;
    HttpDnsRequest localRequest = new HttpDnsRequest(paramHostConfig.source);
    List<String> localEndpoints = paramService.endpoints;
    long l = SystemClock.elapsedRealtime();
    if ((localEndpoints.isEmpty()) || (l - paramService.endpointsFetchedAt >= 28800000L))
    {
      boolean stored;
      try
      {
        localEndpoints = localRequest.fetchEndpoints();
        synchronized (paramService.lock)
        {
          // A fetch that finishes after a config change is not stored.
          if (!paramService.isCurrentConfig(paramHostConfig, paramLong))
          {
            stored = false;
          }
          else
          {
            paramService.endpoints = Collections.unmodifiableList(new ArrayList<String>(localEndpoints));
            paramService.endpointsFetchedAt = l;
            stored = true;
          }
        }
      }
      catch (Throwable localThrowable)
      {
        logError("HTTPDNS schedule request failed", localThrowable);
        // Pauses all refreshes for 60 s.
        paramService.setRetryAfter(paramHostConfig, paramLong, l + 60000L);
        return;
      }
      if (!stored)
        return;
    }
    boolean tlsFailed = false;
    for (int i = 0; i < localEndpoints.size(); i++)
    {
      String str = localEndpoints.get(i);
      try
      {
        // Timestamps come from before the requests, so TTLs count from the start. The first
        // endpoint that answers ends the loop, even if its result turns out stale.
        paramService.applyResolveResult(paramHostConfig, paramLong, paramString, localRequest.resolve(str, paramString), l);
        return;
      }
      catch (SSLHandshakeException localSSLHandshakeException)
      {
        logError("HTTPDNS resolve TLS handshake failed endpointIndex=".concat(String.valueOf(i)), localSSLHandshakeException);
        tlsFailed = true;
      }
      catch (SSLPeerUnverifiedException localSSLPeerUnverifiedException)
      {
        logError("HTTPDNS resolve certificate verification failed endpointIndex=".concat(String.valueOf(i)), localSSLPeerUnverifiedException);
        tlsFailed = true;
      }
      catch (Throwable localThrowable)
      {
        logError("HTTPDNS resolve request failed endpointIndex=".concat(String.valueOf(i)), localThrowable);
      }
    }
    // After every endpoint fails, refreshes pause for 60 s.
    if ((tlsFailed) || (!localEndpoints.isEmpty()))
      paramService.setRetryAfter(paramHostConfig, paramLong, l + 60000L);
  }

  static void removePendingRefresh(HttpDnsService paramService, String paramString, long paramLong)
  {
    paramService.pendingRefreshes.remove(paramString, Long.valueOf(paramLong));
  }

  public final boolean setEnabled(boolean paramBoolean)
  {
    // Below API level 21 the service cannot be switched and reports false.
    if (Build.VERSION.SDK_INT < 21)
      return false;
    synchronized (this.lock)
    {
      HostConfig localHostConfig = this.config;
      if (localHostConfig.enabled != paramBoolean)
      {
        // The new generation makes tasks and results from the old executor stale. shutdownNow also
        // interrupts those already running.
        this.generation = (1L + this.generation);
        this.config = new HostConfig(localHostConfig.source, paramBoolean);
        ExecutorService localExecutorService = this.executor;
        this.executor = null;
        if (localExecutorService != null)
          localExecutorService.shutdownNow();
        clearCaches();
        if (paramBoolean)
        {
          this.executor = Executors.newFixedThreadPool(2, new DaemonThreadFactory(this));
          Iterator localIterator = this.config.hosts.iterator();
          while (localIterator.hasNext())
          {
            String str = (String)localIterator.next();
            refreshAsync(str);
          }
        }
      }
    }
    // Registration happens outside the lock. It returns early if already registered.
    if (paramBoolean)
      registerNetworkReceiver();
    Logger.log("HTTPDNS", "HTTPDNS enabled:" + paramBoolean, false);
    return true;
  }

  public final boolean isEnabled()
  {
    HostConfig localHostConfig;
    return ((localHostConfig = this.config) != null) && (localHostConfig.enabled);
  }

  public final IpResult getIpForHost(String paramString, boolean paramBoolean)
  {
    String str = normalizeHost(paramString);
    int i = 1;
    IpResult localIpResult = null;
    synchronized (this.lock)
    {
      // Returns null for unconfigured hosts and during a host's failure window, and no refresh
      // starts then.
      if ((this.config != null) && (this.config.enabled) && (str != null) && (this.config.hosts.contains(str)) && (!isBlacklisted(this.failedHosts, str, SystemClock.elapsedRealtime())))
      {
        long l1 = SystemClock.elapsedRealtime();
        CacheEntry localCacheEntry;
        if ((localCacheEntry = this.entries.get(str)) != null)
        {
          long l2 = this.generation;
          // With the flag set, the secondary pool is tried first and the primary is the fallback.
          IpPool localIpPool1 = paramBoolean ? localCacheEntry.secondary : localCacheEntry.primary;
          IpPool localIpPool2 = paramBoolean ? localCacheEntry.primary : localCacheEntry.secondary;
          localIpResult = selectIp(str, localIpPool1, l1, l2);
          if (localIpResult == null)
            localIpResult = selectIp(str, localIpPool2, l1, l2);
          // A refresh is due when the entry's retry time has passed or a non-empty pool is past
          // soft expiry. With no entry at all, i stays 1.
          i = ((localCacheEntry.expireAt > 0L) && (l1 >= localCacheEntry.expireAt)) || ((!localCacheEntry.primary.ips.isEmpty()) && (l1 >= localCacheEntry.primary.softExpireAt)) || ((!localCacheEntry.secondary.ips.isEmpty()) && (l1 >= localCacheEntry.secondary.softExpireAt)) ? 1 : 0;
        }
      }
      else
        return null;
    }
    registerNetworkReceiver();
    if (i != 0)
      refreshAsync(str);
    return localIpResult;
  }

  public final void markIpFailed(IpResult paramIpResult)
  {
    synchronized (this.lock)
    {
      if (!isCurrentResult(paramIpResult))
        return;
      String str = paramIpResult.getHost() + '|' + paramIpResult.getIp();
      // The IP is skipped for this host for 60 s.
      this.failedIps.put(str, Long.valueOf(SystemClock.elapsedRealtime() + 60000L));
    }
  }

  public final void markHostFailed(IpResult paramIpResult)
  {
    synchronized (this.lock)
    {
      if (!isCurrentResult(paramIpResult))
        return;
      // The whole host is bypassed for 10 minutes (600000 ms).
      this.failedHosts.put(paramIpResult.getHost(), Long.valueOf(SystemClock.elapsedRealtime() + 600000L));
    }
  }

  private static final class CacheEntry
  {
    final HttpDnsService.IpPool primary;
    final HttpDnsService.IpPool secondary;
    final long expireAt;

    CacheEntry(HttpDnsService.IpPool paramIpPool1, HttpDnsService.IpPool paramIpPool2, long paramLong)
    {
      this.primary = paramIpPool1;
      this.secondary = paramIpPool2;
      this.expireAt = paramLong;
    }
  }

  private static final class HostConfig
  {
    final RequestConfig source;
    final Set<String> hosts;
    final boolean enabled;

    HostConfig(RequestConfig paramRequestConfig, boolean paramBoolean)
    {
      this.source = paramRequestConfig;
      LinkedHashSet localLinkedHashSet = new LinkedHashSet();
      Iterator localIterator = paramRequestConfig.getTags().iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        // Hosts are normalized and deduplicated, keeping their first-seen order.
        if ((str = HttpDnsService.normalizeHost(str)) != null)
          localLinkedHashSet.add(str);
      }
      this.hosts = Collections.unmodifiableSet(localLinkedHashSet);
      this.enabled = paramBoolean;
    }
  }

  private static final class IpPool
  {
    static final IpPool EMPTY;
    final List<String> ips;
    final long softExpireAt;
    final long hardExpireAt;
    final AtomicInteger rotation;

    private IpPool(List<String> paramList, long paramLong1, long paramLong2)
    {
      this.rotation = new AtomicInteger();
      this.ips = paramList;
      this.softExpireAt = paramLong1;
      this.hardExpireAt = paramLong2;
    }

    // The TTL is in seconds; the pool turns stale at four fifths of it.
    static IpPool create(List<String> paramList, long paramLong1, long paramLong2)
    {
      // Capping the TTL keeps the seconds-to-milliseconds product within long range. Example: TTL
      // 600 s at now 1000 ms gives soft 481000 and hard 601000.
      long l1 = Math.min(paramLong1, 9223372036854775L);
      long l2 = l1 * 1000L;
      // Deduplicating through a HashSet drops the answer's order.
      HashSet localHashSet = new HashSet(paramList);
      return new IpPool(Collections.unmodifiableList(new ArrayList(localHashSet)), paramLong2 + l2 * 4L / 5L, paramLong2 + l2);
    }

    static
    {
      // Hard expiry 0 means the empty pool is always treated as expired.
      EMPTY = new IpPool(Collections.<String>emptyList(), 0L, 0L);
    }
  }
}
