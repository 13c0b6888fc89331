/*
 * Stand-in for Google Play services' Task (not part of this project): an already finished task
 * that holds either its result or the ApiException it failed with.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.api.ApiException;

public class Task<T> {
    private final T result;
    private final ApiException failure;

    public Task(T result, ApiException failure) {
        this.result = result;
        this.failure = failure;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (failure != null && exceptionType.isInstance(failure)) {
            throw exceptionType.cast(failure);
        }
        if (failure != null) {
            throw new IllegalStateException(failure);
        }
        return result;
    }
}
