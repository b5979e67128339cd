/*
 * Implements c8 with every method returning null or false, so it supplies nothing.
 */
package com.welbelio;

final class EmptyProvider implements c8 {

    @Override
    public f5 a() {
        return null;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public c5 c() {
        return null;
    }

}
