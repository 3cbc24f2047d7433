/*
 * Models a wheel that turns by rotationSpeed each update while friction shrinks that speed by 1%
 * per update.
 */
package com.norvirio.Shipman;

public class Wheel {
	public float rotation;            // Rotation in degrees
	public float rotationSpeed;
	public final float friction = 0.99f;
	
	public Wheel()
	{
		this.rotation = 0;
		this.rotationSpeed = 0;
	}

	public void update() {
		rotation += rotationSpeed;
		rotationSpeed *= friction;
	}
}
