/*
 * Models one combatant in a side-view duel: its stats are loaded from tacticText under its unit
 * name, it owns an Animation sprite, and it tracks a world position, hp and mp, and a hurt box and
 * an attack box. Commands come in as bits in the commands KeyState, written either by handleInput
 * from keys or by the computer planners reached through fight. The start, walk and dash methods
 * switch animations only when state, a rank from 0 to 5, is low enough, so stronger moves cannot
 * be cut off by weaker ones. update moves the fighter according to the playing animation id, then
 * places the sprite relative to the camera and recomputes both boxes. init must run before any
 * other call, since it creates flags, commands and sprite.
 */
import javax.microedition.lcdui.Graphics;

public class Fighter
{
    /**
     * The id it is playing (currentId) chooses which movement rule in update applies and which
     * start methods will restart it.
     */
    public Animation sprite;
    /**
     * Bit 0 marks the right-side fighter and bit 1 marks a key-driven one; init sets both and
     * nothing else here changes them.
     */
    private KeyState flags;
    /**
     * World coordinates. The sprite is drawn at these minus Battle.cameraX and Battle.cameraY.
     */
    public int posX;
    public int posY;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    /**
     * Rebuilt on each update from entries 4 to 7 of the current frame's box row; the opponent's
     * planners test their reach windows against it.
     */
    public int hurtX;
    public int hurtY;
    public int hurtW;
    public int hurtH;
    /**
     * Rebuilt on each update from entries 0 to 3 of the current frame's box row.
     */
    public int atkX;
    public int atkY;
    public int atkW;
    public int atkH;
    /**
     * Index into unitNames. Type 4 gets its own branch in trySummon and a heal in startSummon.
     */
    public int type;
    /**
     * Each name prefixes the tacticText keys, as in "archer.life", and the animation file path, as
     * in "/archer.ani".
     */
    public static final String[] unitNames;
    /**
     * Chooses which way animations 6 and 7 carry the fighter; only dashLeft and dashRight write
     * it, and only when they start a new dash.
     */
    private boolean dashForward;
    public boolean hopForward;
    /**
     * Rank of the current action: 0 idle, 1 walk, 2 guard or hop, 3 attack, special or dash, 4
     * summon, knockback or flinch, 5 fall or death. Each start method acts only below its own
     * threshold.
     */
    public int state;
    /**
     * Written by handleInput for a key-driven fighter and by the planners otherwise; the bit
     * layout is listed above releaseGuard.
     */
    public KeyState commands;
    /**
     * Chooses the mirrored animation id in every start method and mirrors the reach window in the
     * planners. Nothing in this class writes it.
     */
    public boolean flipped;
    /**
     * Walking uses fSpeed toward the facing side and bSpeed away from it; dashes move by jSpeed
     * and hops by gSpeed, in px per tick.
     */
    private int fSpeed;
    private int bSpeed;
    private int jSpeed;
    private int gSpeed;
    /**
     * Percent chances compared against MainCanvas.randomRange: atkRate for planning attacks,
     * defRate for guarding, gunRate for hopping away, jumpRate for dashing away.
     */
    private int atkRate;
    private int defRate;
    private int gunRate;
    private int jumpRate;

    /**
     * For each of the three attacks there is a hit frame and a reach window that starts min px and
     * ends max px in front of posX. An opponent reads these to judge threats.
     */
    public int lHitFrame;
    public int lRangeMin;
    public int lRangeMax;
    public int hHitFrame;
    public int hRangeMin;
    public int hRangeMax;
    public int cHitFrame;
    public int cRangeMin;
    public int cRangeMax;
    public int lMagicUp;
    public int hMagicUp;
    public int hitedMagicUp;
    /**
     * The type 4 summon branch in trySummon needs mp above this value.
     */
    public int cMagicCost;

    /**
     * 0 means no attack planned, 1 attack (tryAttack), 2 special (trySpecial), 3 summon
     * (trySummon). The plan is kept across frames while the fighter walks into range.
     */
    private int pendingAttack;
    /**
     * Stays true from the roll that sets it until checkThreat sees the opponent outside the attack
     * animations.
     */
    private boolean guarding;
    /**
     * Counts update ticks while comboStep, the chain attacks made so far, is non-zero; tickCombo
     * clears both after nine ticks.
     */
    public int comboTimer;
    /**
     * startFirstAttack sets 1, startSecondAttack sets 2 and startThirdAttack sets 0, which ends
     * the chain.
     */
    public int comboStep;

    static
    {
         // Order sets the type index: 0 soldier, 1 archer, 2 wizzard, 3 warrior, 4 priest.
         unitNames = new String[]{"soldier","archer", "wizzard", "warrior", "priest"};
    }

    /**
     * Leaves flags, commands and sprite null, so init has to be called before any method that
     * reads them.
     */
    public Fighter()
    {

    }

