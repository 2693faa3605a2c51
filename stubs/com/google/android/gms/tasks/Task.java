// Stand-in for Google Play services Tasks (not served here): a result that arrives once; listeners
// added before or after it arrives are called with it.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
  private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
  private final List<OnFailureListener> failureListeners = new ArrayList<>();
  private boolean complete;
  private T result;
  private Exception exception;

  public static <T> Task<T> forResult(T result) {
    Task<T> task = new Task<>();
    task.setResult(result);
    return task;
  }

  public static <T> Task<T> forException(Exception exception) {
    Task<T> task = new Task<>();
    task.setException(exception);
    return task;
  }

  public synchronized void setResult(T value) {
    complete = true;
    result = value;
    // Listeners run at once on the calling thread and under this task's lock, while Play services'
    // Task calls them on the main thread.
    for (OnSuccessListener<? super T> listener : successListeners) listener.onSuccess(value);
  }

  public synchronized void setException(Exception e) {
    complete = true;
    exception = e;
    for (OnFailureListener listener : failureListeners) listener.onFailure(e);
  }

  public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
    if (!complete) successListeners.add(listener);
    else if (exception == null) listener.onSuccess(result);
    return this;
  }

  public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
    if (!complete) failureListeners.add(listener);
    else if (exception != null) listener.onFailure(exception);
    return this;
  }
}
