package com.ss.library.core;

public interface ILifecycleNotifier {

    void addObserver(ILifecycleObserver obsever);

    void removeObserver(ILifecycleObserver observer);

}
