/*
 * Reveals collected coins one by one over three fixed slots: resetCounter sets the collected
 * count, each update counts ticks, and every 31st tick shows one more coin until done.
 */
package com.norvirio.Shipman;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class CoinContainer {

	private Array<Vector2> coins;
	/**
	 * Slot offsets: the left and right slots sit at y, and the middle one is raised to ymid.
	 */
	private final float x=0.2f, y = 0.25f, ymid = 0.27f;
	private int counter, visibleCoins, coinsCollected;
	private final int delay = 30;
	private boolean done;
	
	public CoinContainer(){
		coins = new Array<>();
		coins.add(new Vector2(-x,y));
		coins.add(new Vector2(0,ymid));
		coins.add(new Vector2(x, y));
		resetCounter(0);
	}
	
	public void resetCounter(int cc){
		counter = 0;
		visibleCoins = 0;
		coinsCollected = cc;
		done = false;
	}
	
	public void update(){
		counter++;
		if(counter > delay){
			counter = 0;
			if(visibleCoins < coinsCollected)
				visibleCoins++;
			if(visibleCoins == coinsCollected)
				done=true;
		}
	}
	
	public boolean isDone(){
		return done;
	}
	
	public Array<Vector2> getCoins(){
		return coins;
	}
	
	public int getVisible(){
		return visibleCoins;
	}

	public void hurryUp() 
	{
		// done only turns true on update's next 31st tick.
		visibleCoins = coinsCollected;
	}
	
}
