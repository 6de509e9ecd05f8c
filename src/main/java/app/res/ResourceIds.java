/*
 * Holds one compile-time int constant, inlined into every class reading it.
 */
package app.res;

public final class ResourceIds {
    public static final int RESOURCE_ID = 2130837545;
}
