/* Stand-in for the comScore SDK (analytics), which no registry serves here: it records and logs events, and sends nothing. */
package com.comscore.streaming;

public enum StreamSenseEventType {
    PLAY, PAUSE, BUFFER, END
}
