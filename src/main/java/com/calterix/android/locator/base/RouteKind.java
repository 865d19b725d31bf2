/*
 * Kinds of route, each paired with an integer code from 0 to 3. fromCode maps a code back to its
 * kind.
 */
package com.calterix.android.locator.base;

public enum RouteKind {

    USE_WIFI_POS(0),
    IS_WALK(1),
    USE_NO_POS(2),
    USE_GPS_POS(3);

    private int code;

    RouteKind(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public static RouteKind fromCode(int code)
    {
        switch(code)
        {
            case 0:
                return USE_WIFI_POS;
            case 1:
                return IS_WALK;
            case 2:
                return USE_NO_POS;
            case 3:
                return USE_GPS_POS;
            // Any unknown code, such as 7 or -1, maps to USE_WIFI_POS, the same result as code 0.
            default:
                return USE_WIFI_POS;
        }
    }

}
