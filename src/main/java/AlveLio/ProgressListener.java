/*
 * Receives progress updates as a long amount passed to onProgress.
 */
package AlveLio;

interface ProgressListener {
    
    public void onProgress(long delta);
}
