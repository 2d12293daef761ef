/*
 * Models a pickup that drifts across a 176 by 208 play area and grants an effect when the player
 * touches it. The constructor sets radius, power and a diagonal velocity for each type. Each
 * update moves it, bounces it off the edges while bounces remain, then removes it on player
 * contact or once it is fully off screen. Contact effects write straight into shared GameScreen
 * state: points, mode, score, speed and bomb count.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet
{
    public int x, y;
    public byte radius, dx, dy;
    public byte type; 
    public byte alive;
    public int power = 0;
    public int tick = 0;
    public byte bouncesLeft = 0; // Counter for bouncing
    /**
     * Copied into bouncesLeft at the end of the constructor, so type 4, which sets it to 0 first,
     * never bounces.
     */
    public byte maxBounces = 6;  // Maximum times it can bounce

    public Bullet(int _x, int _y, int _type, int _power)
    {
    	x = _x;
    	y = _y;
    	alive = 1;
    	type = (byte)_type;
    	switch(_type)
    	{
    	case 0:
    		radius = 8;
    		power = 10;
	    	// Heads toward the farther side: a spawn at x 100, past the midpoint 88, gets dx -3,
	    	// while one at x 40 gets 3; the sign of dy is random, so the path is diagonal.
	    	dx = (byte)(_x > 88 ? -3 : 3);
	    	dy = (byte)(GameScreen.nextRandom() % 2 == 0 ? -3 : 3);
    		break;
    	case 1:
    		radius = 6;
    		power = 5;
	    	dx = (byte)(_x > 88 ? -3 : 3);
	    	dy = (byte)(GameScreen.nextRandom() % 2 == 0 ? -3 : 3);
    		break;
    	case 2:
    		radius = 8;
	    	dx = (byte)(_x > 88 ? -3 : 3);
	    	dy = (byte)(GameScreen.nextRandom() % 2 == 0 ? -3 : 3);
    		break;
    	case 3:
    		radius = 8;
	    	dx = (byte)(_x > 88 ? -3 : 3);
	    	dy = (byte)(GameScreen.nextRandom() % 2 == 0 ? -3 : 3);
    		break;
    	case 4:
    		radius = 4;
    		// Only type 4 takes the caller's power; types 2 and 3 keep the default 0.
    		power = _power;
	    	dx = -2;//固定向9点钟方向飘走
	    	dy = 0;
	    	maxBounces = 0;
    		break;
        case 5:
    		radius = 6;
    		power = 1;
	    	dx = (byte)(_x > 88 ? -3 : 3);
	    	dy = (byte)(GameScreen.nextRandom() % 2 == 0 ? -3 : 3);
    		break;
        case 6:
    		radius = 8;
    		power = 1;
	    	dx = (byte)(_x > 88 ? -3 : 3);
	    	dy = (byte)(GameScreen.nextRandom() % 2 == 0 ? -3 : 3);
    		break;
    	}

    	bouncesLeft = maxBounces;
    }

    public final void draw(Graphics g, AnimatedSprite animSprite)
    {
    	if(type == 4)
    	{// animated, cycles through three frames
    		animSprite.drawFrame(tick % 3, g, x, y);
    	}
    	else
    	{
    		animSprite.draw(g, x, y);
    	}
    }

    public final void update()
    {
        x += dx;
        y += dy;

        tick++;

        // Every 20 ticks a type 2 becomes 3 and back again, so the effect granted depends on when
        // it is caught.
        if(tick % 20 == 0)
        {// types 2 and 3 swap every 20 ticks
        	if(type == 2)
	        {
        		type = 3;
	        }
	        else if(type == 3)
	        {
	        	type = 2;
	        }
        }

		// A reflection needs the velocity still pointing at the edge, so a bullet that overlaps
		// the edge after turning is not flipped twice. With the default of 6, the seventh edge it
		// reaches is passed through, and isOutside then removes it.
		if (bouncesLeft > 0) {
			if (x - radius <= 0 && dx < 0) {
				dx = (byte) Math.abs(dx);
				bouncesLeft--;
			}
			if (x + radius >= 176 && dx > 0) {
				dx = (byte) -Math.abs(dx);
				bouncesLeft--;
			}
			// Top and bottom use fixed margins instead of the radius, so the bullet turns at y 30
			// and y 188.
			if (y - 30 <= 0 && dy < 0) {
				dy = (byte) Math.abs(dy);
				bouncesLeft--;
			}
			if (y + 20 >= 208 && dy > 0) {
				dy = (byte) -Math.abs(dy);
				bouncesLeft--;
			}
		}

        if (hitPlayer() || isOutside())
            alive = 0;
    }

    // Applies the item's effect when it touches the player
    private boolean hitPlayer()
    {
        if (GameScreen.player.state == 0 || GameScreen.player.state == 6)
            return false;

        int deltaX = Math.abs(x - GameScreen.player.posX);
        int deltaY = Math.abs(y - GameScreen.player.posY);
        int sumRadius = radius + GameScreen.player.radius;

        // Box test first, then the exact circle test: with a summed radius of 18, offsets 12 and
        // 12 give 288, which is within 324 and hits, while 13 and 13 give 338 and miss.
        if (deltaX < sumRadius && deltaY < sumRadius)
        {
            if (deltaX * deltaX + deltaY * deltaY <= sumRadius * sumRadius)
            {
            	alive = 0;

                switch(type)
		        {
            	case 0:
            	case 1:
                	GameScreen.player.points += power;
                    if (GameScreen.player.points > 20)
                    {
                        GameScreen.player.points = 20;
                    }
                	GameScreen.hudPower = (byte)GameScreen.player.points;
	            	break;
	        	case 2:
	        		GameScreen.player.setMode(true);
	        		break;
      	    	case 3:
	        		GameScreen.player.setMode(false);
	        		break;
		    	case 4:
	        		GameScreen.score += 1000;
	        		break;
		    	case 5:
	        		GameScreen.player.speedX += power;
                                
                                if (GameScreen.player.speedX > 7)
                                     GameScreen.player.speedX = 7;
	        		break;
		    	case 6:
                                // Type 6 adds 1, so the count stops at 100.
                                if (GameScreen.bombCount < 100)
	        		    GameScreen.bombCount += power;
	        		break;
		        }

		        return true;
            }
        }
       
        return false;
    }
     
    private boolean isOutside()
    {
        if (x + radius < 0)
            return true;
        if (x - radius > 176)
            return true;

        if (y + radius < 0)
            return true;
        if (y - radius > 208)
            return true;
        
        return false;
    }
    
}
