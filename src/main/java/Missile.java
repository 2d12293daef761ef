/*
 * A projectile that can strike either enemies or the player, tracked in hundredths of a pixel so
 * that angled velocities keep their fraction. The constructor sets velocity from an angle in
 * degrees through the GameData tables, or aims at the player's current position when the angle is
 * -1. Each move steps the position, checks one side for a hit as chosen by the caller, then marks
 * the missile dead once it is off screen. Hits pass damage to GameScreen helpers, and draw adds a
 * two-piece trail for kind 10.
 */
import javax.microedition.lcdui.Graphics;

public final class Missile
{
    public int x /* pixels * 100 */, 
               y /* pixels * 100 */;
    /**
     * Hundredths of a pixel added to x and y on each move.
     */
    public short velX, velY;
    public byte radius, damage;
    public byte alive;
    public byte kind;
    public short angle;
    
    public Missile(int _x, int _y, byte _kind, byte _damage, int _angle, int _speed)
    {
        x = _x * 100;
        y = _y * 100;
        
        alive = 1;

        // set velocity variables, in pixels * 100
        angle = (short)_angle;
        setVelocityByAngle(_angle, _speed);

        damage = _damage;
        kind   = _kind;        
        
        // Kinds not listed keep radius 0, so their hit tests rely on the target's radius alone.
        switch (_kind) // Set the missiles radius, based on the kind
        {
            case 0:
                radius = 3;
                break;
                
            case 1:
                radius = 11;
                break;
                
            case 10:
                radius = 5;
                break;
                
            case 11:
            case 12:
                radius = 4;
                break;
        }
    }
    
    private void setVelocityByAngle(int _angle, int _speed)
    {
        if (_angle == -1)          
        {
            // Scaled by 100 so the speed is in the same hundredths units as the deltas.
            aimAtPlayer(_speed * 100);
        }
        else
        {
            // calc velx and vely based on the input angle and speed
            velX = (short)((_speed * GameData.cos(_angle)) / 100);
            // Both components divide by 100 because the tables are scaled by 10000: speed 3 at
            // angle 30 gives velX 3×8660/100 = 259 and velY 150, about 3 pixels per move, with
            // positive angles moving down the screen.
            velY = (short)((_speed * GameData.sin(_angle)) / 100);
        }
    }
    
    private void aimAtPlayer(int _moveSpeed)
    {
        int deltaX = (GameScreen.player.posX * 100) - x;
        int deltaY = (GameScreen.player.posY * 100) - y;
        int distance;

        distance = GameScreen.sqrt(deltaX * deltaX + deltaY * deltaY);

        // Guards the division below; a missile fired from the player's exact spot goes straight
        // left.
        if (distance == 0)
        {
            velX = (short)(-_moveSpeed);
            velY = 0;
        }
        else
        {   
            // Deltas and distance share units, so each component is speed times direction: deltas
            // 3000 and 4000 with a distance of 5000 and a speed of 200 give velX 120 and velY 160.
            velX = (short)((_moveSpeed * deltaX) / distance);
            velY = (short)((_moveSpeed * deltaY) / distance);
        }          
    }
    
    public final void move(boolean hitEnemy)
    {
        x += velX;
        y += velY;
    
        // Only one side is tested each move, and each hit method clears alive itself, so its
        // result is not needed here.
        if (hitEnemy)
            hitEnemy();
        else
            hitPlayer();
       
        if (isOutside())
            alive = 0;
    }
    
    private boolean isOutside()
    {
        // The right edge tests the centre alone, while the other edges allow for the radius.
        if (x/100 + radius < 0)
            return true;
        if (x/100 > 176)
            return true;

        if (y/100 + radius < 0)
            return true;
        if (y/100 - radius > 208)
            return true;
        
        return false;
    }

    public final void draw(Graphics g, AnimatedSprite animSprite)
    {
        int missileX = x / 100;
        int missileY = y / 100;

        animSprite.draw(g, missileX, missileY);

        if (kind == 10)
        {
            int firstX, firstY;
            int secondX, secondY;
            
            firstX = firstY = secondX = secondY = 0;
            
            // Trail tiles sit behind the head along the firing direction, the second further back:
            // at angle 0 they are 10 and 16 pixels to the left.
            switch (angle)
            {
                case 330:
                    firstX  = missileX - 8;
                    firstY  = missileY + 5;
                    secondX = missileX - 8 - 4;
                    secondY = missileY + 5 + 3;
                    break;
                    
                case 300:
                    firstX  = missileX - 4;
                    firstY  = missileY + 8;
                    secondX = missileX - 4 - 3;
                    secondY = missileY + 8 + 6;
                    break;
                    
                case 0:
                    firstX  = missileX - 10;
                    firstY  = missileY;
                    secondX = missileX - 10 - 6;
                    secondY = missileY;
                    break;
                    
                case 60:   
                    firstX  = missileX - 4;
                    firstY  = missileY - 8;
                    secondX = missileX - 4 - 3;
                    secondY = missileY - 8 - 6;
                    break;
                    
                case 30:
                    firstX  = missileX - 8;
                    firstY  = missileY - 5;
                    secondX = missileX - 8 - 4;
                    secondY = missileY - 5 - 3;
                    break;
            }
            
            animSprite.drawTiled(g, firstX,  firstY,  1);  
            animSprite.drawTiled(g, secondX, secondY, 2);
        }          
    }
    
    private boolean hitPlayer() // if player is hit, return true 
    {
        if (GameScreen.player.state == 0 || GameScreen.player.state == 6)
            return false;

        int deltaX = Math.abs((x / 100) - GameScreen.player.posX); // Already set up to work with pixels
        int deltaY = Math.abs((y / 100) - GameScreen.player.posY);
        int sumRadius = radius + GameScreen.player.radius;

        if (deltaX < sumRadius && deltaY < sumRadius)
        {
            if (deltaX * deltaX + deltaY * deltaY <= sumRadius * sumRadius)
            {
                alive = 0;

                // While flashTimer is nonzero the missile is still spent but deals no damage.
                if (GameScreen.player.flashTimer == 0) // Trigger damage
                {
                    GameScreen.damagePlayer(damage);
                }

                return true;
            }
        }
       
        return false;
    }
    
    private boolean hitEnemy() // if enemy is hit, return true 
    {
        byte enemiesProcessed = 0;

        // The loop ends once as many non-null slots as enemyCount have been visited, so later
        // slots are skipped if enemyCount is smaller than the number of non-null slots.
        for (int i = 0; i < GameScreen.enemies.length; i++)
        {
            if (GameScreen.enemies[i] != null)
            {
                // Only enemies in state 1 can be struck, and the first hit ends the search, so one
                // missile damages at most one enemy.
                if (GameScreen.enemies[i].state == 1)
                {
                    int deltaX = Math.abs((x / 100) - GameScreen.enemies[i].posX); // Already set up to work with pixels
                    int deltaY = Math.abs((y / 100) - GameScreen.enemies[i].posY);
                    int sumRadius = radius + GameScreen.enemies[i].radius;

                    if (deltaX < sumRadius && deltaY < sumRadius)
                    {
                        if (deltaX * deltaX + deltaY * deltaY <= sumRadius * sumRadius)
                        {
                            alive = 0;

                           GameScreen.damageEnemy(GameScreen.enemies[i], this.damage);

                            return true;
                        }
                    }
                }

                enemiesProcessed++; // Keep track, we dont want to continue looping if possible
            }

            if (enemiesProcessed >= GameScreen.enemyCount)
                break;
        }
       
        return false;
    }   
}
