/*
 * No fields or methods: an instance carries nothing but its type.
 */
package com.fenbebex.events;

public class HaveUser {
}
