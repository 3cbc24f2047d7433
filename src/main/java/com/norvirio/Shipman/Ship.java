/*
 * Steps the ship each update: rotation speed is applied and then decays by friction, the ship
 * moves along its heading, the hitbox follows it, animation frames advance, every cannon ball
 * moves, and speed drifts toward initSpeed. Every 15 updates it calls the game's resetRotation.
 */
package com.norvirio.Shipman;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;

public class Ship {
	public float x, y, rotation, rotationSpeed;   // Rotation in degrees
	public int tapCounter, animationCounter, counter, ammo, goldCoins, currentLevel;
	public float speed = 0.0025f;
	public final float initSpeed =  0.003f;
	public final float friction = 0.99f;
	public final int maxRotSpeed = 14;
	public Circle bounds, cannonBounds;
	public Array<CannonBall> cannonBalls;
	public SailorQuest game;
	public float targetX, targetY;
	
	public Ship(float x, float y, float rotation, SailorQuest game)
	{
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.rotationSpeed = 0;
		this.bounds = new Circle(x,y,0.035f);
		this.animationCounter = 0;
		this.cannonBalls = new Array<>();
		this.cannonBounds = new Circle(0,0,0.03f);
		this.game = game;
	}

	public void update() {
		rotation += rotationSpeed;
		rotationSpeed *= friction;
		double rotationRadian = Math.toRadians(rotation + 90.0);
		x+=Math.cos(rotationRadian)*speed;
		y+=Math.sin(rotationRadian)*speed;
		// The hitbox is re-centred 0.05 left of the ship with radius 0.08, not the 0.035 set in
		// the constructor.
		bounds.set(x-0.05f,y,0.08f);
		counter++;
		if(counter > 12)
		{
			animationCounter++;
			counter = 0;
		}
		tapCounter++;
		if(tapCounter > 14)
		{
			game.resetRotation();
			tapCounter = 0;
		}

		
		// Frames cycle from 0 to 7, one step every 13 updates.
		if(animationCounter > 7)
			animationCounter = 0;
		
		for(int i = 0; i < cannonBalls.size;i++)
		{
			CannonBall ball = cannonBalls.get(i);
			ball.update();
		}
		// Only the positive side is capped, at 14.
		rotationSpeed =  rotationSpeed > maxRotSpeed ? maxRotSpeed : rotationSpeed;
		// Below 0.003, speed grows 5% per update; above it, speed shrinks 1.5% per update.
		if(speed < initSpeed)
			speed*=1.05f;
		if(speed > initSpeed)
			speed*=0.985f;
	}

	public Circle getBoundingCircle() {
		return bounds;
	}
}
