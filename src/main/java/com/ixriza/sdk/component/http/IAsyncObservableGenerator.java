/*
 * Lets IxriZaHttp.execute build the Observable only at subscription, so an exception while
 * building it becomes an error.
 */
package com.ixriza.sdk.component.http;

import io.reactivex.Observable;

/**
 * Makes the request's Observable. IxriZaHttp.execute calls it on a background thread.
 */
public interface IAsyncObservableGenerator<T> {
    Observable<T> generateObservable();
}
