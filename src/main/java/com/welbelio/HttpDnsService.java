/*
 * Keeps a cache of IP addresses for a fixed set of host names, filled in the background from
 * remote resolve endpoints, so callers can connect by IP. getIpForHost reads the cache under one
 * lock and picks an address round-robin, skipping addresses and hosts marked as failed. When an
 * entry is missing or stale it calls refreshAsync, which queues runResolve on a two-thread pool;
 * runResolve fetches the endpoint list if needed, queries the endpoints and stores the answer
 * through applyResolveResult. A generation counter, raised on every enable toggle and network
 * change, makes late results and failure marks from earlier work be ignored.
 */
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
  /**
   * Host to the generation its refresh was queued in; putIfAbsent on this map keeps one refresh
   * per host in flight.
   */
  private final ConcurrentHashMap<String, Long> pendingRefreshes = new ConcurrentHashMap();
  /**
   * Keys are "host|ip"; values are elapsedRealtime times until which that address is skipped.
   */
  private final ConcurrentHashMap<String, Long> failedIps = new ConcurrentHashMap();
  private final ConcurrentHashMap<String, Long> failedHosts = new ConcurrentHashMap();
  private final AtomicBoolean receiverPending = new AtomicBoolean();
  private volatile HostConfig config;
  private volatile ExecutorService executor;
  private volatile List<String> endpoints;
  private volatile long endpointsFetchedAt;
  /**
   * elapsedRealtime before which no resolve starts; failures set it 60 seconds ahead, a stored
   * result resets it to 0.
   */
  private volatile long retryAfter;
  // Bumped on every enable/disable or network change; stale results carry an older value.
  private volatile long generation;
  private volatile BroadcastReceiver networkReceiver;

  /**
   * defaultConfig must be assigned before the instance is built, because the constructor reads it.
   */
  static
  {
    RequestConfig.Builder localBuilder = new RequestConfig.Builder("122130").addTag("tsapi.amap.com").addTag("dualstack-tsapi.amap.com").addTag("restsdk.amap.com").addTag("dualstack-restapi.amap.com").addTag("dualstack-arestapi.amap.com").resetTimeouts();
    defaultConfig = new RequestConfig(localBuilder, (byte) 0);
    instance = new HttpDnsService();
  }

  public static HttpDnsService getInstance()
  {
    return instance;
  }

  public static String buildUrl(URL url, String ip)
  {
    if (!isIpLiteral(ip))
      return null;
    if (ip.indexOf(':') >= 0)
      ip = "[" + stripBrackets(ip) + ']';
    int i = url.getPort();
    if (i >= 0)
      ip = ip + ':' + i;
    String str = url.getFile();
    if (str.length() == 0)
      str = "/";
    return url.getProtocol() + "://" + ip + str;
  }

  public static String getHostWithPort(URL url)
  {
    int i = url.getPort();
    if (i >= 0)
      return url.getHost() + ':' + i;
    return url.getHost();
  }

  /**
   * Accepts an IPv6 literal (brackets optional, zone ids rejected) or dotted IPv4 with exactly
   * four decimal parts of at most 255 each.
   */
  public static boolean isIpLiteral(String host)
  {
    if (host == null)
      return false;
    host = stripBrackets(host.trim());
    if ((host.length() == 0) || (host.indexOf('%') >= 0))
      return false;
    try
    {
      if (host.indexOf(':') >= 0)
      {
        // Only hex digits, colons and dots reach InetAddress, so it parses a literal. An
        // IPv4-mapped form comes back as Inet4Address and fails the check.
        if (!host.matches("[0-9a-fA-F:.]+"))
          return false;
        InetAddress localInetAddress = InetAddress.getByName(host);
        return (localInetAddress instanceof Inet6Address);
      }
      if (!host.matches("[0-9.]+"))
        return false;
      // The -1 limit keeps trailing empty parts, so "1.2.3." splits into four parts and is
      // rejected by the empty-part check.
      String[] arrayOfString = host.split("\\.", -1);
      if (arrayOfString.length != 4)
        return false;
      int i = arrayOfString.length;
      for (int j = 0; j < i; j++)
      {
        String str = arrayOfString[j];
        if (str.length() == 0)
          return false;
        // An over-long part such as "4444444444" makes parseInt throw; the catch below logs it and
        // returns false.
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

  private void refreshAsync(String hostName)
  {
    final HostConfig localHostConfig = this.config;
    ExecutorService localExecutorService = this.executor;
    final long l = this.generation;
    // Gives up if disabled, not yet started, shut down or backing off. Also gives up if a refresh
    // for this host is already marked pending.
    if ((localHostConfig == null) || (!localHostConfig.enabled) || (localExecutorService == null) || (localExecutorService.isShutdown()) || (SystemClock.elapsedRealtime() < this.retryAfter) || (this.pendingRefreshes.putIfAbsent(hostName, Long.valueOf(l)) != null))
      return;
    final String host = hostName;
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
            // Removes the mark only if it still holds this task's generation, so a mark queued
            // after a network change survives.
            HttpDnsService.removePendingRefresh(HttpDnsService.this, host, l);
          }
        }
      });
      return;
    }
    catch (Throwable localThrowable)
    {
      logError("HTTPDNS refresh task submission failed", localThrowable);
      // Submission can be rejected once the pool is shut down; dropping the mark lets a later call
      // try again.
      this.pendingRefreshes.remove(hostName, Long.valueOf(l));
    }
  }

  /**
   * Stores a result only if config and generation are unchanged. A pool from the result counts
   * only with positive TTL and at least one IP. Otherwise an unexpired old pool is kept, else it
   * becomes empty. expireAt is now+30 s when either side ended up with neither, which makes
   * getIpForHost refresh again soon. Example: primary TTL 600 with no secondary and an expired old
   * one gives hard expiry now+600000 ms and expireAt now+30000.
   */
  private boolean applyResolveResult(HostConfig hostConfig, long generation, String host, HttpDnsRequest.ResolveResult result, long now)
  {
    synchronized (this.lock)
    {
      if (!isCurrentConfig(hostConfig, generation))
        return false;
      CacheEntry localCacheEntry1 = this.entries.get(host);
      IpPool localIpPool1 = localCacheEntry1 == null ? IpPool.EMPTY : localCacheEntry1.primary;
      IpPool localIpPool2 = localCacheEntry1 == null ? IpPool.EMPTY : localCacheEntry1.secondary;
      int i = (result.primaryTtl > 0L) && (!result.primaryIps.isEmpty()) ? 1 : 0;
      int j = (result.secondaryTtl > 0L) && (!result.secondaryIps.isEmpty()) ? 1 : 0;
      CacheEntry localCacheEntry2;
      // Nothing usable, old or new: an empty entry still throttles the next refresh to 30 seconds.
      if ((i == 0) && (j == 0) && (localIpPool1.hardExpireAt <= now) && (localIpPool2.hardExpireAt <= now))
      {
        localCacheEntry2 = new CacheEntry(IpPool.EMPTY, IpPool.EMPTY, now + 30000L);
      }
      else
      {
        IpPool localIpPool3;
        if (i != 0)
        {
          localIpPool3 = IpPool.create(result.primaryIps, result.primaryTtl, now);
        }
        else
        {
          if (localIpPool1.hardExpireAt > now)
            localIpPool3 = localIpPool1;
          else
            localIpPool3 = IpPool.EMPTY;
        }
        IpPool localIpPool4;
        if (j != 0)
        {
          localIpPool4 = IpPool.create(result.secondaryIps, result.secondaryTtl, now);
        }
        else
        {
          if (localIpPool2.hardExpireAt > now)
            localIpPool4 = localIpPool2;
          else
            localIpPool4 = IpPool.EMPTY;
        }
        int k = (i == 0) && (localIpPool1.hardExpireAt <= now) ? 1 : 0;
        int m = (j == 0) && (localIpPool2.hardExpireAt <= now) ? 1 : 0;
        long l = (k != 0) || (m != 0) ? now + 30000L : 0L;
        localCacheEntry2 = new CacheEntry(localIpPool3, localIpPool4, l);
      }
      this.entries.put(host, localCacheEntry2);
      this.retryAfter = 0L;
      return true;
    }
  }

  private boolean setRetryAfter(HostConfig hostConfig, long generation, long retryAfter)
  {
    synchronized (this.lock)
    {
      if (isCurrentConfig(hostConfig, generation))
      {
        this.retryAfter = retryAfter;
        return true;
      }
      return false;
    }
  }

  /**
   * Returns the first address, from a rotating start, that is not marked failed, or null if the
   * pool is expired, empty or fully marked. The mask keeps the index non-negative after the
   * counter wraps. Example: three IPs and counter 4 give the order 1, 2, 0.
   */
  private IpResult selectIp(String host, IpPool pool, long now, long generation)
  {
    if ((pool == null) || (pool.hardExpireAt <= now) || (pool.ips.isEmpty()))
      return null;
    int startIndex = pool.rotation.getAndIncrement() & 0x7FFFFFFF;
    for (int i = 0; i < pool.ips.size(); i++)
    {
      String str1 = pool.ips.get((startIndex + i) % pool.ips.size());
      String str2 = host + '|' + str1;
      if (isBlacklisted(this.failedIps, str2, now))
        continue;
      boolean bool = str1.indexOf(':') >= 0;
      return new IpResult(host, str1, bool, generation);
    }
    return null;
  }

  /**
   * Failure marks count only for a result from the current generation of an enabled configuration
   * whose host list still holds the host.
   */
  private boolean isCurrentResult(IpResult ipResult)
  {
    if ((ipResult == null) || (!this.config.enabled) || (ipResult.getVersion() != this.generation))
      return false;
    String str = normalizeHost(ipResult.getHost());
    return (str != null) && (this.config.hosts.contains(str));
  }

  /**
   * The CAS ensures only one thread registers. The flag is cleared when no context exists or
   * registration throws, so a later call can retry.
   */
  private void registerNetworkReceiver()
  {
    HostConfig localHostConfig = this.config;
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
          public final void onReceive(Context context, Intent intent)
          {
            // On a connectivity change, the counter is raised and the caches cleared before
            // refreshes are queued. Clearing also empties the pending marks and backoff, which
            // would otherwise block the new refreshes. While disabled it returns early.
            synchronized (HttpDnsService.this.lock)
            {
              HostConfig localHostConfig = HttpDnsService.this.config;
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
    this.receiverPending.set(false);
  }

  /**
   * Also drops the backoff and endpoint list, so work in the new generation starts fresh.
   */
  private void clearCaches()
  {
    this.entries.clear();
    this.pendingRefreshes.clear();
    this.failedIps.clear();
    this.failedHosts.clear();
    this.endpoints = Collections.emptyList();
    this.endpointsFetchedAt = 0L;
    this.retryAfter = 0L;
  }

  private boolean isCurrentConfig(HostConfig hostConfig, long generation)
  {
    // The config is compared by identity, so a rebuilt HostConfig with equal content still counts
    // as different.
    return (this.config == hostConfig) && (hostConfig.enabled) && (this.generation == generation);
  }

  /**
   * Expired marks are removed lazily. remove(key, value) keeps a newer mark written meanwhile.
   */
  private static boolean isBlacklisted(ConcurrentHashMap<String, Long> marks, String key, long now)
  {
    Long localLong = marks.get(key);
    if (localLong == null)
      return false;
    if (localLong.longValue() <= now)
    {
      marks.remove(key, localLong);
      return false;
    }
    return true;
  }

  /**
   * Example: " Example.COM. " becomes "example.com"; "." becomes null. Locale.US keeps case
   * mapping independent of the device language.
   */
  private static String normalizeHost(String host)
  {
    if (host == null)
      return null;
    host = host.trim().toLowerCase(Locale.US);
    if (host.endsWith("."))
      host = host.substring(0, host.length() - 1);
    if (host.isEmpty())
      return null;
    return host;
  }

  private static String stripBrackets(String host)
  {
    // Requires length over 1, so a lone "[" is returned unchanged and "[]" becomes empty.
    if ((host != null) && (host.length() > 1) && (host.charAt(0) == '[') && (host.charAt(host.length() - 1) == ']'))
      return host.substring(1, host.length() - 1);
    return host;
  }

  private static void logError(String message, Throwable throwable)
  {
    Logger.log("HTTPDNS", message + ' ' + HttpDnsRequest.describe(throwable), false);
  }

  private HttpDnsService()
  {
    this.endpoints = Collections.emptyList();
    this.endpointsFetchedAt = 0L;
    this.retryAfter = 0L;
    this.generation = 0L;
    this.config = new HostConfig(defaultConfig, false);
  }

  // Refreshes the endpoint list when missing or older than eight hours, then asks the endpoints in turn until one answers.
  static void runResolve(HttpDnsService service, String host, HostConfig hostConfig, long generation)
  {
    // Checked again on the worker thread, because the task may start after a toggle, a network
    // change or a new backoff.
    if ((!service.isCurrentConfig(hostConfig, generation)) || (SystemClock.elapsedRealtime() < service.retryAfter))
      return;
    HttpDnsRequest localRequest = new HttpDnsRequest(hostConfig.source);
    List<String> localEndpoints = service.endpoints;
    long l = SystemClock.elapsedRealtime();
    if ((localEndpoints.isEmpty()) || (l - service.endpointsFetchedAt >= 28800000L))
    {
      boolean stored;
      try
      {
        localEndpoints = localRequest.fetchEndpoints();
        synchronized (service.lock)
        {
          if (!service.isCurrentConfig(hostConfig, generation))
          {
            stored = false;
          }
          else
          {
            // A copy is stored only if still current; otherwise the task ends without touching
            // shared state.
            service.endpoints = Collections.unmodifiableList(new ArrayList<String>(localEndpoints));
            service.endpointsFetchedAt = l;
            stored = true;
          }
        }
      }
      catch (Throwable localThrowable)
      {
        logError("HTTPDNS schedule request failed", localThrowable);
        // Without endpoints nothing can be asked, so all resolves pause for 60 seconds.
        service.setRetryAfter(hostConfig, generation, l + 60000L);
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
        // The first endpoint that answers ends the loop, even if the answer is empty. l, taken
        // before the requests, is the time the TTLs count from.
        service.applyResolveResult(hostConfig, generation, host, localRequest.resolve(str, host), l);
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
    // Reached only when every endpoint failed. With an empty endpoint list no backoff is set.
    if ((tlsFailed) || (!localEndpoints.isEmpty()))
      service.setRetryAfter(hostConfig, generation, l + 60000L);
  }

  static void removePendingRefresh(HttpDnsService service, String host, long generation)
  {
    service.pendingRefreshes.remove(host, Long.valueOf(generation));
  }

  /**
   * Returns false below API level 21 without changing anything. A real change raises the
   * generation and swaps in a new HostConfig. It also shuts down the old pool, interrupting
   * running tasks, and clears all caches. Enabling then starts a fresh pool and queues every host.
   * Calling it with the current state only re-registers the receiver and logs.
   */
  public final boolean setEnabled(boolean enabled)
  {
    if (Build.VERSION.SDK_INT < 21)
      return false;
    synchronized (this.lock)
    {
      HostConfig localHostConfig = this.config;
      if (localHostConfig.enabled != enabled)
      {
        this.generation = (1L + this.generation);
        this.config = new HostConfig(localHostConfig.source, enabled);
        ExecutorService localExecutorService = this.executor;
        this.executor = null;
        if (localExecutorService != null)
          localExecutorService.shutdownNow();
        clearCaches();
        if (enabled)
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
    if (enabled)
      registerNetworkReceiver();
    Logger.log("HTTPDNS", "HTTPDNS enabled:" + enabled, false);
    return true;
  }

  public final boolean isEnabled()
  {
    HostConfig localHostConfig;
    return ((localHostConfig = this.config) != null) && (localHostConfig.enabled);
  }

  /**
   * Returns null when disabled, when the host is unknown or marked failed, or when no address is
   * usable. preferSecondary picks which pool is tried first. A refresh is queued when there is no
   * entry, when expireAt has passed, or when a non-empty pool is past its soft expiry. Example:
   * TTL 600 set at t still returns an IP at t+500 s but queues a refresh.
   */
  public final IpResult getIpForHost(String host, boolean preferSecondary)
  {
    String str = normalizeHost(host);
    // Starts at 1 so a host with no cache entry triggers a refresh.
    int i = 1;
    IpResult localIpResult = null;
    synchronized (this.lock)
    {
      if ((this.config != null) && (this.config.enabled) && (str != null) && (this.config.hosts.contains(str)) && (!isBlacklisted(this.failedHosts, str, SystemClock.elapsedRealtime())))
      {
        long l1 = SystemClock.elapsedRealtime();
        CacheEntry localCacheEntry;
        if ((localCacheEntry = this.entries.get(str)) != null)
        {
          long l2 = this.generation;
          IpPool localIpPool1 = preferSecondary ? localCacheEntry.secondary : localCacheEntry.primary;
          IpPool localIpPool2 = preferSecondary ? localCacheEntry.primary : localCacheEntry.secondary;
          localIpResult = selectIp(str, localIpPool1, l1, l2);
          if (localIpResult == null)
            localIpResult = selectIp(str, localIpPool2, l1, l2);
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

  public final void markIpFailed(IpResult ipResult)
  {
    synchronized (this.lock)
    {
      if (!isCurrentResult(ipResult))
        return;
      String str = ipResult.getHost() + '|' + ipResult.getIp();
      // The address is skipped for 60 seconds.
      this.failedIps.put(str, Long.valueOf(SystemClock.elapsedRealtime() + 60000L));
    }
  }

  public final void markHostFailed(IpResult ipResult)
  {
    synchronized (this.lock)
    {
      if (!isCurrentResult(ipResult))
        return;
      // getIpForHost returns null for this host for ten minutes.
      this.failedHosts.put(ipResult.getHost(), Long.valueOf(SystemClock.elapsedRealtime() + 600000L));
    }
  }

  private static final class CacheEntry
  {
    final HttpDnsService.IpPool primary;
    final HttpDnsService.IpPool secondary;
    /**
     * 0 means the entry forces no refresh by itself.
     */
    final long expireAt;

    CacheEntry(HttpDnsService.IpPool primary, HttpDnsService.IpPool secondary, long expireAt)
    {
      this.primary = primary;
      this.secondary = secondary;
      this.expireAt = expireAt;
    }
  }

  /**
   * Host names from the request config, normalized and de-duplicated in their original order.
   */
  private static final class HostConfig
  {
    final RequestConfig source;
    final Set<String> hosts;
    final boolean enabled;

    HostConfig(RequestConfig source, boolean enabled)
    {
      this.source = source;
      LinkedHashSet localLinkedHashSet = new LinkedHashSet();
      Iterator localIterator = source.getTags().iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        if ((str = HttpDnsService.normalizeHost(str)) != null)
          localLinkedHashSet.add(str);
      }
      this.hosts = Collections.unmodifiableSet(localLinkedHashSet);
      this.enabled = enabled;
    }
  }

  /**
   * An immutable address list with two elapsedRealtime deadlines: past softExpireAt a refresh is
   * due, past hardExpireAt the addresses are unused. rotation is shared by all readers of the
   * pool.
   */
  private static final class IpPool
  {
    static final IpPool EMPTY;
    final List<String> ips;
    final long softExpireAt;
    final long hardExpireAt;
    final AtomicInteger rotation;

    private IpPool(List<String> ips, long softExpireAt, long hardExpireAt)
    {
      this.rotation = new AtomicInteger();
      this.ips = ips;
      this.softExpireAt = softExpireAt;
      this.hardExpireAt = hardExpireAt;
    }

    // The TTL is in seconds; the pool turns stale at four fifths of it.
    static IpPool create(List<String> ips, long ttlSeconds, long now)
    {
      // Clamped so the conversion to milliseconds below cannot overflow.
      long l1 = Math.min(ttlSeconds, 9223372036854775L);
      long l2 = l1 * 1000L;
      // The HashSet removes duplicate addresses, but list order then follows the set, not the
      // response. Example: TTL 300 gives soft expiry now+240000 and hard expiry now+300000.
      HashSet localHashSet = new HashSet(ips);
      return new IpPool(Collections.unmodifiableList(new ArrayList(localHashSet)), now + l2 * 4L / 5L, now + l2);
    }

    static
    {
      // Both deadlines are 0, so EMPTY always counts as expired.
      EMPTY = new IpPool(Collections.<String>emptyList(), 0L, 0L);
    }
  }
}
