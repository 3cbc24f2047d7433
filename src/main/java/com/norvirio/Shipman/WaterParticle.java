/*
 * Models a water trail particle whose frame index pCounter starts at 1 or 2 and advances once
 * every length+1 updates. A rotation of exactly 1337 marks it as a coin, whose frame never
 * advances.
 */
package com.norvirio.Shipman;

public class WaterParticle {

	private float x, y, rotation;
	private int pCounter, length;
	public int counter;
	private boolean isCoin;
	
	public WaterParticle(float x, float y, float rotation, int length) {
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.pCounter = (int)(Math.random()*2.0) + 1;
		this.counter = 0;
		this.length = length;
		if(rotation == 1337){
			isCoin = true;
		}else{
			isCoin = false;
		}
	}
	public boolean isCoin(){
		return isCoin;
	}
	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}
	public float getRotation() {
		return rotation;
	}
	
	public void update(){
		counter++;
		// For coins, counter keeps rising, since it is only reset here.
		if(counter > length && !isCoin()){
			pCounter++;
			counter = 0;
		}
	}

	public int getpCounter()
	{
		return pCounter;
	}

	public int getLength() {
		return length;
	}
	
}
