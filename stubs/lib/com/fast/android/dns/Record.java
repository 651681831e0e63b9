// Stand-in for the DNS library's Record (com.fast.android.dns): one resolved address of a domain
// and the time a probe of it took, as ThreadPool reads and writes them.
package com.fast.android.dns;

public class Record {
    /** The address (host or IP) the record resolves to. */
    public String value;
    /** Milliseconds the last probe of this address took. */
    public long requestime;
}
