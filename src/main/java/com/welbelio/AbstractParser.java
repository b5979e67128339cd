/*
 * Runs FieldSchema.initialize once, when this parser base class is first initialized.
 */
package com.welbelio;

public abstract class AbstractParser<MessageType extends MessageLite>
    implements MessageParser<MessageType> {
  static {
      FieldSchema.initialize();
  }
}
