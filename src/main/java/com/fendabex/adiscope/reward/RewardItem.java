/*
 * What one watched rewarded video grants: a unit name and an amount.
 */
package com.fendabex.adiscope.reward;

/**
 * The reward of a watched video: its type (the reward unit) and amount.
 */
public interface RewardItem {
    String getType();

    long getAmount();
}
