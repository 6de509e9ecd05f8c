/*
 * Base for event handlers with public priority and retry counters.
 */
package callbacks;

import events.Event;

public abstract class Callback {
    public int priority;
    public int retryCount;
    public abstract void handle(Event event);
}
