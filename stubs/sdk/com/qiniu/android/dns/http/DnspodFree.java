// Stand-in for Qiniu happy-dns' HTTP DNS resolver: never contacts its service.
package com.qiniu.android.dns.http;

import com.qiniu.android.dns.IResolver;

public class DnspodFree implements IResolver {
}
