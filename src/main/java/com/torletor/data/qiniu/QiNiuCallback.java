/*
 * Callback handed the finished future; QiNiuFuture ignores the value it returns.
 */
package com.torletor.data.qiniu;

public interface QiNiuCallback<T> {
    QiNiuFuture<T> call(QiNiuFuture<T> future);
}
