/*
 * Chooses the colour and prefix that ConsoleSender.sendMessage uses; DEBUGFREE drops the prefix.
 */
package com.selnebex.alonsobungeecommands;

public enum ConsoleType {
    GOOD,INFO,ERROR,DEBUG,DEBUGFREE;
}
