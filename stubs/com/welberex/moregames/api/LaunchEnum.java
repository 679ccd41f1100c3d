/*
 * Stand-in for the more-games module's launch modes.
 */
package com.welberex.moregames.api;

public enum LaunchEnum
{
    DEFAULT
}
