/*
 * Callback base whose five hooks are empty; subclasses override only the events they need.
 */
package com.ixriza.sdk.user.base;

public abstract class UserApiActionCallback {
	public void onStart() {
	}

	public void onSuccess() {
	}

	public void onFailed() {
	}

	public void onComplete() {
	}

	public void onSendTooOften() {
	}
}
