// Stand-in for ZLoading's animation types: the app uses only the single circle.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    /**
     * Holds only this value, unlike ZLoading's enum, which lists many animation types.
     */
    SINGLE_CIRCLE
}
