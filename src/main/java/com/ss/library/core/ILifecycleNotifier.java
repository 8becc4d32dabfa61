/*
 * Registration point for ILifecycleObserver instances that want activity lifecycle callbacks.
 */
package com.ss.library.core;

public interface ILifecycleNotifier {

    void addObserver(ILifecycleObserver observer);

    void removeObserver(ILifecycleObserver observer);

}
