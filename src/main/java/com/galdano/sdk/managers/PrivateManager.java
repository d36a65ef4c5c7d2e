package com.galdano.sdk.managers;

import com.galdano.sdk.interfaces.observers.ObserverBackButton;
import com.galdano.sdk.interfaces.observers.ObserverDrawerStatus;
import com.galdano.sdk.interfaces.observers.ObserverInternetStatus;
import com.galdano.sdk.interfaces.observers.ObserverNotifications;

import java.util.ArrayList;
import java.util.List;

/** The SDK's shared state: the online flag, and the subjects its screens observe. */
public class PrivateManager {

    public static boolean isOnline;

    public static final Subject<ObserverBackButton> backButtonSubject = new Subject<>();
    public static final Subject<ObserverInternetStatus> internetStatusSubject = new Subject<>();
    public static final Subject<ObserverNotifications> notifierSubject = new Subject<>();
    public static final Subject<ObserverDrawerStatus> drawerStatusSubject = new Subject<>();

    public static void setIsOnline(boolean online) {
        isOnline = online;
        for (ObserverInternetStatus observer : internetStatusSubject.getObservers()) {
            observer.internetStatusHasChanged();
        }
    }

    /** A set of observers, in the order they registered. */
    public static class Subject<T> {
        private final List<T> observers = new ArrayList<>();

        public synchronized void register(T observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public synchronized void unregister(T observer) {
            observers.remove(observer);
        }

        /** A copy, so an observer may unregister while it is notified. */
        public synchronized List<T> getObservers() {
            return new ArrayList<>(observers);
        }
    }
}
