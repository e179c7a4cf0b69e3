// Stand-in for Qiniu happy-dns' network description; j is the plain network the app names.
package com.qiniu.android.dns;

public final class NetworkInfo {

    public static final NetworkInfo j = new NetworkInfo();

    private NetworkInfo() {
    }
}
