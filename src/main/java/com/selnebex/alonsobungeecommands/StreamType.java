/*
 * Chooses whether GLOBAL, ACTION and TITLE output reaches every proxy player or only players on
 * the sender's backend server.
 */
package com.selnebex.alonsobungeecommands;

public enum StreamType {
    GLOBAL,
    SERVER;
}
