/*
 * Models a bird flying in a circle: each update turns it by a fixed random rate, then moves it a
 * small random step along the new heading.
 */
package com.norvirio.Shipman;

public class Bird {
	private float x, y, rotation, size, rotationSpeed, speed;
	
	public Bird(float x, float y, float rotation, float size)
	{
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.size = size;
		// The turn rate is 0.3 to 0.5 degrees per update, and its sign is flipped with even odds.
		this.rotationSpeed = (float)Math.random()/5f + 0.3f;
		if(Math.random() < 0.5)
			this.rotationSpeed*=-1;
		this.speed = (float)Math.random()/3000f + 0.0006f;
	}

	public float getSize()
	{
		return size;
	}

	public float getRotation()
	{
		return rotation;
	}
	
	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public void update() 
	{
		this.rotation += rotationSpeed;
		x += Math.cos(Math.toRadians(rotation+90))*speed;
		y += Math.sin(Math.toRadians(rotation+90))*speed;
	}
}
