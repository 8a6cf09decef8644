package com.evvivio.bus;

/**
 * Set after a payment so that the home screen opens the user's orders on its next resume.
 */
public class GlobalValue {

    private static boolean gotoOrder = false;

    public static boolean isGotoOrder() {
        return gotoOrder;
    }

    public static void setGotoOrder(boolean gotoOrder) {
        GlobalValue.gotoOrder = gotoOrder;
    }
}