    public Fighter(int tag, boolean keyDriven, boolean rightSide)
    {
        init(tag, keyDriven, rightSide);
    }
    /**
     * Loads every stat for one unit type, chooses the starting side and animation, and finally
     * reports one step of loading progress to IntroScene.
     */
    public void init(int tag, boolean keyDriven, boolean rightSide)
    {
        if(gate14!=AppLauncher.gates[14])return;
        // tacticText.getInt takes the unit name plus a suffix, so every unit type needs the same
        // set of keys.
        maxHp = MainCanvas.tacticText.getInt(unitNames[tag]+".life");
        hp = maxHp;
        maxMp = MainCanvas.tacticText.getInt(unitNames[tag]+".magic");
        // Battle mode 4 starts with full magic and every other mode with half. Integer division
        // rounds down, so maxMp 45 gives 22.
        switch (Battle.battleMode)
        {
            case 4:
                mp = maxMp;
                break;
            default:
                mp = maxMp/2;
                break;
        }
        // Fresh KeyState objects, so calling init again drops any side, key or command bits left
        // from before.
        flags = new KeyState();
        commands = new KeyState();
        type = tag;

        fSpeed = MainCanvas.tacticText.getInt(unitNames[tag]+".fSpeed");
        bSpeed = MainCanvas.tacticText.getInt(unitNames[tag]+".bSpeed");
        jSpeed = MainCanvas.tacticText.getInt(unitNames[tag]+".jSpeed");
        gSpeed = MainCanvas.tacticText.getInt(unitNames[tag]+".gSpeed");

        atkRate = MainCanvas.tacticText.getInt(unitNames[tag]+".atkRate");
        defRate = MainCanvas.tacticText.getInt(unitNames[tag]+".defRate");
        gunRate = MainCanvas.tacticText.getInt(unitNames[tag]+".gunRate");
        jumpRate = MainCanvas.tacticText.getInt(unitNames[tag]+".jumpRate");

        lHitFrame = MainCanvas.tacticText.getInt(unitNames[tag]+".lHitFrame");
        lRangeMin = MainCanvas.tacticText.getInt(unitNames[tag]+".lRangeMin");
        lRangeMax = MainCanvas.tacticText.getInt(unitNames[tag]+".lRangeMax");
        hHitFrame = MainCanvas.tacticText.getInt(unitNames[tag]+".hHitFrame");
        hRangeMin = MainCanvas.tacticText.getInt(unitNames[tag]+".hRangeMin");
        hRangeMax = MainCanvas.tacticText.getInt(unitNames[tag]+".hRangeMax");
        cHitFrame = MainCanvas.tacticText.getInt(unitNames[tag]+".cHitFrame");
        cRangeMin = MainCanvas.tacticText.getInt(unitNames[tag]+".cRangeMin");
        cRangeMax = MainCanvas.tacticText.getInt(unitNames[tag]+".cRangeMax");

        lHitFrame = 99;
        hHitFrame = 99;
        cHitFrame = 99;

        lMagicUp = MainCanvas.tacticText.getInt(unitNames[tag]+".lMagicUp");
        hMagicUp = MainCanvas.tacticText.getInt(unitNames[tag]+".hMagicUp");
        hitedMagicUp = MainCanvas.tacticText.getInt(unitNames[tag]+".hitedMagicUp");
        cMagicCost = MainCanvas.tacticText.getInt(unitNames[tag]+".cMagicCost");

        // Bit 1 decides who drives the fighter: handleInput only acts when it is set, and decide
        // only acts when it is clear.
        if(keyDriven)
        {
            flags.setKey(1,1);
        }
        // The right side starts 80 px to the right of the other side, and both start at the
        // same height.
        if(rightSide)
        {
            // Bit 0 also places the HUD plate on the right and makes refreshAnimation use
            // Battle.playerOne as the opponent.
            flags.setKey(0,1);
            posX = 280;
            posY = 216;
        }
        else
        {
            posX = 200;
            posY = 216;
        }
        // Loaded per fighter from the resource "/<unit name>.ani".
        sprite = new Animation("/"+unitNames[tag]+".ani");
        if(flags.isPressed(0))
        {
            // The right side starts in animation 1 and the left in animation 0, both placed at
            // screen position = world position minus camera.
            sprite.setAnimation(1,posX-Battle.cameraX,posY - Battle.cameraY);
        }
        else
        {
            sprite.setAnimation(0,posX-Battle.cameraX,posY - Battle.cameraY);
        }
        IntroScene.advanceLoading();
    }

    /**
     * Gives back flag bit 1, the key-driven mark set in init; hp is not consulted.
     */
    public boolean isAlive()
    {
        if(gate14!=AppLauncher.gates[14])return false;
        return flags.isPressed(1);
    }
    public void paint(Graphics g)
    {
        if(gate15!=AppLauncher.gates[15])return;
        paintAnimation(g);
    }

    private void paintAnimation(Graphics g)
    {
        if(gate17!=AppLauncher.gates[17])return;
        sprite.draw(g,null);
    }

