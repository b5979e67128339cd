/*
 * Builds a lookup table from each MethodToInvoke ordinal to a switch case number, filled once when
 * the class initializes and read through the shared static array.
 */
package com.welbelio;

class EnumSwitchMap {

    static final int[] methodToInvokeOrdinals;

    // Maps each MethodToInvoke ordinal to the case number used in a switch.
    static {
        GeneratedMessageLite.MethodToInvoke.values();
        int[] ordinals;
        // Seven slots hold ordinals 0 to 6, and each slot is assigned a distinct case number from
        // 1 to 7.
        ordinals = new int[7];
        // The local and the field name the same array, so writes through either fill the table.
        methodToInvokeOrdinals = ordinals;

        try {
            // For example, ordinal 3 maps to case 1, while ordinal 0 maps to case 6.
            ordinals[3] = 1;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            methodToInvokeOrdinals[4] = 2;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            methodToInvokeOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            methodToInvokeOrdinals[5] = 4;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            methodToInvokeOrdinals[6] = 5;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            methodToInvokeOrdinals[0] = 6;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            methodToInvokeOrdinals[1] = 7;
        } catch (NoSuchFieldError ignored) {

        }
    }

}
