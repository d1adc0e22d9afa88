/* Stand-in for the comScore SDK (analytics), which no registry serves here: it records and logs events, and sends nothing. */
package com.comscore.utils;

public enum TransmissionMode {
    DEFAULT, DISABLED
}
