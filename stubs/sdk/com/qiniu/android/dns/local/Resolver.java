// Stand-in for Qiniu happy-dns' resolver bound to one DNS server: keeps the address, never
// contacts it.
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

import java.net.InetAddress;

public class Resolver implements IResolver {

    private final InetAddress address;

    public Resolver(InetAddress address) {
        this.address = address;
    }
}
