/*
 * Declares an empty class, NetworkUtil, with no fields or methods.
 */
package com.evvivio.bus.network;

public class NetworkUtil {
}
