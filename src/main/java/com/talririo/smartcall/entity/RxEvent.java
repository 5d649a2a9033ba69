/*
 * Holds helper types for RxBus subscribers.
 */
package com.talririo.smartcall.entity;

/**
 * Helpers for RxBus subscribers.
 */
public class RxEvent {

    /**
     * Thrown from a subscriber to end its subscription after the wanted event.
     */
    public static class HelperException extends RuntimeException {
        /**
         * Keeps only a message, with no cause.
         */
        public HelperException(String message) {
            super(message);
        }
    }
}
