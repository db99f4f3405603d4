/*
 * Event whose source is the PollThread; the interval is not stored.
 */
package com.melrinia.security.token;

import java.util.EventObject;

public final class PollEvent extends EventObject
{
    PollEvent(PollThread source,long interval)
    {
        super(source);
    }
}
