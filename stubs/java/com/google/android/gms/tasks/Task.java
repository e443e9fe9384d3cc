// Stand-in for the play-services Task: an already completed task holding a result or an exception.
package com.google.android.gms.tasks;

public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	public Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	/** The task is complete, so the listener is called at once. */
	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public TResult getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}
}
