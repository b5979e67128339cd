package com.welbelio;

/** The SDK value the binding client hands in with its intent. */
public class SdkParams {
    /**
     * volatile, so a value set on one thread is seen by readers on others.
     */
    static volatile String value;

    public static void setValue(String value) {
        SdkParams.value = value;
    }
}
