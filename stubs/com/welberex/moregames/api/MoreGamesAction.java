/*
 * Stand-in for the more-games module's callback with the counts of new games and news.
 */
package com.welberex.moregames.api;

public interface MoreGamesAction
{
    void processNewData(int secondaryGamesAmount, int newsAmount);
}
