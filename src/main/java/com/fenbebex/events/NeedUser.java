/*
 * Empty class with no state; only its type tells one instance from another.
 */
package com.fenbebex.events;

public class NeedUser {
}
