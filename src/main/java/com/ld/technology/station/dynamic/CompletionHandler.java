/*
 * Callback contract for a task that can report progress data before completing, with or without a
 * final value.
 */
package com.ld.technology.station.dynamic;

public interface CompletionHandler<T> {

    public void setProgressData(T data);

    public void complete(T data);

    public void complete();
}
