// Stand-in for Qiniu happy-dns' resolver type: the stand-in resolvers make no queries.
package com.qiniu.android.dns;

public interface IResolver {
}
