package com.dravatec;

import java.util.ArrayList;

/**
 * A dial that turns in steps (nicks): the nick it points at, from 0 to totalNicks-1, and the
 * listeners told of every turn.
 */
public class DialModel {

	public interface Listener {
		void onDialPositionChanged(DialModel sender, int nicksChanged);
	}

	private ArrayList<Listener> listeners = new ArrayList<Listener>();
	private int totalNicks;
	private int currentNick;

	public DialModel(int totalNicks) {
		this.totalNicks = totalNicks;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public int getCurrentNick() {
		return currentNick;
	}

	/** Turns by nicks (clockwise when positive), going round past the last nick to the first. */
	public void rotate(int nicks) {
		currentNick = ((currentNick + nicks) % totalNicks + totalNicks) % totalNicks;
		for (Listener listener : listeners) {
			listener.onDialPositionChanged(this, nicks);
		}
	}
}
