/*
 * Stand-in for the Chartboost SDK's delegate type, which the app passes as null.
 */
package com.chartboost.sdk;

public interface ChartboostDelegate
{
}
