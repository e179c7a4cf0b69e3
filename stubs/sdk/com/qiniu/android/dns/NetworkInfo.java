// Stand-in for Qiniu happy-dns' network description; normal is the plain network the app names.
package com.qiniu.android.dns;

public final class NetworkInfo {

    public static final NetworkInfo normal = new NetworkInfo();

    private NetworkInfo() {
    }
}
