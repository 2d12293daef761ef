/*
 * Holds one circular actor's position, stats and tick-driven script, all reading and writing
 * shared GameScreen state. The (int, byte) constructor gives a variant its radius and points, and
 * gives a movement its start position. On each tick, update runs that movement's script, fires
 * through fireBullet into GameScreen.enemyShots, and tests contact with GameScreen.player. The
 * (int, int) constructor instead sets the shot fields used by setMode, applyMode and
 * spawnProjectiles, which fill GameScreen.bullets. render draws through a given AnimatedSprite and
 * animates kind 10 specially.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy
{
    /**
     * Centre point. isOffScreen treats the screen as 0 to 176 by 0 to 208 and uses radius as the
     * half-size.
     */
    public int posX;
    public int posY;
    public byte radius;
    public byte speedX;
    public byte speedY;
    public short points;
    public byte damage;
    /**
     * collidesWithPlayer only deals damage while GameScreen.player's flashTimer is 0.
     */
    public byte flashTimer;
    public int scoreValue;
    public byte kind;
    /**
     * update does nothing in states 0 and 6, and contact is only tested in state 1. Movement
     * scripts set state 0 once the actor leaves the screen.
     */
    public byte state;
    public byte shotKind;
    public byte movement;
    /**
     * Script tick counter. Negative start values count down an entry slide before the script
     * proper starts at 0.
     */
    public short frame;
    public boolean flip;
    /**
     * In spawnProjectiles, 10 selects the spread volley, and 0, 1 and 2 select a shot lane 6
     * pixels above, at, or below posY.
     */
    public byte direction;
    /**
     * Shot level from 0 to 2, raised by setMode.
     */
    public byte phase;
    public byte fireInterval;
    public byte fireTimer;
    public byte shotDamage;
    public byte shotSpeed;
    public byte initialAmmo;
    public byte ammo;
    public byte spin;
    public byte deathDelay = 20;

    /**
     * Sets the shot fields in their level-0 form, with one straight lane and shot kind 10. Stores
     * 20 * 3 = 60 in GameScreen.maxPlayerPoints and sets GameScreen.bombCount to 3 as side
     * effects.
     */
    public Enemy(int startX, int startY)
    {
        posX = startX;
        posY = startY;
        kind = 100;
        radius = 11;
        speedX = 5;
        points = 20;
        GameScreen.maxPlayerPoints = (byte)(points * 3);
        state = 5;
        shotKind = 10;
        damage = 5;
        shotDamage = 10;
        spin = 0;
        deathDelay = 20;
        flashTimer = 40;
        GameScreen.bombCount = 3;
        shotSpeed = 12;
        fireTimer = 0;
        fireInterval = 4;
        phase = 0;
        direction = 1;
        flip = true;
    }

    /**
     * The variant sets size, points and sometimes boss mode, and the movement sets the start
     * position and which script update runs. Every variant gets two shots of ammo, which only
     * movements 1 to 5 use up.
     */
    public Enemy(int movement, byte variant)
    {
        frame = 0;
        this.movement = (byte)movement;
        this.kind = variant;
        state = 1;
        speedX = 3;
        initialAmmo = 2;
        damage = 5;
        shotKind = 0;
        shotDamage = 3;
        shotSpeed = 6;
        spin = 0;

        // Variants 9, 10, 12 and 13 switch GameScreen.bossMode on. Unlisted variants keep radius and
        // points at 0.
        switch(variant)
        {
            default:
                break;

            case 0:
                radius = 5;
                points = 8;
                break;

            case 1:
                radius = 7;
                points = 8;
                break;

            case 2:
                radius = 7;
                points = 10;
                break;

            case 3:
                radius = 11;
                points = 18;
                break;

            case 4:
                radius = 10;
                points = 20;
                break;

            case 5:
                radius = 12;
                points = 20;
                break;

            case 6:
                radius = 14;
                points = 30;
                break;

            case 7:
                radius = 14;
                points = 30;
                break;

            case 8:
                radius = 13;
                points = 50;
                speedX = 3;
                break;

            case 9:
                speedX = 4;
                GameScreen.bossMode = true;
                radius = 21;
                points = 1000;
                break;

            case 10:
                GameScreen.bossMode = true;
                radius = 14;
                points = 500;
                state = 2;
                break;

            case 11:
                radius = 8;
                points = 1;
                break;

            case 12:
                GameScreen.bossMode = true;
                radius = 13;
                points = 3600;
                break;

            case 13:
                GameScreen.bossMode = true;
                shotKind = 1;
                radius = 30;
                points = 2400;
                break;
        }

        // Scales with points, so variant 12 is worth 3600 * 10 = 36000.
        scoreValue = points * 10;
        ammo = initialAmmo;

        // Positions of 176 + radius put the actor just past the right edge that isOffScreen tests.
        // Movement 6 starts fully above the screen and movement 7 fully below it.
        switch(movement)
        {
            default:
                break;

            case 1:
                posX = 176 + radius;
                posY = 40;
                break;

            case 2:
                posX = 176 + radius;
                posY = 100;
                break;

            case 3:
                posX = 176 + radius;
                posY = 160;
                break;

            case 4:
                posX = 176 + radius;
                posY = 20;
                break;

            case 5:
                posX = 176 + radius;
                posY = 180;
                break;

            case 6:
                posX = 44;
                posY = -radius;
                break;

            case 7:
                posX = 44;
                posY = 208 + radius;
                break;

            case 8:
                posX = 176 + radius;
                posY = GameScreen.randomBetween(50, 150);
                break;

            case 9:
                posX = 176 + radius;
                posY = 100;
                break;

            case 10:
                // Slides left 3 pixels for each of the 45 negative ticks, ending at x = 257 - 135
                // = 122.
                frame = -45;
                posX = 257;
                posY = -100;
                break;

            case 11:
                posX = GameScreen.randomBetween(50, 170);
                posY = 0;
                // Aims once at spawn time, so the shot-like actor flies straight and does not
                // track later movement.
                aimAtPlayer(6);
                break;

            case 12:
                // Twenty ticks at 4 pixels bring x from 211 to 131. Movement 13 likewise goes from
                // 214 to 134.
                frame= -20;
                posX = 211;
                posY = 80;
                break;

            case 13:
                frame= -20;
                posX = 214;
                posY = 119;
                break;
        }
    }

    // Sets the velocity so the enemy heads straight towards the player's current position.
    private void aimAtPlayer(int speed)
    {
        // Both offsets are scaled by 100 so the integer division keeps some precision. If dx =
        // 300, dy = 400 and dist comes out as 500, then speedX = 6 * 300 / 500 = 3 and speedY =
        // 2400 / 500 = 4, truncated.
        int dx = (GameScreen.player.posX - posX) * 100;
        int dy = (GameScreen.player.posY - posY) * 100;
        int dist = GameScreen.sqrt(dx * dx + dy * dy);
        speedX = (byte)(speed * dx / dist);
        speedY = (byte)(speed * dy / dist);
    }

    public final void render(Graphics graphics, AnimatedSprite sprite)
    {
        // Kind 10 is animated by its script rather than by frameCounter. In states other than 1
        // and 3 it draws nothing, for example while posY is parked at -100 in state 2.
        switch(kind)
        {
            default:
                sprite.draw(graphics, posX, posY);
                break;

            case 10:
                if(state == 3)
                {
                    // In state 3 only the listed ticks draw, flashing frames 0 and 1 as the actor
                    // appears or leaves each attack pattern. All other state-3 ticks draw nothing.
                    switch(frame)
                    {
                        default:
                            break;

                        case 200:
                        case 281:
                        case 300:
                        case 379:
                        case 400:
                        case 461:
                            sprite.drawFrame(0, graphics, posX, posY);
                            break;

                        case 201:
                        case 280:
                        case 301:
                        case 378:
                        case 401:
                        case 460:
                            sprite.drawFrame(1, graphics, posX, posY);
                            break;
                    }
                } else
                if(state == 1)
                    sprite.drawFrame(frame / 100, graphics, posX, posY);
                break;
        }
    }

    public final void update()
    {
        if(state == 6 || state == 0)
            return;
        
        switch(movement)
        {
            default:
                break;

            // Frame cycles 0 to 9, moving down for five ticks and up for five while drifting left.
            // Frame is 0 after every reset, so the check below fires every 10 ticks until ammo
            // runs out.
            case 1:
            case 2:
            case 3:
                frame++;
                if(frame >= 10)
                    frame = 0;
                posX -= speedX;
                if(frame < 5)
                    posY += speedX;
                else
                    posY -= speedX;
                if(frame % 20 == 0 && ammo > 0)
                {
                    fireBullet(-1);
                    ammo--;
                }
                // These movements only go left, so only the left edge is tested.
                if(posX < -radius)
                    state = 0;
                break;

            // Movement 4 goes diagonally down-left and movement 5 up-left. Each tick a shot at
            // angle 180 is fired when nextRandom() % 20 is 0 and ammo remains.
            case 4:
            case 5:
                frame++;
                posX -= speedX;
                if(movement == 4)
                    posY += speedX;
                else
                    posY -= speedX;
                if(GameScreen.nextRandom() % 20 == 0 && ammo > 0)
                {
                    fireBullet(180);
                    ammo--;
                }
                if(isOffScreen())
                    state = 0;
                break;

            // Enters from the top (6) or the bottom (7) and crosses the screen at x 44.
            case 6:
            case 7:
                if(movement == 6)
                    posY += speedX;
                else
                    posY -= speedX;
                if(isOffScreen())
                    state = 0;
                break;

            case 8:
                // Drifts left and follows the player's height at 2 pixels per tick, with an
                // 8-pixel dead zone to stop jitter.
                posX -= speedX;
                if(posY - 8 > GameScreen.player.posY)
                    posY -= 2;
                else
                if(posY + 8 < GameScreen.player.posY)
                    posY += 2;
                if(isOffScreen())
                    state = 0;
                break;

            case 9:
                // Enters for 12 ticks, then fires two sweeps: ticks 16 to 28 give angles 90 to
                // 270, and ticks 29 to 40 give 255 back to 90 in 15-degree steps. The moves and
                // shots that follow loop forever, because tick 175 jumps back to 14.
                if(frame < 12)
                    posX -= speedX;
                else
                if(frame >= 16 && frame < 29)
                    fireBullet((frame - 16) * 15 + 90);
                else
                if(frame >= 29 && frame < 41)
                    fireBullet(270 - (frame - 28) * 15);
                else
                if(frame >= 70 && frame < 80)
                {
                    posX -= speedX >> 1;
                    posY -= speedX;
                } else
                if(frame >= 110 && frame < 130)
                    posY += speedX;
                else
                if(frame >= 160 && frame < 170)
                {
                    posX += speedX >> 1;
                    posY -= speedX;
                } else
                if(frame == 175)
                    frame = 14;
                else
                if(frame > 70 && frame < 160 && frame % 8 == 0)
                    fireBullet(-1);
                frame++;
                break;

            case 10:
                if(frame < 0)
                {
                    posX -= 3;
                    frame++;
                } else
                if(frame >= 0 && frame < 40)
                {
                    frame++;
                    if(frame % 7 == 0)
                        GameScreen.addEnemy(11, (byte)11);
                } else
                if(frame == 40)
                {
                    // Picks an attack pattern as 200, 300 or 400 and one of three rows, then shows
                    // the entry flash in state 3.
                    frame = (short)(GameScreen.randomBetween(2, 4) * 100);
                    switch(GameScreen.nextRandom() % 3)
                    {
                        case 0:
                            posY = 58;
                            break;

                        case 1:
                            posY = 86;
                            break;

                        case 2:
                            posY = 114;
                            break;
                    }
                    state = 3;
                } else
                {
                    frame++;
                    // The hundreds digit of the frame selects the attack pattern.
                    switch(frame / 100)
                    {
                        default:
                            break;

                        case 2:
                            // Pattern 2 fires a ring on ticks 210 to 270, seven rings in all, then
                            // leaves. Like the other patterns, it ends by parking at y -100 in
                            // state 2 with frame 0, which restarts minion spawning before the next
                            // pick.
                            if(frame == 202)
                                state = 1;
                            else
                            if(frame > 202 && frame < 280)
                            {
                                if(frame % 10 == 0)
                                    fireRing();
                            } else
                            if(frame == 280)
                                state = 3;
                            else
                            if(frame == 282)
                            {
                                state = 2;
                                posY = -100;
                                frame = 0;
                            }
                            break;

                        case 3:
                            // Pattern 3 advances 30 pixels, then fires a fan from angle 0 to 354
                            // in 6-degree steps, one shot per tick, and backs off again.
                            if(frame == 302)
                                state = 1;
                            else
                            if(frame >= 303 && frame < 313)
                                posX -= 3;
                            else
                            if(frame >= 313 && frame < 373)
                                fireBullet((frame - 313) * 6);
                            else
                            if(frame == 378)
                                state = 3;
                            else
                            if(frame >= 385 && frame < 395)
                                posX += 3;
                            else
                            if(frame == 395)
                            {
                                state = 2;
                                posY = -100;
                                frame = 0;
                            }
                            break;

                        case 4:
                            // Pattern 4 fires a shot at angle -1 every 8 ticks from 408 to 456.
                            if(frame == 402)
                                state = 1;
                            else
                            if(frame > 402 && frame < 460)
                            {
                                if(frame % 8 == 0)
                                    fireBullet(-1);
                            } else
                            if(frame == 460)
                                state = 3;
                            else
                            if(frame == 462)
                            {
                                state = 2;
                                posY = -100;
                                frame = 0;
                            }
                            break;
                    }
                }
                break;

            case 11:
                posX += speedX;
                posY += speedY;
                if(isOffScreen())
                    state = 0;
                break;

            case 12:
                if(frame < 0)
                    posX -= 4;
                else
                if(frame >= 20 && frame < 30)
                    posY -= 4;
                else
                if(frame >= 35 && frame < 60)
                    posX -= 4;
                else
                if(frame >= 62 && frame < 87)
                    posY += 2;
                else
                if(frame >= 88 && frame < 121)
                {
                    // Tick 88, 100 and 112 fire rings. The listed no-op ticks pause movement
                    // around each ring, and all other ticks in the range move up-right.
                    switch(frame)
                    {
                        default:
                            posX += 4;
                            posY -= 2;
                            break;

                        case 88:
                        case 100:
                        case 112:
                            fireRing();
                            break;

                        case 89:
                        case 99:
                        case 101:
                        case 111:
                        case 113:
                            break;
                    }
                } else
                if(frame >= 130 && frame < 150)
                    posY += 4;
                else
                if(frame >= 155 && frame < 180)
                {
                    posX -= 4;
                    if(frame % 2 == 0)
                        fireBullet((frame - 155) * 15);
                } else
                if(frame >= 180 && frame < 205)
                {
                    posX += 4;
                    if(frame % 2 == 0)
                        fireBullet((frame - 155) * 15);
                } else
                if(frame >= 225 && frame < 245)
                    posY -= 4;
                else
                if(frame >= 250 && frame < 283)
                {
                    posX -= 3;
                    if(frame == 265)
                        fireRing();
                } else
                if(frame >= 285 && frame < 295)
                    posY += 4;
                else
                if(frame >= 300 && frame < 333)
                    posX += 3;
                else
                if(frame == 340)
                    frame = 0;
                frame++;
                break;

            case 13:
                // Unlike movement 12, each branch here increments frame itself, and ticks 0 to 4
                // and the gaps between ranges fall through to the final else.
                if(frame < 0)
                {
                    posX -= 4;
                    frame++;
                } else
                if(frame >= 5 && frame < 20)
                {
                    if(frame == 15)
                        fireBullet(-1);
                    frame++;
                } else
                if(frame >= 20 && frame < 30)
                {
                    posY -= 4;
                    frame++;
                } else
                if(frame >= 20 && frame < 70)
                {
                    if(frame % 15 == 0)
                        fireBullet(-1);
                    frame++;
                } else
                if(frame >= 130 && frame < 150)
                {
                    posY += 4;
                    frame++;
                } else
                if(frame == 230)
                {
                    fireBullet(-1);
                    frame++;
                } else
                if(frame >= 250 && frame < 283)
                {
                    posX -= 3;
                    if(frame == 250)
                        fireBullet(-1);
                    frame++;
                } else
                if(frame >= 285 && frame < 295)
                {
                    posY -= 4;
                    frame++;
                } else
                if(frame >= 300 && frame < 333)
                {
                    posX += 3;
                    if(frame == 305)
                        fireRing();
                    frame++;
                } else
                {
                    if(frame == 340)
                        frame = 0;
                    frame++;
                }
                break;
        }
        // Contact also hurts the enemy, using the player's damage value, but only while
        // GameScreen.bombTimer is 0.
        if(collidesWithPlayer() && GameScreen.bombTimer == 0)
            GameScreen.damageEnemy(this, GameScreen.player.damage);
    }

    // Fires eight bullets spaced 45 degrees apart.
    private void fireRing()
    {
        fireBullet(0);
        fireBullet(45);
        fireBullet(90);
        fireBullet(135);
        fireBullet(180);
        fireBullet(225);
        fireBullet(270);
        fireBullet(315);
    }

    /**
     * Besides the hit test, damages the target by this actor's damage when the target's flashTimer
     * is 0. It still returns true while the target flashes, so the caller's contact damage
     * applies.
     */
    private boolean collidesWithPlayer()
    {
        if(state != 1)
            return false;
        if(GameScreen.player.state == 0 || GameScreen.player.state == 6)
            return false;
        int dx = Math.abs(posX - GameScreen.player.posX);
        int dy = Math.abs(posY - GameScreen.player.posY);
        int reach = radius + GameScreen.player.radius;
        // The square bounds test rejects far targets before the squared distance is checked. With
        // reach 16, dx 10 and dy 13 pass the box but 100 + 169 = 269 exceeds 256, so there is no
        // hit.
        if(dx < reach && dy < reach && dx * dx + dy * dy <= reach * reach)
        {
            if(GameScreen.player.flashTimer == 0)
                GameScreen.damagePlayer(damage);
            return true;
        } else
        {
            return false;
        }
    }

    public final void setMode(boolean on)
    {
        // Picking the mode already held raises the level up to 2, while switching mode sets level
        // 1 of the new mode. For example, at level 1 with direction 10, setMode(true) goes to
        // level 2 and setMode(false) goes to straight level 1.
        switch(phase)
        {
            case 0:
                applyMode(1, on);
                break;

            case 1:
                if(on != (direction == 10))
                    applyMode(1, on);
                else
                    applyMode(2, on);
                break;

            case 2:
                applyMode(2, on);
                break;
        }
    }

    /**
     * Only called with levels 1 and 2, so the level-0 shot values come from the constructor alone.
     * Spread mode keeps interval 4 with damage 9 or 8. Straight mode uses shot kinds 11 or 12,
     * damage 13 or 15, and intervals 3 or 2.
     */
    private void applyMode(int newPhase, boolean on)
    {
        phase = (byte)newPhase;
        if(on)
        {
            shotKind = 10;
            fireInterval = 4;
            direction = 10;
            switch(newPhase)
            {
                case 1:
                    shotDamage = 9;
                    break;

                case 2:
                    shotDamage = 8;
                    break;
            }
        } else
        {
            direction = 1;
            switch(newPhase)
            {
                case 1:
                    shotKind = 11;
                    shotDamage = 13;
                    fireInterval = 3;
                    break;

                case 2:
                    shotKind = 12;
                    shotDamage = 15;
                    fireInterval = 2;
                    break;
            }
        }
    }

    /**
     * Uses only free GameScreen.bullets slots. If the array is full, nothing is fired and direction does
     * not advance.
     */
    public final void spawnProjectiles()
    {
        if(direction == 10)
        {
            // The loop returns once shotIndex exceeds maxShots, so level 1 fires three missiles at
            // 0, 30 and 330, and level 2 fires five, adding 60 and 300.
            byte maxShots = (byte)(phase * 2);
            byte shotIndex = 0;
            for(int i = 0; i < GameScreen.bullets.length; i++)
            {
                if(GameScreen.bullets[i] != null)
                    continue;
                switch(shotIndex)
                {
                    case 0:
                        GameScreen.bullets[i] = new Missile(posX + 20, posY, shotKind, shotDamage, 0, shotSpeed);
                        break;

                    case 1:
                        GameScreen.bullets[i] = new Missile(posX + 20, posY, shotKind, shotDamage, 30, shotSpeed);
                        break;

                    case 2:
                        GameScreen.bullets[i] = new Missile(posX + 20, posY, shotKind, shotDamage, 330, shotSpeed);
                        break;

                    case 3:
                        GameScreen.bullets[i] = new Missile(posX + 20, posY, shotKind, shotDamage, 60, shotSpeed);
                        break;

                    case 4:
                        GameScreen.bullets[i] = new Missile(posX + 20, posY, shotKind, shotDamage, 300, shotSpeed);
                        break;
                }
                GameScreen.bulletCount++;
                shotIndex++;
                if(shotIndex > maxShots)
                    return;
            }

            return;
        }
        // Straight mode fills one free slot per call, then picks the next lane. Level 0 stays in
        // the centre, level 1 cycles 0, 1, 2, 0, and level 2 bounces 0, 1, 2, 1, 0 using flip to
        // remember the direction of travel.
        for(int i = 0; i < GameScreen.bullets.length; i++)
        {
            if(GameScreen.bullets[i] != null)
                continue;
            switch(direction)
            {
                case 0:
                    GameScreen.bullets[i] = new Missile(posX + 20, posY - 6, shotKind, shotDamage, 0, shotSpeed);
                    break;

                case 1:
                    GameScreen.bullets[i] = new Missile(posX + 20, posY, shotKind, shotDamage, 0, shotSpeed);
                    break;

                case 2:
                    GameScreen.bullets[i] = new Missile(posX + 20, posY + 6, shotKind, shotDamage, 0, shotSpeed);
                    break;
            }
            GameScreen.bulletCount++;
            switch(phase)
            {
                case 0:
                    direction = 1;
                    break;

                case 1:
                    direction++;
                    if(direction > 2)
                        direction = 0;
                    break;

                case 2:
                    if(flip)
                    {
                        direction++;
                        if(direction == 2)
                            flip = false;
                    } else
                    {
                        direction--;
                        if(direction == 0)
                            flip = true;
                    }
                    break;
            }
            return;
        }
    }

    /**
     * Takes the first free GameScreen.enemyShots slot. The shot is dropped when none is free.
     */
    private void fireBullet(int angle)
    {
        for(int i = 0; i < GameScreen.enemyShots.length; i++)
        {
            if(GameScreen.enemyShots[i] == null)
            {
                int x = posX;
                int y = posY;
                // Shifts the spawn point to each boss kind's muzzle; kind 9, for example, fires
                // from 17 pixels left of and 15 above its centre.
                switch(kind)
                {
                    case 9:
                        x -= 17;
                        y -= 15;
                        break;

                    case 10:
                        y -= 4;
                        break;

                    case 12:
                        x -= 9;
                        y -= 4;
                        break;
                }
                GameScreen.enemyShots[i] = new Missile(x, y, shotKind, shotDamage, angle, shotSpeed);
                GameScreen.enemyShotCount++;
                return;
            }
        }
    }

    /**
     * True only when the whole circle is past an edge, so an actor counts as on screen while any
     * part of it overlaps.
     */
    private boolean isOffScreen()
    {
        if(posX + radius < 0)
            return true;
        if(posX - radius > 176)
            return true;
        if(posY + radius < 0)
            return true;
        return posY - radius > 208;
    }
}