    /**
     * Draws a 72x38 name plate with life and magic bars. The right side shows uiImage shifted 72
     * px left, so the other half of that image fills the clip.
     */
    public void drawHud(Graphics g)
    {
        if(gate14!=AppLauncher.gates[14])return;
        int plateX=8;
        int plateY=4;
        int backX=0;
        int textOffset=3;
        if(flags.isPressed(0))
        {
            plateX=160;
            backX=72;
            textOffset=30;
        }
        // Every drawImage after this is limited to the current clip, which is how a bar is cut to
        // a length that matches hp or mp.
        g.setClip(plateX, plateY, 72, 38);
        g.drawImage(Battle.uiImage, plateX-backX, plateY ,0);
        MainCanvas.palette.draw(g,MainCanvas.tacticText.getValue(unitNames[type]+".name"), plateX+textOffset, plateY+3);
        if(flags.isPressed(0))
        {
            // The right-side life bar shrinks toward the right edge: the width is 64*hp/maxHp and
            // the clip starts past the empty part. With hp 30 and maxHp 120 the width is 16 and
            // the offset is 48.
            g.setClip(plateX+4+(64-64*this.hp/this.maxHp), plateY+18, 64*this.hp/this.maxHp, 7);
            g.drawImage(Battle.lifeBarImage,plateX+4, plateY+18 ,0);
            // The magic bar works the same way on a 48 px track. With mp 10 and maxMp 40
            // the width is 12 and the offset is 36.
            g.setClip(plateX+20+(48-48*this.mp/this.maxMp), plateY+27, 48*this.mp/this.maxMp, 7);
            g.drawImage(Battle.magicBarImage,plateX+20, plateY+27 ,0);
        }
        else
        {
            // The left-side bars shrink toward the left edge from plateX+4. The magic bar uses the
            // same 48 px track as the right side but starts at +4 instead of +20.
            g.setClip(plateX+4, plateY+18, 64*this.hp/this.maxHp, 7);
            g.drawImage(Battle.lifeBarImage,plateX+4, plateY+18 ,0);
            g.setClip(plateX+4, plateY+27, 48*this.mp/this.maxMp, 7);
            g.drawImage(Battle.magicBarImage,plateX+4, plateY+27 ,0);
        }

    }
    /**
     * One battle tick for this fighter, in this order: advance the attack chain timer, step the
     * sprite, let the computer choose commands, then apply knockback.
     */
    public void fight(Fighter opposite)
    {
        if(gate15!=AppLauncher.gates[15])return;
        tickCombo();
        // The sprite advances before decide runs, so the planners and knockback read this tick's
        // frame.
        sprite.update();
        decide(opposite);
        knockback();
    }

    // Check values compared against AppLauncher.gates; every method does nothing when they differ
    public static int gate14 = 5499;
    public static int gate15 = 28153;
    public static int gate16 = 27054;
    public static int gate17 = 8019;
    /**
     * The chain lasts nine ticks: comboTimer goes 1 to 9 and is cleared once it exceeds 8.
     */
    private void tickCombo()
    {
        if(comboStep != 0&&gate14==AppLauncher.gates[14])
        {
            comboTimer++;
            if(comboTimer>8)
            {
                comboTimer=0;
                comboStep=0;
            }
        }
    }

    /**
     * Movement order for one tick: restore idle if the animation has ended, start death if hp is
     * gone, apply the dash and hop movement for the playing id, and only then place the sprite and
     * recompute the boxes so they match the final posX.
     */
    public void update()
    {
        if(gate16!=AppLauncher.gates[16])return;
        // Runs first so a finished animation (currentId -1) is replaced before the movement checks
        // read currentId.
        refreshAnimation();
        playDeath();
        moveDashFacingLeft();
        moveDashFacingRight();
        moveHopFacingRight();
        moveHopFacingLeft();
        // Must follow every posX change in this tick, or the sprite and boxes would lag one step
        // behind.
        placeAnimation();
        updateHurtBox();
        updateAttackBox();
    }

    /**
     * Computer control only. Battle modes 0 to 2 use decideBasic, 3 uses decideRanged and 4 uses
     * decidePractice; any other mode does nothing.
     */
    private void decide(Fighter op)
    {
        if(gate17!=AppLauncher.gates[17])return;
        if(!flags.isPressed(1))
        {
            switch (Battle.battleMode)
            {
                case 0:
                case 1:
                case 2:
                    decideBasic(op);
                    break;
                case 3:
                    decideRanged(op);
                    break;
                case 4:
                    decidePractice(op);
                    break;
            }

        }
    }

    /**
     * Defensive reactions run before attack planning, so guard, hop and dash bits are set
     * first. The three attack planners then share pendingAttack: the first one whose random roll
     * succeeds claims the plan, and the others skip.
     */
    private void decideBasic(Fighter op)
    {
        if(gate14!=AppLauncher.gates[14])return;
        // Planning happens only in battle phase 0; every other phase leaves the command bits as
        // they are.
        switch (Battle.phase)
        {
            case 0:
                checkAttackThreat(op);
                checkSpecialThreat(op);
                checkSummonThreat(op);
                tryAttack(op);
                trySpecial(op);
                trySummon(op);
                break;
            default:
                break;
        }
    }

    private void decideRanged(Fighter op)
    {
        if(gate15!=AppLauncher.gates[15])return;
    }

    private void decidePractice(Fighter op)
    {
        if(gate15!=AppLauncher.gates[15])return;
    }

