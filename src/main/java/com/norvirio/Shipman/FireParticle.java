/*
 * Models a fire particle whose life decays geometrically: each update multiplies life by lifeTime,
 * so with a lifeTime of 0.9 a life of 1 falls to 0.81 after two updates.
 */
package com.norvirio.Shipman;

import com.badlogic.gdx.math.Circle;

public class FireParticle {
	private float x, y, life, lifeTime;
	private Circle bounds;
	
	public FireParticle(float x, float y, float life, float lt, float radius){
		this.x = x;
		this.y = y;
		this.life = life;
		this.lifeTime = lt;
		// The circle is shifted left by half the radius.
		this.bounds = new Circle(x-radius/2.0f, y, radius);
	}
	
	public void update(){
		life *= lifeTime;
	}
	
	public Circle getBounds(){
		return bounds;
	}

	public float getX()
	{
		return x;
	}
	public float getY()
	{
		return y;
	}
	public void setLifeTime(float lifeTime)
	{
		this.lifeTime = lifeTime;
	}
	public float getLife() {
		return life;
	}

	public float getLifeTime(){
		return lifeTime;
	}
}
