/*
 * Reports progress as an amount out of a total, both long values.
 */
package com.dortera.transo;

public interface IProgressListener {
	void onProgress(long amount, long total);
}
