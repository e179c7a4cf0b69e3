// Stand-in for Qiniu happy-dns' system-DNS resolver factory: the resolver makes no queries.
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

public class AndroidDnsServer {

    private AndroidDnsServer() {
    }

    public static IResolver defaultResolver() {
        return new IResolver() {
        };
    }
}
