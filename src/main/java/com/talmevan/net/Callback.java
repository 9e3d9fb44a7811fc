package com.talmevan.net;

/**
 * Base interface to receive the result of an HTTP request.
 *
 * @param <Result> the expected result parse model.
 */
public interface Callback<Result> {
    /**
     * Receives the parsed result of a finished request.
     */
    public void onFinish(Result result);

    /**
     * Called when there is a communication error.
     */
    public void onError();

    /**
     * The callback will be called when generating the progress of the
     * request;
     *
     * @param <Result> the expected result parse model.
     */
    public interface ProgressCallback<Result> extends Callback<Result> {
        /**
         * Called when generating the progress of the file.
         * 
         * @param progress the progress.
         */
        public void onProgress(int progress);
    }

    /**
     * Adds a hook that receives the response as raw bytes.
     */
    public interface PreprocessCallback<Result> extends Callback<Result> {
        public void onPreprocess(byte[] response);
    }
}
