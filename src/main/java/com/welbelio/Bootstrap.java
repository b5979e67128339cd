package com.welbelio;

/**
 * The step InitTask runs before InitManager; this build has nothing to prepare there.
 */
final class Bootstrap {

    /**
     * Has no body, so calling it has no effect.
     */
    static void init() {
    }
}
