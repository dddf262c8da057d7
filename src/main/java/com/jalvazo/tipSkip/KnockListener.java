/*
 * Callback receiving how many knocks were counted in one series.
 */
package com.jalvazo.tipSkip;

public interface KnockListener {
    void onKnock(int knocks);
}
