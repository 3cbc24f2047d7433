/*
 * Moves a cannon ball in a straight line: each update advances it by speed along its fixed
 * rotation in degrees, with 90 added so that a rotation of zero points along +y.
 */
package com.norvirio.Shipman;

public class CannonBall {
	private float x, y, rotation;
	public double  speed = 0.01f;
	public CannonBall(float x, float y, float rot)
	{
		this.x = x;
		this.y = y;
		this.rotation = rot;
	}
	
	public void update() 
	{
		double rotationRadian = Math.toRadians(rotation + 90.0);
		x+=Math.cos(rotationRadian)*speed;
		y+=Math.sin(rotationRadian)*speed;
	}

	public void setSpeed(double speed){
		this.speed = speed;
	}
	
	public float getX()
	{
		return x;
	}
	public float getY()
	{
		return y;
	}
}
