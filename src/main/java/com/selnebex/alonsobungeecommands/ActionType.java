/*
 * Picks which branch of newCommand.execute a configured command runs; Main falls back to MESSAGE
 * for unmatched names.
 */
package com.selnebex.alonsobungeecommands;

public enum ActionType {
    MESSAGE,
    COMMAND,
    CONSOLE,
    GLOBAL,
    ACTION,
    TITLE;
}