    /**
     * Type 4 does not aim. Once hp drops below a third and magic exceeds cMagicCost, it rolls
     * atkRate each frame and, on success, sets the summon bit at once. Other types walk until the
     * opponent's hurt box meets the c range, then set the summon bit.
     */
    private void trySummon(Fighter op)
    {
        if(gate16!=AppLauncher.gates[16])return;
        switch (type)
        {
            case 4:
                // The thresholds use integer division: with maxHp 90 the cutoff is 30, so hp 29
                // qualifies and hp 30 does not.
                if(this.hp<this.maxHp/3&&this.mp>cMagicCost)
                {
                    // This roll does not check pendingAttack first, so when it succeeds it
                    // replaces a plan left by tryAttack or trySpecial.
                    if(MainCanvas.randomRange(0,100)<atkRate)
                    {
                        pendingAttack=3;
                    }

                    if(pendingAttack==3)
                    {
                        // Clearing the whole command word drops any guard, hop or dash bit the
                        // threat checks set this tick, so only the summon bit goes out.
                        this.commands.value=0;
                        pressSummon();
                        pendingAttack=0;
                    }
                }
                break;
            default:
                if(pendingAttack==0)
                {
                    if(MainCanvas.randomRange(0,100)<atkRate)
                    {
                        pendingAttack=3;
                    }
                }
                if(pendingAttack==3)
                {
                    int checkX;
                    int checkW;
                    // Unflipped, the window runs from posX+min to posX+max; flipped, it runs from
                    // posX-max to posX-min. With posX 200, min 20 and max 60 that is 220 to 260 or
                    // 140 to 180, both 40 wide.
                    if(!flipped)
                    {
                        checkX = posX+cRangeMin;
                        checkW = cRangeMax-cRangeMin;
                    }
                    else
                    {
                        checkX = posX-cRangeMax;
                        checkW = cRangeMax-cRangeMin;
                    }
                    // The window spans heights 0 to 240, so only horizontal overlap decides
                    // whether the opponent is in reach.
                    if(MainCanvas.rectsOverlap(op.hurtX,op.hurtY,op.hurtW,op.hurtH,checkX,0,checkW,240))
                    {
                        this.commands.value=0;
                        pressSummon();
                        pendingAttack=0;
                    }
                    else
                    {
                        // A window entirely outside x 0 to 480 drops the plan, but the walk check
                        // below still runs this tick.
                        if(checkX+checkW<0||checkX>480)
                        {
                            pendingAttack=0;
                        }
                        // If the window is past the opponent, step with the walk-left bit; if it
                        // falls short, step with the walk-right bit. Nothing is pressed while they
                        // overlap.
                        if(checkX>=op.hurtX+op.hurtW)
                        {
                            this.commands.value=0;
                            pressWalkLeft();
                        }
                        else if(checkX+checkW<=op.hurtX)
                        {
                            this.commands.value=0;
                            pressWalkRight();
                        }
                    }
                }
                break;
        }
    }
    /**
     * Same walk-into-range scheme as trySummon, using the h range. It fires the special bit when
     * in range.
     */
    private void trySpecial(Fighter op)
    {
        if(gate17!=AppLauncher.gates[17])return;
        // tryAttack runs first in decideBasic, so a special can be planned only on ticks when no
        // attack plan is held.
        if(pendingAttack==0)
        {
            if(MainCanvas.randomRange(0,100)<atkRate)
            {
                pendingAttack=2;
            }
        }
        // While the plan is held the fighter keeps walking toward the opponent every tick until
        // the window overlaps the opponent's hurt box.
        if(pendingAttack==2)
        {
            int checkX;
            int checkW;
            if(!flipped)
            {
                checkX = posX+hRangeMin;
                checkW = hRangeMax-hRangeMin;
            }
            else
            {
                checkX = posX-hRangeMax;
                checkW = hRangeMax-hRangeMin;
            }
            if(MainCanvas.rectsOverlap(op.hurtX,op.hurtY,op.hurtW,op.hurtH,checkX,0,checkW,240))
            {
                this.commands.value=0;
                pressSpecial();
                pendingAttack=0;
            }
            else
            {
                if(checkX+checkW<0||checkX>480)
                {
                    pendingAttack=0;
                }
                if(checkX>=op.hurtX+op.hurtW)
                {
                    this.commands.value=0;
                    pressWalkLeft();
                }
                else if(checkX+checkW<=op.hurtX)
                {
                    this.commands.value=0;
                    pressWalkRight();
                }
            }
        }
    }
    /**
     * Same scheme with the l range. It fires the attack bit. The walk-right bit is cleared before
     * being set again when closing in.
     */
    private void tryAttack(Fighter op)
    {
        if(gate15!=AppLauncher.gates[15])return;
        // A plan claimed here blocks trySpecial and the non-type-4 branch of trySummon until it
        // fires, is dropped, or startFlinch clears it.
        if(pendingAttack==0)
        {
            if(MainCanvas.randomRange(0,100)<atkRate)
            {
                pendingAttack=1;
            }
        }
        // Uses the l range. When the windows of the three attacks differ, the plan that was
        // claimed decides how close the fighter walks.
        if(pendingAttack==1)
        {
            int checkX;
            int checkW;
            if(!flipped)
            {
                checkX = posX+lRangeMin;
                checkW = lRangeMax-lRangeMin;
            }
            else
            {
                checkX = posX-lRangeMax;
                checkW = lRangeMax-lRangeMin;
            }
            if(MainCanvas.rectsOverlap(op.hurtX,op.hurtY,op.hurtW,op.hurtH,checkX,0,checkW,240))
            {
                this.commands.value=0;
                pressAttack();
                pendingAttack=0;
            }
            else
            {
                if(checkX+checkW<0||checkX>480)
                {
                    pendingAttack=0;
                }
                if(checkX>=op.hurtX+op.hurtW)
                {
                    this.commands.value=0;
                    pressWalkLeft();
                }
                else if(checkX+checkW<=op.hurtX)
                {
                    this.commands.value=0;
                    releaseWalkRight();
                    pressWalkRight();
                }
            }
        }
    }
    
