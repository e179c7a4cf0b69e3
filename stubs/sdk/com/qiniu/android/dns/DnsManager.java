// Stand-in for Qiniu happy-dns' DnsManager: keeps the network and resolvers it is given and
// queries none of them (the publisher that holds it sends nothing).
package com.qiniu.android.dns;

public class DnsManager {

    private final NetworkInfo networkInfo;
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo networkInfo, IResolver[] resolvers) {
        this.networkInfo = networkInfo;
        this.resolvers = resolvers == null ? new IResolver[0] : resolvers.clone();
    }
}
