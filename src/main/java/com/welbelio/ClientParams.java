package com.welbelio;

/** The value the binding client hands in with its intent. */
public class ClientParams {
    static volatile String value;

    public static void setValue(String value) {
        ClientParams.value = value;
    }
}