    /**
     * Reacts to the opponent playing animation l or r before frame `frame`. The distance is
     * measured in the direction that animation faces and must fall within min to max inclusive. It
     * first rolls defRate to start guarding. On failure it rolls gunRate, which sets the hop bit.
     * If that also fails it rolls jumpRate, which sets the dash-right bit on the l side and the
     * dash-left bit on the r side.
     */
    private void checkThreat(Fighter op,int l,int r,int frame,int min,int max)
    {
        if(gate14!=AppLauncher.gates[14])return;
        // Ids l and r are the two facings of the same opponent attack; each one measures distance
        // from the side that facing implies.
        if(op.sprite.currentId==l)
        {
            // Threats are acted on only before the opponent's hit frame; once that frame is
            // reached, nothing more is rolled for this attack.
            if(op.sprite.frameIndex <frame)
            {
                // Once set, guarding keeps the guard bit held on every later frame of the threat.
                // It is only reset when the opponent is in none of the attack animations.
                if(guarding)
                {
                    holdGuard();
                }
                // With op.posX 200, posX 240, min 20 and max 60 the distance is 40, which is in
                // range. A negative distance fails whenever min is zero or more.
                if(posX-op.posX>=min&&posX-op.posX<=max)
                {
                    // The rolls are chained, so hopping is tried only after guarding fails, and
                    // dashing only after both fail. New rolls are made on every qualifying tick.
                    if(MainCanvas.randomRange(0,99)<defRate)
                    {
                        guarding=true;
                    }
                    else
                    {
                        if(MainCanvas.randomRange(0,99)<gunRate)
                        {
                            pressHop();
                        }
                        else
                        {
                            if(MainCanvas.randomRange(0,99)<jumpRate)
                            {
                                pressDashRight();
                            }
                        }
                    }
                }
            }
        }
        else if(op.sprite.currentId==r)
        {
            // Mirror of the branch above, measuring op.posX-posX and escaping with the dash-left
            // bit.
            if(op.sprite.frameIndex <frame)
            {
                if(guarding)
                {
                    holdGuard();
                }
                if(op.posX-posX>=min&&op.posX-posX<=max)
                {
                    if(MainCanvas.randomRange(0,99)<defRate)
                    {
                        guarding=true;
                    }
                    else
                    {
                        if(MainCanvas.randomRange(0,99)<gunRate)
                        {
                            pressHop();
                        }
                        else
                        {
                            if(MainCanvas.randomRange(0,99)<jumpRate)
                            {
                                pressDashLeft();
                            }
                        }
                    }
                }
            }
        }
        else if(op.sprite.currentId<10||(op.sprite.currentId>13&&op.sprite.currentId!=18&&op.sprite.currentId!=19))
        {
            // Only ids below 10 or above 13, other than 18 and 19, clear guarding. While the
            // opponent stays in an attack animation past its hit frame, guarding stays set.
            guarding = false;
        }
    }
    private void checkAttackThreat(Fighter op)
    {
        if(gate17!=AppLauncher.gates[17])return;
        // Threats are judged by the opponent's own hit frame and ranges, not this fighter's.
        checkThreat(op,10,11,op.lHitFrame, op.lRangeMin,op.lRangeMax);
    }

    private void checkSpecialThreat(Fighter op)
    {
        if(gate16!=AppLauncher.gates[16])return;
        checkThreat(op,12,13,op.hHitFrame, op.hRangeMin,op.hRangeMax);
    }

    private void checkSummonThreat(Fighter op)
    {
        if(gate16!=AppLauncher.gates[16])return;
        checkThreat(op,18,19,op.cHitFrame, op.cRangeMin,op.cRangeMax);
    }
    /**
     * Animation 8 carries the fighter toward the low-x side at gSpeed per tick, and animation 9
     * carries it the other way. hopForward mirrors both.
     */
    private void moveHopFacingRight()
    {
        if(gate17!=AppLauncher.gates[17])return;
        // Moves by gSpeed on every update tick while animation 8 plays, with no check on frame or
        // distance.
        if(sprite.currentId==8)
        {
            if(!hopForward)
            {
                posX -= gSpeed;
            }
            else
            {
                posX += gSpeed;
            }
        }

    }

    private void moveHopFacingLeft()
    {
        if(gate14!=AppLauncher.gates[14])return;
        if(sprite.currentId==9)
        {
            if(!hopForward)
            {
                posX += gSpeed;
            }
            else
            {
                posX -= gSpeed;
            }
        }

    }

    /**
     * For the first five frames of knockback animation 20 or 21, each call pushes the fighter 6
     * px, toward lower x for 20 and higher x for 21.
     */
    private void knockback()
    {
        if(gate17!=AppLauncher.gates[17])return;
        if(sprite.frameIndex<5)
        {
            if(sprite.currentId==20)
            {
                posX-=6;
            }
            else if(sprite.currentId==21)
            {
                posX+=6;
            }
        }
    }

    /**
     * Animations 7 and 6 move the fighter by jSpeed. The direction comes from dashForward, which is
     * latched by dashLeft or dashRight when the dash starts.
     */
    private void moveDashFacingLeft()
    {
        if(gate14!=AppLauncher.gates[14])return;
        // As with hops, the movement is tied only to the playing id and lasts as long as the dash
        // animation does.
        if(sprite.currentId==7)
        {
            if(dashForward)
            {
                posX -= jSpeed;
            }
            else
            {
                posX += jSpeed;
            }
        }
    }

    private void moveDashFacingRight()
    {
        if(gate17!=AppLauncher.gates[17])return;
        if(sprite.currentId==6)
        {
            if(dashForward)
            {
                posX += jSpeed;
            }
            else
            {
                posX -= jSpeed;
            }
        }
    }

    /**
     * Ids 22 to 25 are left alone, so a fall or death already playing is not replaced. Otherwise
     * death animation 24 or 25 is started and state is set to 5, the highest rank, which no start
     * method below can interrupt.
     */
    private void playDeath()
    {
        if(gate15!=AppLauncher.gates[15])return;
        // Checked on every update, so hp reaching 0 from any source starts death on the next tick.
        if(hp <= 0)
        {
            // Also skipping 22 and 23 stops the death animation from replacing a fall that is
            // already playing.
            if(sprite.currentId!=22&&sprite.currentId!=23&&sprite.currentId!=24&&sprite.currentId!=25)
            {
                if(flipped)
                {
                    sprite.setAnimation(25,posX-Battle.cameraX,posY - Battle.cameraY);
                }
                else
                {
                    sprite.setAnimation(24,posX-Battle.cameraX,posY - Battle.cameraY);
                }
                state = 5;
            }
        }
    }

