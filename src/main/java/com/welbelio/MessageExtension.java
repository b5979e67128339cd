package com.welbelio;

/**
 * Base type for extensions of messages of type {@code ContainingType}.
 */
public abstract class MessageExtension<
        ContainingType extends MessageLite, Type> {}
