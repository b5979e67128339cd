package com.amap.location.support.overhead;

/**
 * Recognizer contract: init is given module-defined parameters, start takes an observation time
 * and a listener, and stop ends recognition.
 */
public interface IOverheadRecognizer {

    /**
     * init recognizer
     *
     * @param objs module must define the input params
     */
    void init(Object objs);

    /**
     * start recognizer
     *
     * @param obsTime observation time
     * @param listener status listener
     */
    void start(long obsTime, OverheadStatusListener listener);

    /**
     * stop recognizer
     */
    void stop();
}
