// Stand-in for the outside "gather" plugin's parameter holder (delivered through the icecream plugin
// mechanism, not part of this library): only the field the library sets.
package com.amap.gather.core.params;

public class GatherParams {
    public static String extra = "";
}
