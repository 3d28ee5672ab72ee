/*
 * Plain holder for three public counters: allCardsCount, count and success.
 */
package com.fenritec.vwl2;

public class CardGroups {
	public int allCardsCount, count, success;
}