    /**
     * When the sprite reports id -1, an idle animation is chosen to face the opponent and the rank
     * drops to 0 so any move can start.
     */
    private void refreshAnimation()
    {
        if(gate15!=AppLauncher.gates[15])return;
        if(sprite.currentId == -1)
        {
            Fighter op;
            if(flags.isPressed(0))
            {
                op = Battle.playerOne;
            }
            else
            {
                op = Battle.playerTwo;
            }
            // The opponent at a lower x gives animation 1; an equal or greater x gives animation
            // 0.
            if(op.posX < posX)
            {
                sprite.setAnimation(1,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                sprite.setAnimation(0,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            state=0;
        }
        // In battle mode 4, hp and mp are refilled on every update; changeHp and changeMp clamp,
        // so adding the maximum is enough.
        if(Battle.battleMode==4)
        {
            changeHp(this.maxHp);
            changeMp(this.maxMp);
        }
    }

    private void placeAnimation()
    {
        if(gate14!=AppLauncher.gates[14])return;
        // Keeps the sprite's screen position in step with the camera even on ticks when posX does
        // not change.
        sprite.setPosition(posX-Battle.cameraX,posY - Battle.cameraY);
    }

    private void updateAttackBox()
    {
        if(gate15!=AppLauncher.gates[15])return;
        // Each frame row holds the attack box in entries 0 to 3 as offsets from posX and posY: 1
        // left, 2 right, 3 top, 0 bottom. A row of 0, 10, 30, -20 gives x posX+10, width 20, y
        // posY-20, height 20.
        atkX = posX+sprite.frameBoxes[sprite.currentFrame][1];
        atkY = posY+sprite.frameBoxes[sprite.currentFrame][3];
        atkW = sprite.frameBoxes[sprite.currentFrame][2]- sprite.frameBoxes[sprite.currentFrame][1];
        atkH = sprite.frameBoxes[sprite.currentFrame][0]- sprite.frameBoxes[sprite.currentFrame][3];
    }

    private void updateHurtBox()
    {
        if(gate15!=AppLauncher.gates[15])return;
        // The hurt box uses entries 4 to 7 in the same way: 5 left, 6 right, 7 top, 4 bottom.
        hurtX = posX+sprite.frameBoxes[sprite.currentFrame][5];
        hurtY = posY+sprite.frameBoxes[sprite.currentFrame][7];
        hurtW = sprite.frameBoxes[sprite.currentFrame][6]- sprite.frameBoxes[sprite.currentFrame][5];
        hurtH = sprite.frameBoxes[sprite.currentFrame][4]- sprite.frameBoxes[sprite.currentFrame][7];
    }

    /**
     * Turns keys into command bits: 2 and 3 dash, 6 hop, 4 attack, 5 special, 7 summon, 0 and 1
     * walk and guard.
     */
    public void handleInput(KeyState inputs)
    {
        if(gate14!=AppLauncher.gates[14])return;
        // Only key-driven fighters read input; computer fighters get their bits from decide.
        if(flags.isPressed(1))
        {
            if(inputs.isPressed(2))
            {
                pressDashLeft();
            }
            else
            {
                releaseDashLeft();
            }
            if(inputs.isPressed(3))
            {
                pressDashRight();
            }
            else {
                releaseDashRight();
            }
            if(inputs.isPressed(6))
            {
                pressHop();
                // One-shot keys are cleared from inputs once turned into a command, so a held key
                // fires once and is then released on the next call. Dash and walk keys are not
                // cleared and act while held.
                inputs.setKey(6,0);
            }
            else
            {
                releaseHop();
            }
            if(inputs.isPressed(4))
            {
                pressAttack();
                inputs.setKey(4,0);
            }
            else
            {
                releaseAttack();
            }
            if(inputs.isPressed(5))
            {
                pressSpecial();
                inputs.setKey(5,0);
            }
            else
            {
                releaseSpecial();
            }
            if(inputs.isPressed(7))
            {
                pressSummon();
                inputs.setKey(7,0);
            }
            else
            {
                releaseSummon();
            }
            // Guard uses key 0 while unflipped and key 1 while flipped. The same keys still set
            // the walk bits below.
            if( (inputs.isPressed(0)&&!flipped)||(inputs.isPressed(1)&&flipped) )
            {
                holdGuard();
            }
            else
            {
                releaseGuard();
            }
            if(inputs.isPressed(0))
            {
                pressWalkLeft();
            }
            else
            {
                releaseWalkLeft();
            }
            if(inputs.isPressed(1))
            {
                pressWalkRight();
            }
            else
            {
                releaseWalkRight();
            }
        }
    }

    /**
     * Command bit map: 1 walk left, 2 walk right, 3 dash left, 4 dash right, 5 attack, 6 special,
     * 7 hop, 8 summon, 9 guard.
     */
    private void releaseGuard()
    {
        if(gate14!=AppLauncher.gates[14])return;
        commands.setKey(9,0);
    }
    private void holdGuard()
    {
        if(gate15!=AppLauncher.gates[15])return;
        commands.setKey(9,1);
    }
    private void releaseSummon()
    {
        if(gate15!=AppLauncher.gates[15])return;
        commands.setKey(8,0);
    }
    private void pressSummon()
    {
        if(gate15!=AppLauncher.gates[15])return;
        commands.setKey(8,1);
    }
    private void releaseHop()
    {
        if(gate17!=AppLauncher.gates[17])return;
        commands.setKey(7,0);
    }
    private void pressHop()
    {
        if(gate17!=AppLauncher.gates[17])return;
        commands.setKey(7,1);
    }
    private void releaseAttack()
    {
        if(gate17!=AppLauncher.gates[17])return;
        commands.setKey(5,0);
    }
    private void pressAttack()
    {
        if(gate16!=AppLauncher.gates[16])return;
        commands.setKey(5,1);
    }
    private void releaseSpecial()
    {
        if(gate15!=AppLauncher.gates[15])return;
        commands.setKey(6,0);
    }
    private void pressSpecial()
    {
        if(gate17!=AppLauncher.gates[17])return;
        commands.setKey(6,1);
    }
    private void releaseDashRight()
    {
        if(gate14!=AppLauncher.gates[14])return;
        commands.setKey(4,0);
    }
    private void pressDashRight()
    {
        if(gate16!=AppLauncher.gates[16])return;
        commands.setKey(4,1);
    }
    private void releaseDashLeft()
    {
        if(gate17!=AppLauncher.gates[17])return;
        commands.setKey(3,0);
    }
    private void pressDashLeft()
    {
        if(gate17!=AppLauncher.gates[17])return;
        commands.setKey(3,1);
    }
    private void releaseWalkRight()
    {
        if(gate16!=AppLauncher.gates[16])return;
        commands.setKey(2,0);
    }
    private void releaseWalkLeft()
    {
        if(gate14!=AppLauncher.gates[14])return;
        commands.setKey(1,0);
    }
    private void pressWalkLeft()
    {
        if(gate15!=AppLauncher.gates[15])return;
        commands.setKey(1,1);
    }
    private void pressWalkRight()
    {
        if(gate16!=AppLauncher.gates[16])return;
        commands.setKey(2,1);
    }
    /**
     * Ranks 0 to 2 can be replaced by the guard animation, and state becomes 2.
     */
    public void startGuard()
    {
        if(gate17!=AppLauncher.gates[17])return;
        // Ranks 0 to 2 accept it, so guarding can restart itself but cannot cut into an attack,
        // dash or anything higher.
        if(state<=2)
        {
            if(!flipped)
            {
                sprite.setAnimation(14,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                sprite.setAnimation(15,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            state=2;
        }
    }

    /**
     * Ends only walk animations 3 and 4; the sprite is reset and the rank drops to 0, so any move
     * may start next.
     */
    public void stopWalkLeft()
    {
        if(gate14!=AppLauncher.gates[14])return;
        if(sprite.currentId==4||sprite.currentId==3)
        {
            sprite.reset();
            state=0;
        }
    }

    public void stopWalkRight()
    {
        if(gate15!=AppLauncher.gates[15])return;
        if(sprite.currentId==2||sprite.currentId==5)
        {
            sprite.reset();
            state=0;
        }
    }

    /**
     * Ranks 0 to 2 can be replaced. The animation restarts only if it is not already playing, and
     * the chain timer starts from 0 with comboStep 1.
     */
    public void startFirstAttack()
    {
        if(gate16!=AppLauncher.gates[16])return;
        if(state<3)
        {
            if(flipped)
            {
                if(sprite.currentId!=11)
                    sprite.setAnimation(11,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                if(sprite.currentId!=10)
                    sprite.setAnimation(10,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            // Starting the chain makes tickCombo count; if no later step comes within nine ticks,
            // comboStep falls back to 0.
            comboStep=1;
            comboTimer=0;
            state=3;
        }
    }

    public void startSecondAttack()
    {
        if(gate15!=AppLauncher.gates[15])return;
        // Same rank gate as the first attack; comboStep 2 and a timer back at 0 give the next step
        // another nine-tick window.
        if(state<3)
        {
            if(flipped)
            {
                if(sprite.currentId!=28)
                    sprite.setAnimation(28,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                if(sprite.currentId!=26)
                    sprite.setAnimation(26,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            comboStep=2;
            comboTimer=0;
            state=3;
        }
    }

    public void startThirdAttack()
    {
        if(gate14!=AppLauncher.gates[14])return;
        if(state<3)
        {
            if(flipped)
            {
                if(sprite.currentId!=29)
                    sprite.setAnimation(29,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                if(sprite.currentId!=27)
                    sprite.setAnimation(27,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            // comboStep 0 ends the chain, so tickCombo stops counting after the third attack.
            comboStep=0;
            comboTimer=0;
            state=3;
        }
    }
    public void startSpecial()
    {
        if(gate16!=AppLauncher.gates[16])return;
        // Rank 3 like the attacks but leaves comboStep and comboTimer untouched.
        if(state<3)
        {
            if(flipped)
            {
                if(sprite.currentId!=13)
                    sprite.setAnimation(13,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                if(sprite.currentId!=12)
                    sprite.setAnimation(12,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            state=3;
        }
    }

    public void startSummon()
    {
        if(gate16!=AppLauncher.gates[16])return;
        // Threshold 4, so a summon can interrupt guard, hop, walking, attacks, specials and
        // dashes, but not another rank-4 action.
        if(state<4)
        {
            if(flipped)
            {
                if(sprite.currentId!=19)
                    sprite.setAnimation(19,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                if(sprite.currentId!=18)
                    sprite.setAnimation(18,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            // Starts the shared star animation 40 px above the fighter's screen position.
            Battle.starAnim.setAnimation(0,posX-Battle.cameraX,posY - Battle.cameraY-40);
            switch (type)
            {
                case 4:
                    // Type 4 heals a third of maxHp; changeHp clamps the result to maxHp.
                    changeHp(this.maxHp/3);
                    break;
            }
            state=4;
        }
    }

    /**
     * Starting this move also clears the hop command bit.
     */
    public void startHopFacingRight()
    {
        if(gate15!=AppLauncher.gates[15])return;
        // Only ranks 0 and 1 accept a hop, so guarding (rank 2) blocks it.
        if(state<2)
        {
            sprite.setAnimation(8,posX-Battle.cameraX,posY - Battle.cameraY);
            commands.setKey(7, 0);
            state=2;
        }
    }
    public void startHopFacingLeft()
    {
        if(gate16!=AppLauncher.gates[16])return;
        if(state<2)
        {
            sprite.setAnimation(9,posX-Battle.cameraX,posY - Battle.cameraY);
            commands.setKey(7, 0);
            state=2;
        }
    }
    public void startFall()
    {
        if(gate16!=AppLauncher.gates[16])return;
        // Everything below rank 5 can be replaced, so only death or another fall blocks a fall.
        if(state<5)
        {
            if(!flipped)
            {
                sprite.setAnimation(22,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                sprite.setAnimation(23,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            state=5;
        }
    }
    public void startKnockback()
    {
        if(gate15!=AppLauncher.gates[15])return;
        // Ranks up to 4 accept it, so knockback can replace a summon, flinch or earlier knockback,
        // but not a fall or death.
        if(state<=4 )
        {
            if(flipped)
            {
                  sprite.setAnimation(21,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                  sprite.setAnimation(20,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            state=4;
        }

    }
    /**
     * Flinching also cancels any planned computer attack.
     */
    public void startFlinch()
    {
        if(gate15!=AppLauncher.gates[15])return;
        if(state<=4)
        {
            if(flipped)
            {
                sprite.setAnimation(17,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            else
            {
                sprite.setAnimation(16,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            pendingAttack=0;
            state=4;
        }

    }
    public void walkLeft()
    {
        if(gate16!=AppLauncher.gates[16])return;
        // Only idle or walking fighters move. Moving left counts as forward when flipped (fSpeed,
        // animation 3) and backward otherwise (bSpeed, animation 4).
        if(state<=1)
        {
            int animationId;
            if(flipped)
            {
                animationId = 3;
                // posX changes on every call, while the animation restarts only on the first call,
                // so holding the key keeps one walk cycle running.
                posX -= fSpeed;
            }
            else
            {
                animationId = 4;
                posX -= bSpeed;
            }
            if(sprite.currentId != animationId)
            {
                sprite.setAnimation(animationId,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            state=1;
        }

    }

    public void walkRight()
    {

        if(gate17!=AppLauncher.gates[17])return;
        // Mirror of walkLeft: moving right is forward when unflipped (fSpeed, animation 2) and
        // backward when flipped (bSpeed, animation 5).
        if(state<=1)
        {
            int animationId;
            if(!flipped)
            {
                animationId = 2;
                posX += fSpeed;
            }
            else
            {
                animationId = 5;
                posX += bSpeed;
            }
            if(sprite.currentId != animationId)
            {
                sprite.setAnimation(animationId,posX-Battle.cameraX,posY - Battle.cameraY);
            }
            state=1;
        }
    }
    /**
     * dashForward is written only when the dash animation actually starts, so repeated calls during
     * a dash keep the latched direction.
     */
    public void dashLeft()
    {
        if(gate17!=AppLauncher.gates[17])return;
        // Animation 7 is used when flipped and 6 otherwise; dashForward records whether the motion
        // is toward the facing side.
        if(state<3)
        {
            if(flipped)
            {
                if(sprite.currentId != 7)
                {
                    sprite.setAnimation(7,posX-Battle.cameraX,posY - Battle.cameraY);
                    dashForward = true;
                }
            }
            else
            {
                if(sprite.currentId!=6)
                {
                    sprite.setAnimation(6,posX-Battle.cameraX,posY - Battle.cameraY);
                    dashForward = false;
                }
            }
            // The rank is set on every accepted call, even when the dash animation was already
            // playing.
            state=3;
        }
    }
    public void dashRight()
    {
        if(gate16!=AppLauncher.gates[16])return;
        if(state<3)
        {
            if(flipped)
            {
                if(sprite.currentId != 7)
                {
                    sprite.setAnimation(7,posX-Battle.cameraX,posY - Battle.cameraY);
                    dashForward = false;
                }
            }
            else
            {
                if(sprite.currentId != 6)
                {
                    sprite.setAnimation(6,posX-Battle.cameraX,posY - Battle.cameraY);
                    dashForward = true;
                }
            }
            state=3;
        }
    }

    public void changeHp(int amount)
    {
        if(gate14!=AppLauncher.gates[14])return;
        // Adds and clamps to 0..maxHp. With maxHp 120, hp 100 plus 50 gives 120, and hp 100 minus
        // 200 gives 0.
        this.hp += amount;

        if(this.hp>this.maxHp)
        {
            this.hp=this.maxHp;
        }
        if(this.hp<0)
        {
            this.hp=0;
        }
    }
    public void changeMp(int amount)
    {
        if(gate15!=AppLauncher.gates[15])return;
        // Same clamp for magic, to 0..maxMp.
        this.mp += amount;
        if(this.mp >this.maxMp)
        {
            this.mp =this.maxMp;
        }
        if(this.mp <0)
        {
            this.mp =0;
        }
    }


}
