/*
 * Contract for a container that tracks call cards and which one is current.
 */
package com.telvivik.phone.card;

public interface CardListInterface {
	void addCard(CallCard card);
	void removeCard(CallCard card);
	void setCurrent(CallCard card);
	void clear();
}
