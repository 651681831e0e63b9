/*
 * Measures how fast each DNS record of a domain answers and reorders the records fastest first.
 * runTask queues one job on the fixed pool. The job sends a HEAD request per record, using a fresh
 * client from newInstance, and stores the elapsed time or a failure value in the record's
 * requestime. It then sorts the domain's array in place and calls the callback. The records are
 * shared with the caller through the map, and the pool keeps running until shutdown or shutdownNow
 * is called.
 */
package com.obratix.android.api.checknetspeed;

import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.utils.LogUtils;
import com.fast.android.dns.Record;

import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ThreadPool {

	private static final int SOCKET_BUFFER_SIZE = 8192;
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int SOCKET_OPERATION_TIMEOUT = 10000;
	public long ID_NUMBER = 0;
	public final ExecutorService fixedThreadPool;

	/**
	 * Orders records by ascending requestime, so measured records come before those scored
	 * 999999999; for example, times 120, 999999999 and 45 sort to 45, 120, 999999999.
	 */
	class SampleComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			Record record1 = (Record) obj1;
			Record record2 = (Record) obj2;
			return (int) (record1.requestime - record2.requestime);
		}
	}

	/**
	 * The thread count caps how many domains are measured at once; further runTask jobs wait in
	 * the executor's queue.
	 */
	public ThreadPool(int number_of_threads) {
		fixedThreadPool = Executors.newFixedThreadPool(number_of_threads);
	}

	/**
	 * The record array for the domain is sorted in place, so anyone holding recordsByDomain sees the new
	 * order. The callback runs only after all records are measured and sorted.
	 */
	public void runTask(HashMap<String, Record[]> recordsByDomain,
			final Callable<HashMap<String, Record[]>> callback, final String domain) {
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// If the domain has no entry, records is null and the length check throws; the
					// outer catch logs it and the callback is not called.
					Record[] records = recordsByDomain.get(domain);
					for(int i = 0; i < records.length; i++){
						// Each record gets its own client and connection manager, so no connection
						// is reused between records and each timing includes a fresh connect.
						HttpClient httpClient = newInstance();
						try {
					        HttpHead httpHead = new HttpHead();
					        // The request goes to the record's address while the Host header
					        // carries the domain, so the server answers as it would for the domain
					        // itself.
					        httpHead.addHeader("host",domain);
					        URI uri = new URI("http://" + records[i].value + "/api/client/config");
					        httpHead.setURI(uri);

					        final long t1 = BSAuthApiConifg.getSystemTime();
					        final HttpResponse response = httpClient.execute(httpHead);
					        // Only status 200 counts as a measurement; any other status, including
					        // a redirect that the client does not follow, gets the same 999999999
					        // as a failure.
					        if (response.getStatusLine().getStatusCode() == 200) {
					        	records[i].requestime = BSAuthApiConifg.getSystemTime() - t1;
							}
					        else {
					        	records[i].requestime = 999999999;
							}
						} catch (Exception e) {
							// An unreachable record counts as failing; the others are still measured.
							records[i].requestime = 999999999;
						} finally {
							// Shutting down the manager closes this client's connections before
							// the next record builds a new client.
							httpClient.getConnectionManager().shutdown();
						}
					}
					sortByRequestTime(records);
					callback.call();
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
			
			private void sortByRequestTime(Record[] records) {
				Arrays.sort(records, new SampleComparator());
			}
		});

	}

	public void reset() {
		ID_NUMBER = 0;
	}

	public boolean isShutdown() {
		return fixedThreadPool.isShutdown();
	}

	public void shutdownNow() {
		fixedThreadPool.shutdownNow();
	}

	public void shutdown() {
		fixedThreadPool.shutdown();
	}
	
	public static HttpClient newInstance() {
        HttpParams params = new BasicHttpParams();

        //不进行重定向
        params.setParameter("http.protocol.handle-redirects", false);

        // Tune connection settings.
        HttpConnectionParams.setStaleCheckingEnabled(params, true);

        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
        HttpConnectionParams.setTcpNoDelay(params, true);

        // Tune connection pool settings.
        ConnManagerParams.setMaxTotalConnections(params, 50);
        ConnPerRouteBean conPerRoute = new ConnPerRouteBean();
        conPerRoute.setDefaultMaxPerRoute(4);
        ConnManagerParams.setMaxConnectionsPerRoute(params, conPerRoute);

        // Scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(manager, params);
    }

}
