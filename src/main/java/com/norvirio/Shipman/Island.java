/*
 * Holds an island's position, type and a collision circle fixed at construction. It also holds a
 * cooldown that each update raises by 0.005, clamped at 1, which callers can lower with
 * setCoolDown; the invulnerable flag is kept separately.
 */
package com.norvirio.Shipman;

import com.badlogic.gdx.math.Circle;

public class Island {

	private float x, y;
	private int type, offset;
	private Circle bounds;
	private boolean invulnerable;
	private float coolDown;
	
	public Island(float x, float y, int type){
		this.x = x;
		this.y = y;
		this.type = type;
		this.bounds = new Circle(x,y,0.05f);
		// The random offset is a whole number from 0 to 7.
		this.offset = (int)(Math.random()*8.0);
		this.invulnerable = false;
		this.coolDown = 1f;
	}
	
	public void update(){
		// Starting from 0, the cooldown takes 200 updates to recover to 1.
		if(coolDown < 1f)
			coolDown += 0.005f;
		if(coolDown > 1f)
			coolDown = 1f;
	}
	
	public float getCoolDown(){
		return coolDown;
	}
	
	public void setCoolDown(float cd){
		this.coolDown = cd;
	}
	
	public float getX()
	{
		return x;
	}
	public float getY()
	{
		return y;
	}
	
	public Circle getBoundingCircle()
	{
		return bounds;
	}
	
	public int getType(){
		return type;
	}
	
	public int getOffset(){
		return offset;
	}

	public boolean isInvulnerable() {
		return invulnerable;
	}

	public void setInvulnerable(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}
}
