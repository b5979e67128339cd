/*
 * Names the two protocol buffer syntax versions, proto2 and proto3.
 */
package com.welbelio;

public enum ProtoSyntax {
    PROTO2,
    PROTO3
}
