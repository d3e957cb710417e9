/*
 * Represents one object on a tile map, with a position, a hitbox and an attack box, animation over
 * a SpriteSheet, and a short array of per-kind params. load reads one record from level data, and
 * initType then gives the sprite a role from bits in flags. Each tick, update moves the sprite, or
 * makes it trail its owner through a two-slot history when it has one. act then runs input for the
 * player, or contact events plus one flag-selected behavior for any other sprite, and draw renders
 * the sprite and advances its animation. Events reach GameWorld by filling its eventKind,
 * eventVariant and eventAnim fields before fireEvent, and the static controlMode, chestIndex and
 * explosion are shared by every sprite.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Sprite {

    /**
     * Bit values tested against flags. initType and act use 32, 2048, 4096, 8192, 16384, 32768,
     * 65536 and 131072 to give a sprite its role, and 256 is tested by literal for animation-end
     * and sprite-to-sprite events.
     */
    public static final int FLAG_64       = 1<<6;
    public static final int FLAG_128      = 1<<7;
    public static final int FLAG_256      = 1<<8;
    public static final int FLAG_512      = 1<<9;
    public static final int FLAG_1024     = 1<<10;
    public static final int FLAG_2048     = 1<<11;
    public static final int FLAG_4096     = 1<<12;
    public static final int FLAG_8192     = 1<<13;
    public static final int FLAG_16384     = 1<<14;
    public static final int FLAG_32768     = 1<<15;
    public static final int FLAG_65536     = 1<<16;
    public static final int FLAG_131072    = 1<<17;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    public static final int DIR_NONE  = 0;
    public static final int DIR_UP    = 1;
    public static final int DIR_RIGHT = 2;
    public static final int DIR_DOWN  = 3;
    public static final int DIR_LEFT  = 4;
    public static final int DIR_BACK  = 5;
    public static final int DIR_FORWARD = 6;

    public static final int ANIM_WALK_SIDE  = 2;
    public static final int ANIM_WALK_BACK  = 3;
    public static final int ANIM_FACE_DOWN  = 0;
    public static final int ANIM_FACE_LEFT  = 1;
    public static final int ANIM_FACE_RIGHT = 2;
    public static final int ANIM_FACE_UP    = 3;
    public static final int ANIM_WALK_DOWN  = 4;
    public static final int ANIM_WALK_LEFT  = 5;
    public static final int ANIM_WALK_RIGHT = 6;
    public static final int ANIM_WALK_UP    = 7;
    public static final int ANIM_ATTACK_DOWN  = 8;
    public static final int ANIM_ATTACK_LEFT  = 9;
    public static final int ANIM_ATTACK_RIGHT = 10;
    public static final int ANIM_ATTACK_UP    = 11;
    public static final int ANIM_DIE_DOWN  = 8;
    public static final int ANIM_DIE_LEFT  = 9;
    public static final int ANIM_DIE_RIGHT = 10;
    public static final int ANIM_DIE_UP    = 11;

    public static final int SIDE_LEFT = 1;
    public static final int SIDE_RIGHT = 2;

    /**
     * MASK_4 doubles as the key code for the rightward move in handleInput.
     */
    private static final int MASK_1 = 1;
    private static final int MASK_2 = 1<<1;
    private static final int MASK_4 = 1<<2;
    private static final int MASK_8 = 1<<3;

    public static final int FRAME_TICKS_8 = 8;
    public static final int FRAME_TICKS_2 = 2;

    /**
     * Ticks an inactive patrol sprite waits in updateBehavior before it may become active again,
     * and then only when params[0] is 1.
     */
    private static final int STUCK_LIMIT = 300;
    public static final int FLAG_32 = 32;


    /**
     * Shared effect sprite whose sheet drawAt draws over any sprite while that sprite's
     * explosionTimer is 0 or more. It is built when the class loads, and the constructor drops any
     * exception from loading its sheet.
     */
    public static Sprite explosion = new Sprite("baozha",0,true);

    /**
     * Shared by every sprite that has an owner. Mode 0 trails the owner through history and
     * reactivates the sprite if needed, 1 trails it and forces active, and 2 pins the sprite to
     * the owner's position; switchMode toggles between 0 and 2.
     */
    public static int controlMode = 0;
    public static boolean paused = false;


    /**
     * Next chest slot. initType hands it to each chest sprite in turn and increments it, and the
     * slot selects a bit of GameContext.openedChests for the current level.
     */
    public static int chestIndex = 0;


    /**
     * Copied with kind and animIndex into the world's event fields; load does not read it, and
     * copyFrom leaves it at zero.
     */
    public short variant;
    public short kind;
    public int posX;
    public int posY;
    public int prevX, prevY;
    public int targetX, targetY;
    public int speed;
    public int velX, velY;
    public int animIndex;
    public int prevAnimIndex;
    public int frameIndex;
    /**
     * Low 10 bits of the current frame entry, the value passed to sheet.draw; setAnim, setFrame,
     * advanceFrame and retreatFrame refresh it.
     */
    public int frameData;
    /**
     * Ticks spent on the current frame; the frame changes once this reaches the duration held in
     * bits 10 to 15 of the frame entry.
     */
    public int frameTimer;
    public boolean loop = true;
    /**
     * Set when the animation runs past either end and cleared by setAnim; with loop off, the end
     * frame then stays shown.
     */
    public boolean animFinished;
    public int state;
    public int layer;
    /**
     * Bit set from level data. load mirrors bits 0 to 3, 6 and 7 into separate fields, and setFlag
     * and getFlag route those bits to the fields instead of to this int.
     */
    public int flags;
    public boolean flipX;
    public boolean flipY;

    public boolean active = true;
    public boolean triggered;
    /**
     * Recomputed by update for sprites without an owner. It is true while the hitbox overlaps the
     * view, measured in screen space when screenRelative is set and in camera space otherwise.
     */
    public boolean onScreen = true;
    public boolean persistent;
    public boolean screenRelative;

    /**
     * Left, top, right and bottom offsets from posX, posY; load turns the stored width and height
     * into the right and bottom edges. It starts empty, so code that indexes it needs a loaded or
     * set box.
     */
    public short[] hitbox = new short[0];
    /**
     * Same four-offset form as hitbox. attackHits tests it against other sprites' hitboxes, and
     * growHitbox and shrinkHitbox scale it while a patrol sprite chases.
     */
    public short[] attackBox = new short[0];
    /**
     * Per-kind values from level data, read by index in initType and the behavior methods;
     * getParam answers -1 past the end.
     */
    public short[] params = new short[0];

    /**
     * Animation index whose summed duration is held in cachedDuration; the -1 start makes the
     * first totalDuration call compute it.
     */
    int cachedAnimIndex = -1;
    int cachedDuration = 0;

    /**
     * Set by bindTo. While it is non-null, update makes this sprite follow it according to
     * controlMode instead of moving by its own velocity.
     */
    public Sprite owner = null;
    // Per slot: x, y, state, layer, anim, loop
    public int[][] history = null;

    /**
     * copyFrom shares this object rather than copying it; release calls its release and nulls it.
     */
    public SpriteSheet sheet;

    /**
     * Source of the tile map, player, event fields and effect sprite; most tick, collision and
     * event methods dereference it.
     */
    public GameWorld world;
    
    public Sprite() {}
    /**
     * Builds a sheet-backed sprite that starts untriggered and inactive. If the sheet fails to
     * load, sheet stays null, and setAnim, setFrame and totalDuration all read sheet.
     */
    public Sprite(String kind, int variant, boolean isAnim)
    {
        try {
            this.sheet = new SpriteSheet(kind, variant, isAnim);
        } catch (Exception ignored) {
        }
        this.triggered = false;
        this.active = false;
    }

    /**
     * Level-data sprite. Other fields keep their defaults, with active and onScreen true and empty
     * boxes, until load and initType fill them.
     */
    public Sprite(GameWorld world)
    {
        this.world = world;
    }

    /**
     * Reports the collision code under the hitbox by scanning the covered tiles column by column.
     * It returns 0 as soon as a cell holds 0, and otherwise the code of the last cell visited, the
     * bottom-right one. With no tile map or collision grid it answers 8, which tryClimb turns into
     * layer 0.
     */
    private int terrainCode()
    {
        if (this.world.tileMap == null || this.world.tileMap.collision == null) {
            return 8;
        }
        int left = this.posX + this.hitbox[0];
        int right = this.posX + this.hitbox[2];
        int top = this.posY + this.hitbox[1];
        int bottom = this.posY + this.hitbox[3];
        // Hitbox edges become tile indices and are clamped to the grid, so a box partly off the
        // map scans only real cells. Example: left 40 and right 70 with tile width 16 give columns
        // 2 to 4.
        int tileLeft = left / this.world.tileMap.tileWidth;
        int tileTop = top / this.world.tileMap.tileHeight;
        int tileRight = right / this.world.tileMap.tileWidth;
        int tileBottom = bottom / this.world.tileMap.tileHeight;
        int colStart = GameUtil.clampInt(tileLeft, 0, this.world.tileMap.columns - 1);
        int colEnd = GameUtil.clampInt(tileRight, 0, this.world.tileMap.columns - 1);
        int rowStart = GameUtil.clampInt(tileTop, 0, this.world.tileMap.rows - 1);
        int rowEnd = GameUtil.clampInt(tileBottom, 0, this.world.tileMap.rows - 1);
        byte code = -1;
        for (int col = colStart; col <= colEnd; ++col) {
            for (int row = rowStart; row <= rowEnd; ++row) {
                // Cells are stored row-major, each row being columns cells wide.
                code = this.world.tileMap.collision.cells[this.world.tileMap.columns * row + col];
                if (code == 0) {
                    return code;
                }
            }
        }
        return code;
    }


    /**
     * Refused before any job is set, while airborne (state 2), and while locked unless offerFeature
     * returns true.
     */
    private void handleJobSwitch(Graphics g) {
        // Both job values are read before the swap below, so jobA and jobB keep the old order when
        // the skill lists are chosen.
        int jobA = GameContext.variables[27];
        int jobB = GameContext.variables[30];
        if (jobA == 0 && jobB == 0)  { Ui.showMessage(g, "还未转职", 15, 0); return; }
        if(this.state == 2)  { Ui.showMessage(g, "切换职业请着陆", 15, 0); return; }
        if(GameContext.jobSwitchUnlocked == false) {
            Ui.showMessage(g, "开启大风木鸢赠送职业切换功能", 15, 0);
            if(!Ui.offerFeature(GameContext.screenGraphics, 2)) return;
        }
        // setAnim with restart stores the current animation in prevAnimIndex, which the last line
        // of the method restores.
        this.setAnim(12, true);
        // Renders and flushes twelve screens so animation 12 is seen before the swap takes effect.
        for (int f = 0; f < 12; f++)  { Screen.render(GameContext.screenGraphics); Ui.flushFrame(); }


        // The larger job value picks the row in both skill tables. A zero job never wins here,
        // because the first guard returned when both were zero.
        int maxIdx  = jobA > jobB ? jobA : jobB;
        int temp = GameContext.variables[27];
        GameContext.variables[27] = GameContext.variables[30];
        GameContext.variables[30] = temp;

        int[] listA;
        int[] listB;
        // When jobA was larger, its primary skills are replaced by the secondary ones; otherwise
        // the reverse. Example: jobA 0 and jobB 3 take the else branch with row 2, replacing the
        // secondarySkills[2] entries with the primarySkills[2] entries.
        if (jobA > jobB) { listA = GameContext.primarySkills[maxIdx - 1]; listB = GameContext.secondarySkills[maxIdx - 1]; }
        else              { listB = GameContext.primarySkills[maxIdx - 1]; listA = GameContext.secondarySkills[maxIdx - 1]; }
        StringBuffer forgetText = new StringBuffer();
        StringBuffer learnText = new StringBuffer();
        forgetText.append("任侠遗忘");
        learnText.append("任侠习得");
        // Each slot pairs listA[slot] with listB[slot], so both rows need at least listA's length.
        // The names from both sides are appended, separated by '|', to the two messages shown
        // afterwards.
        for (int slot = 0; slot < listA.length; slot++) {
            GameContext.save.members[0].replaceSkill(listA[slot], listB[slot]);
            forgetText.append("|"+ItemTable.create(2, listA[slot]).name);
            learnText.append("|"+ItemTable.create(2, listB[slot]).name);
        }
        GameContext.save.members[0].refreshSkills();



        Ui.showMessage(g, forgetText.toString(), -1, 0);
        Ui.showMessage(g, learnText.toString(), -1, 0);
        this.setAnim(this.prevAnimIndex, true);


    }


    /**
     * Splits speed between the axes in proportion to the offset on each, and points the result
     * against the given offset, so passing position minus target moves toward the target. Example:
     * speed 6, dx 30 and dy -10 give xSpeed 6*30/40 = 4 and ySpeed 2, so velX is -4 and velY is 2.
     * With both offsets zero, each axis gets the full speed in the positive direction.
     */
    private void setVelocity(int dx, int dy) {
        int absX = Math.abs(dx);
        int absY = Math.abs(dy);
        int xSpeed = this.speed;
        int ySpeed = this.speed;
        if (absX != 0 || absY != 0) {
            xSpeed = this.speed * absX / (absX + absY);
            ySpeed = this.speed - xSpeed;
        }
        this.velX = (dx > 0 ? -1 : 1) * xSpeed;
        this.velY = (dy <= 0 ? 1 : -1) * ySpeed;
    }

    /**
     * Follower tick, reached from update only when owner is non-null; the shared controlMode
     * decides how closely it tracks the owner.
     */
    private void updateByMode() {
        if (controlMode == 0) {
            if (!this.active) {
                this.active = true;
                // Re-binding resets the history to the owner's current state, so the follower
                // restarts from where the owner stands.
                this.bindTo(this.owner);
                this.setAnim(this.owner.animIndex % 8, true);
            }
            this.recordHistory();
        } else if (controlMode == 1) {
            this.active = true;
            this.recordHistory();
        } else if (controlMode == 2) {
            // Mode 2 copies only the position on every tick; state and layer are taken once, on
            // the tick that turns active off.
            this.posX = this.owner.posX;
            this.posY = this.owner.posY;
            if (this.active) {
                this.state = this.owner.state;
                this.layer = this.owner.layer;
                this.active = false;
            }
        }
    }

    // Follower trails its owner by one recorded step.
    private void recordHistory()
    {
        // The two-slot ring fills before the follower moves. After bindTo has filled slot 0, the
        // first call stores the owner in slot 1 and returns.
        if (this.historyCount < 2) {
            this.historyHead = (this.historyHead + 1) % 2;
            this.history[this.historyHead][0] = this.owner.posX;
            this.history[this.historyHead][1] = this.owner.posY;
            this.history[this.historyHead][2] = this.owner.state;
            this.history[this.historyHead][3] = this.owner.layer;
            this.history[this.historyHead][4] = this.owner.animIndex % 8;
            this.history[this.historyHead][5] = (this.owner.loop) ? 1 : 0;
            ++this.historyCount;
            return;
        }
        // From then on, each call moves the follower to the oldest slot and overwrites that slot
        // with the owner. Trace, with owner samples P1, P2, P3 after binding at P0: call 1 stores
        // P1; call 2 moves to P0 and stores P2 in slot 0; call 3 moves to P1 and stores P3 in slot
        // 1.
        this.posX = this.history[this.historyTail][0];
        this.posY = this.history[this.historyTail][1];
        this.state = this.history[this.historyTail][2];
        this.layer = this.history[this.historyTail][3];
        this.animIndex = this.history[this.historyTail][4];
        this.loop = this.history[this.historyTail][5] == 1;
        this.setAnim(this.animIndex, false);
        this.velX = this.owner.velX;
        this.velY = this.owner.velY;
        // When the owner stands still the ring is left untouched, so the follower halts and keeps
        // its lag for when the owner moves again.
        if (this.owner.velX == 0 && this.owner.velY== 0) {
            this.velX = 0; this.velY = 0;
            return;
        }
        this.historyHead = this.historyTail;
        this.history[this.historyHead][0] = this.owner.posX;
        this.history[this.historyHead][1] = this.owner.posY;
        this.history[this.historyHead][2] = this.owner.state;
        this.history[this.historyHead][3] = this.owner.layer;
        this.history[this.historyHead][4] = this.owner.animIndex % 8;
        this.history[this.historyHead][5] = (this.owner.loop) ? 1 : 0;
        this.historyTail = (this.historyTail + 1) % 2;
    }


    /**
     * Picks a random axis and a half-range, and bounds the patrol around the current position with
     * the other axis pinned. It then starts at full speed in a random direction along the chosen
     * axis.
     */
    private void initPatrol()
    {
        this.patrolHoriz = GameUtil.randomRange(0, 1) == 0;
        // Half-width of the patrol box; the bounds become posX or posY plus and minus this value.
        int range = GameUtil.randomRange(16, 24);
        if (this.patrolHoriz) {
            this.minX = this.posX - range;
            this.maxX = this.posX + range;
            this.maxY = this.minY = this.posY;
            int dir = (GameUtil.randomRange(0, 1) == 0) ? 1 : -1;
            this.velX = this.speed * dir;
            this.velY = 0;
        } else {
            this.minY = this.posY - range;
            this.maxY = this.posY + range;
            this.maxX = this.minX = this.posX;
            int dir = (GameUtil.randomRange(0, 1) == 0) ? 1 : -1;
            this.velY = this.speed * dir;
            this.velX = 0;
        }
    }

    /**
     * Scales the attack box by 3/2 in integer steps, multiplying before dividing so the fraction
     * is not lost. Example: 32 becomes 48 and -32 becomes -48.
     */
    private void growHitbox()
    {
        this.attackBox[0] = (short)(this.attackBox[0] * 3);
        this.attackBox[1] = (short)(this.attackBox[1] * 3);
        this.attackBox[2] = (short)(this.attackBox[2] * 3);
        this.attackBox[3] = (short)(this.attackBox[3] * 3);
        this.attackBox[0] = (short)(this.attackBox[0] / 2);
        this.attackBox[1] = (short)(this.attackBox[1] / 2);
        this.attackBox[2] = (short)(this.attackBox[2] / 2);
        this.attackBox[3] = (short)(this.attackBox[3] / 2);
    }

    /**
     * Scales the attack box by 2/3, the inverse of growHitbox. This restores even starting values
     * exactly, but odd ones lose a unit through truncation: 7 grows to 10 and shrinks to 6.
     */
    private void shrinkHitbox() {
        this.attackBox[0] = (short)(this.attackBox[0] * 2);
        this.attackBox[1] = (short)(this.attackBox[1] * 2);
        this.attackBox[2] = (short)(this.attackBox[2] * 2);
        this.attackBox[3] = (short)(this.attackBox[3] * 2);
        this.attackBox[0] = (short)(this.attackBox[0] / 3);
        this.attackBox[1] = (short)(this.attackBox[1] / 3);
        this.attackBox[2] = (short)(this.attackBox[2] / 3);
        this.attackBox[3] = (short)(this.attackBox[3] / 3);
    }

    /**
     * Builds a new sprite from src, not from this. variant, speed, targets, owner, history,
     * explosionTimer and patrol state are left at their defaults.
     */
    public Sprite copyFrom(Sprite src)
    {
        Sprite dup = new Sprite();
        dup.world = src.world;
        dup.kind = src.kind;
        // The sheet object is shared, so release on either sprite calls release on the same sheet.
        dup.sheet = src.sheet;
        dup.animIndex = src.animIndex;
        dup.prevAnimIndex = src.prevAnimIndex;
        dup.frameIndex = src.frameIndex;
        dup.frameData = src.frameData;
        dup.frameTimer = src.frameTimer;
        dup.loop = src.loop;
        dup.animFinished = src.animFinished;
        dup.state = src.state;
        dup.layer = src.layer;
        dup.flags = src.flags;
        dup.flipX = src.flipX;
        dup.flipY = src.flipY;
        dup.active = src.active;
        dup.triggered = src.triggered;
        dup.onScreen = src.onScreen;
        dup.persistent = src.persistent;
        dup.screenRelative = src.screenRelative;
        dup.posX = src.posX;
        dup.posY = src.posY;
        dup.velX = src.velX;
        dup.velY = src.velY;
        // The box and param arrays get fresh copies, so growHitbox or setParam on one sprite does
        // not change the other.
        dup.hitbox = new short[src.hitbox.length];
        System.arraycopy(src.hitbox, 0, dup.hitbox, 0, src.hitbox.length);
        dup.attackBox = new short[src.attackBox.length];
        System.arraycopy(src.attackBox, 0, dup.attackBox, 0, src.attackBox.length);
        dup.params = new short[src.params.length];
        System.arraycopy(src.params, 0, dup.params, 0, src.params.length);
        return dup;
    }

    /**
     * Indices past the end are ignored, and the value is cut to a short.
     */
    public void setParam(int index, int value)
    {
        if (index < this.params.length) {
            this.params[index] = (short)value;
        }
    }

    /**
     * Bits 0 to 3, 6 and 7 set fields instead of flags; bits 2 and 3 go through setTriggered and
     * setVisible, so clearing them can fire events 11 and 10. Other bits go into flags. Java uses
     * only the low five bits of a shift count, so bit 33 acts like bit 1 of flags.
     */
    public void setFlag(int bit, boolean on)
    {
        if (bit == 0) {
            this.flipX = on;
        } else if (bit == 1) {
            this.flipY = on;
        } else if (bit == 2) {
            this.setTriggered(on);
        } else if (bit == 3) {
            this.setVisible(on);
        } else if (bit == 6) {
            this.persistent = on;
        } else if (bit == 7) {
            this.screenRelative = on;
        } else if (on) {
            this.flags |= 1 << bit;
        } else {
            this.flags &= ~(1 << bit);
        }
    }

    /**
     * Places and starts the sprite by writing triggered and active directly, so no event fires.
     */
    public void spawn(int anim, boolean restart, boolean persist, boolean loop, boolean extra, int x, int y)
    {
        this.setAnim(anim, restart);
        this.persistent = persist;
        this.loop = loop;
        this.posX = x;
        this.posY = y;
        this.triggered = true;
        this.active = true;
    }

    /**
     * Draws at map coordinates with no viewport offset, then advances the animation by one tick,
     * so each draw call counts as one tick of animation time.
     */
    public void draw(Graphics g) { this.drawAt(g, 0, 0); this.advanceFrame(); }

    /**
     * Only draws; unlike draw, it does not advance the frame. Screen-relative sprites ignore the
     * viewport.
     */
    public void drawAt(Graphics g, int viewportX, int viewportY)
    {
        int drawX = this.posX;
        int drawY = this.posY;
        if (!this.screenRelative) {
            drawX -= viewportX;
            drawY -= viewportY;
        }
        // While explosionTimer runs, the explosion sheet is drawn over the sprite. Set to 11, the
        // sprite is hidden for four draws (11 down to 8) while explosion frames 5,5,4,4,…,0,0
        // play, and then it rests at -1.
        if(explosionTimer < 8 ) sheet.draw(g, drawX, drawY, this.flipX, this.flipY, frameData);
        if(explosionTimer >= 0 ) {
            explosion.sheet.draw(g, drawX, drawY, false, false, explosionTimer/2);
            explosionTimer--;
        }

    }

    /**
     * Reads one record: a short length counting the bytes after it, then kind, animation, state,
     * flags, one skipped byte, position, hitbox, attack box and params. The 28 fixed bytes are
     * subtracted to count the params, so length 32 gives two, and the length must be at least 28.
     */
    public void load(DataInputStream stream) throws IOException
    {
        int recordLen = stream.readShort();
        int paramCount = (recordLen - 28) / 2;
        this.kind = (short) stream.readUnsignedByte();
        this.animIndex = stream.readUnsignedByte();
        this.state = stream.readByte();
        this.flags = stream.readInt();
        // Bits 1, 2, 4, 8, 0x40 and 0x80 match setFlag bits 0 to 3, 6 and 7. Assigning the fields
        // directly fires no events, unlike setTriggered and setVisible.
        this.flipX = (flags & 1) != 0;
        this.flipY = (flags & 2) != 0;
        this.triggered = (flags & 4) != 0;
        this.active = (flags & 8) != 0;
        this.persistent = (flags & 0x40) != 0;
        this.screenRelative = (flags & 0x80) != 0;
        stream.skipBytes(1);
        this.posX = stream.readShort();
        this.posY = stream.readShort();
        this.hitbox = new short[4];
        this.hitbox[0] = stream.readShort();
        this.hitbox[1] = stream.readShort();
        this.hitbox[2] = stream.readShort();
        // Stored as x, y, width, height; adding the origin turns width and height into right and
        // bottom offsets. Example: -8, -12, 16, 14 becomes -8, -12, 8, 2.
        this.hitbox[2] += this.hitbox[0];
        this.hitbox[3] = stream.readShort();
        this.hitbox[3] += this.hitbox[1];
        this.attackBox = new short[4];
        this.attackBox[0] = stream.readShort();
        this.attackBox[1] = stream.readShort();
        this.attackBox[2] = stream.readShort();
        this.attackBox[2] += this.attackBox[0];
        this.attackBox[3] = stream.readShort();
        this.attackBox[3] += this.attackBox[1];
        // With no params, the previous array is kept, which is empty for a fresh sprite.
        if (paramCount != 0) {
            this.params = new short[paramCount];
            for (int i = 0; i < paramCount; ++i) {
                this.params[i] = stream.readShort();
            }
        }
    }

    /**
     * Only clearing fires event 11, and only outside a Battle; setting it to true is silent.
     */
    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
        if(!triggered)
        {
            if(Battle.battle == null)
            {
                world.eventKind = this.kind;
                world.eventVariant = this.variant;
                world.eventAnim = this.animIndex;
                world.fireEvent(11);
            }
        }
    }

    /**
     * Mirror of setFlag: bits 0 to 3, 6 and 7 read fields, and any other bit reads flags.
     */
    public boolean getFlag(int index)
    {
        boolean result = true;
        if (index == 0) {
            result = this.flipX;
        } else if (index == 1) {
            result = this.flipY;
        } else if (index == 2) {
            result = this.triggered;
        } else if (index == 3) {
            result = this.active;
        } else if (index == 6) {
            result = this.persistent;
        } else if (index == 7) {
            result = this.screenRelative;
        } else if ((this.flags & 1 << index) == 0) {
            result = false;
        }
        return result;
    }

    /**
     * Compares the two hitboxes in map space. When sameLayerOnly is true, layers are ignored and
     * overlap alone decides; when it is false, the sprites must also share a layer.
     */
    public boolean collidesWith(Sprite other, boolean sameLayerOnly)
    {
        boolean hit = false;
        if (other != null) {
            boolean overlap = GameUtil.rectsOverlap(
                this.posX + this.hitbox[0], this.posY + this.hitbox[1], this.posX + this.hitbox[2], this.posY + this.hitbox[3],
                other.posX + other.hitbox[0], other.posY + other.hitbox[1], other.posX + other.hitbox[2], other.posY + other.hitbox[3]
            );
            hit = sameLayerOnly ? overlap : (this.layer == other.layer && overlap);
        }
        return hit;
    }

    /**
     * Duplicates this sprite through copyFrom.
     */
    public Sprite copy() { return copyFrom(this); }

    /**
     * Advances one tick. Each frame entry holds its duration in ticks in bits 10 to 15 and its
     * draw value in the low 10 bits. Example: entry 0x0C05 lasts 3 ticks and draws value 5, so the
     * frame moves on at the third call.
     */
    public void advanceFrame()
    {
        ++this.frameTimer;
        // With no sheet, or an index already past the end, the frame stays put, though the timer
        // still counts.
        if (this.sheet == null || this.frameIndex >= this.sheet.frames[this.animIndex].length ||
                this.frameTimer < (this.sheet.frames[this.animIndex][this.frameIndex] & 65535) >> 10) {
            return;
        }
        ++this.frameIndex;
        if (this.frameIndex >= this.sheet.frames[this.animIndex].length) {
            this.animFinished = true;
            // Event 9 reports the end of an animation for sprites with flag 256, but not while a
            // Battle is current.
            if ((this.flags & 256) != 0 && Battle.battle == null) {
                this.world.eventKind = this.kind;
                this.world.eventVariant = this.variant;
                this.world.eventAnim = this.animIndex;
                this.world.fireEvent(9);
            }
            // A persistent sprite untriggers itself when its animation ends, which can fire event
            // 11.
            if (this.persistent && this.animFinished) {
                this.setTriggered(false);
            }
            // Looping restarts at frame 0. Otherwise the index steps back so the last frame stays
            // shown, and the end handling, event 9 included, repeats after each later duration.
            if (this.loop) {
                this.frameIndex = 0;
            } else {
                --this.frameIndex;
            }
        }
        this.frameData = this.sheet.frames[this.animIndex][this.frameIndex] & 1023;
        this.frameTimer=0;
    }

    /**
     * When the world allows it, toggles the shared controlMode between 0 and 2. Going to 2 moves
     * this sprite to layer 8 and member 0 to its +8 animations; coming back happens only if
     * tryClimb finds a layer under the sprite.
     */
    public void switchMode()
    {
        if (this.world.canSwitchMode()) {
            // Leaving mode 0 sets state 2, which also lets tryClimb run on the way back, since
            // tryClimb needs a nonzero state.
            if (controlMode == 0) {
                controlMode = 2;
                this.layer = 8;
                this.state = 2;
                this.world.members[0].setAnim(this.animIndex + 8, false);
                for (int i = 1; i < GameContext.save.memberCount; i++) {
                }
            } else if (this.tryClimb()) {
                controlMode = 0;
                this.state = 1;
                // Adding the animation count before the modulo keeps the index non-negative: with
                // 12 animations, 9 becomes 1 and 2 becomes 6.
                this.world.members[0].setAnim((this.animIndex - 8 + this.sheet.frames.length) % this.sheet.frames.length, true);
                this.world.refreshScene();
            }
        }
    }

    // Takes the layer from the terrain under the sprite; codes 4..7 and 8+ map to layers.
    public boolean tryClimb()
    {
        // Example: code 9 gives layer 2 and code 6 gives layer 4, and with no tile map,
        // terrainCode's 8 gives layer 0. State 0, or a code below 4, leaves the layer as it is and
        // returns false.
        boolean changed = false;
        if (this.state != 0) {
            int code = this.terrainCode();
            if (code >= 8) {
                this.layer = (code - 8) * 2;
                changed = true;
            } else if (code >= 4) {
                this.layer = (code - 4) * 2;
                changed = true;
            }
        }
        return changed;
    }

    // Pushes the sprite out of blocking tiles and slides it around corners.
    public void clampToTerrain()
    {
        // Layer 8 skips terrain entirely, so a sprite in that layer passes over every tile.
        if (this.layer == 8) {
            return;
        }
        // Same tile range as terrainCode: the hitbox edges as tile indices, clamped to the grid.
        int left = this.posX + this.hitbox[0];
        int right = this.posX + this.hitbox[2];
        int top = this.posY + this.hitbox[1];
        int bottom = this.posY + this.hitbox[3];
        int tileW = this.world.tileMap.tileWidth;
        int tileH = this.world.tileMap.tileHeight;
        int cols = this.world.tileMap.columns;
        int tileLeft = left / tileW;
        int tileTop = top / tileH;
        int tileRight = right / tileW;
        int tileBottom = bottom / tileH;
        int colStart = GameUtil.clampInt(tileLeft, 0, cols - 1);
        int colEnd = GameUtil.clampInt(tileRight, 0, cols - 1);
        int rowStart = GameUtil.clampInt(tileTop, 0, this.world.tileMap.rows - 1);
        int rowEnd = GameUtil.clampInt(tileBottom, 0, this.world.tileMap.rows - 1);
        boolean found = false;
        // First pass: the first code from 4 to 7 found, column by column, sets the layer to (code
        // - 4) * 2 before blocking is tested.
        for (int col = colStart; col <= colEnd; ++col) {
            for (int row = rowStart; row <= rowEnd; ++row) {
                byte code = this.world.tileMap.collision.cells[cols * row + col];
                if (code >= 4 && code < 8) {
                    this.layer = code - 4 << 1;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        // Bits record which sides were pushed: 1 top, 2 bottom, 4 left, 8 right.
        int blocked = 0;
        for (int col = colStart; col <= colEnd; ++col) {
            for (int row = rowStart; row <= rowEnd; ++row) {
                byte code = this.world.tileMap.collision.cells[cols * row + col];
                // Code 0 blocks on every layer, code 9 only on layer 0, and code 8 only on layer
                // 2. A blocking cell on the leading edge, the edge the sprite's velocity points
                // toward, pushes the box back to the tile boundary.
                if (code == 0 || this.layer == 0 && code == 9 || this.layer == 2 && code == 8) {
                    if (col == colStart && this.velX < 0) {
                        // Example: with tile width 16 and hitbox[0] at -8, moving left with
                        // colStart 3 gives posX 4*16+8 = 72, which puts the left edge at 64, the
                        // start of column 4.
                        this.posX = (col + 1) * tileW - this.hitbox[0];
                        blocked |= 4;
                    }
                    if (col == colEnd && this.velX > 0) {
                        // The minus one keeps the right edge one pixel short of the blocking
                        // column.
                        this.posX = tileW * col - this.hitbox[2] - 1;
                        blocked |= 8;
                    }
                    if (row == rowStart && this.velY < 0) {
                        this.posY = (row + 1) * tileH - this.hitbox[1];
                        blocked |= 1;
                    }
                    if (row == rowEnd && this.velY > 0) {
                        this.posY = tileH * row - this.hitbox[3] - 1;
                        blocked |= 2;
                    }
                }
            }
        }
        // Corner sliding happens when the pushed side's corner cell holds -1, code 8 on layer 0,
        // or code 9 on layer 2. The sprite is then nudged along the other axis by the speed left
        // over from the blocked move, capped at a tile boundary. Only the first slide found,
        // checked in the order left, right, top, bottom, is applied.
        if ((blocked & 4) != 0) {
            byte corner = this.world.tileMap.collision.cells[cols * rowStart + colStart];
            if (corner == -1 || this.layer == 0 && corner == 8 || this.layer == 2 && corner == 9) {
                // Example: speed 8, with posX ending 2 pixels from prevX, gives a 6 pixel nudge
                // up.
                this.posY -= this.speed - Math.abs(this.posX - this.prevX);
                this.posY = Math.max((rowStart + 1) * tileH - this.hitbox[3] - 1, this.posY);
                return;
            }
            corner = this.world.tileMap.collision.cells[cols * rowEnd + colStart];
            if (corner == -1 || this.layer == 0 && corner == 8 || this.layer == 2 && corner == 9) {
                this.posY += this.speed - Math.abs(this.posX - this.prevX);
                this.posY = Math.min(tileH * rowEnd - this.hitbox[1] + 1, this.posY);
                return;
            }
        }
        if ((blocked & 8) != 0) {
            byte corner = this.world.tileMap.collision.cells[cols * rowStart + colEnd];
            if (corner == -1 || this.layer == 0 && corner == 8 || this.layer == 2 && corner == 9) {
                this.posY -= this.speed - Math.abs(this.posX - this.prevX);
                this.posY = Math.max((rowStart + 1) * tileH - this.hitbox[3] - 1, this.posY);
                return;
            }
            corner = this.world.tileMap.collision.cells[cols * rowEnd + colEnd];
            if (corner == -1 || this.layer == 0 && corner == 8 || this.layer == 2 && corner == 9) {
                this.posY += this.speed - Math.abs(this.posX - this.prevX);
                this.posY = Math.min(tileH * rowEnd - this.hitbox[1] + 1, this.posY);
                return;
            }
        }
        if ((blocked & 1) != 0) {
            byte corner = this.world.tileMap.collision.cells[cols * rowStart + colStart];
            if (corner == -1 || this.layer == 0 && corner == 8 || this.layer == 2 && corner == 9) {
                this.posX -= this.speed - Math.abs(this.posY - this.prevY);
                this.posX = Math.max(this.posX, (colStart + 1) * tileW - this.hitbox[2] - 1);
                return;
            }
            corner = this.world.tileMap.collision.cells[rowStart * cols + colEnd];
            if (corner == -1 || this.layer == 0 && corner == 8 || this.layer == 2 && corner == 9) {
                this.posX += this.speed - Math.abs(this.posY - this.prevY);
                this.posX = Math.min(this.posX, tileW * colEnd - this.hitbox[0] + 1);
                return;
            }
        }
        if ((blocked & 2) != 0) {
            byte corner = this.world.tileMap.collision.cells[cols * rowEnd + colStart];
            if (corner == -1 || this.layer == 0 && corner == 8 || this.layer == 2 && corner == 9) {
                this.posX -= this.speed - Math.abs(this.posY - this.prevY);
                this.posX = Math.max(this.posX, (colStart + 1) * tileW - this.hitbox[2] - 1);
                return;
            }
            corner = this.world.tileMap.collision.cells[cols * rowEnd + colEnd];
            if (corner == -1 || this.layer == 0 && corner == 8 || this.layer == 2 && corner == 9) {
                this.posX += this.speed - Math.abs(this.posY - this.prevY);
                this.posX = Math.min(this.posX, tileW * colEnd - this.hitbox[0] + 1);
            }
        }
    }

    /**
     * Frees the sheet and drops the arrays. The box and param methods index those arrays, so the
     * sprite must not be ticked or tested after this.
     */
    public void release()
    {
        if (this.sheet != null) {
            this.sheet.release();
            this.sheet = null;
        }
        this.hitbox = null;
        this.attackBox = null;
        this.params = null;
    }

    /**
     * Restarts anim, then jumps to frame, which setFrame wraps.
     */
    public void setAnimAndFrame(int anim, int frame)
    {
        this.setAnim(anim, true);
        this.setFrame(frame);
    }

    /**
     * Does nothing when anim is already current and restart is false, so calling it every tick
     * keeps the animation running. Otherwise prevAnimIndex takes the old index, even when the two
     * are equal.
     */
    public void setAnim(int anim, boolean restart)
    {
        if (restart || this.animIndex != anim) {
            this.prevAnimIndex = this.animIndex;
            this.animIndex = anim;
            this.frameIndex = 0;
            if (this.animIndex >= 0) {
                // Non-negative indices wrap by the number of animations, so 13 with 12 animations
                // plays animation 1. A negative index is stored as it is, and frameData is left
                // unchanged.
                this.animIndex %= this.sheet.frames.length;
                this.frameData = this.sheet.frames[this.animIndex][0] & 1023;
            }
            this.frameTimer = 0;
            this.animFinished = false;
        }
    }


    /**
     * Seeds slot 0 of a fresh two-slot history with the owner's state and snaps this sprite onto
     * the owner. historyCount 1 makes the next recordHistory fill slot 1 before the follower
     * starts to move.
     */
    public void bindTo(Sprite owner)
    {
        this.owner = owner;
        this.history = new int[2][6];
        this.history[0][0] = owner.posX;
        this.history[0][1] = owner.posY;
        this.history[0][2] = owner.state;
        this.history[0][3] = owner.layer;
        this.history[0][4] = owner.animIndex % 8;
        this.history[0][5] = (owner.loop) ? 1 : 0;
        this.loop = owner.loop;
        this.state = owner.state;
        this.layer = owner.layer;
        this.posX = owner.posX;
        this.posY = owner.posY;
        this.historyHead = 0;
        this.historyCount = 1;
        this.historyTail = 0;
    }

    /**
     * Like collidesWith, but tests this sprite's attack box against the other's hitbox;
     * sameLayerOnly true again means layers are ignored.
     */
    public boolean attackHits(Sprite other, boolean sameLayerOnly)
    {
        boolean hit = false;
        if (other != null) {
            boolean overlap = GameUtil.rectsOverlap(
                this.posX + this.attackBox[0], this.posY + this.attackBox[1], this.posX + this.attackBox[2], this.posY + this.attackBox[3],
                other.posX + other.hitbox[0], other.posY + other.hitbox[1], other.posX + other.hitbox[2], other.posY + other.hitbox[3]
            );
            hit = sameLayerOnly ? overlap : (this.layer == other.layer && overlap);
        }
        return hit;
    }


    /**
     * Plays the animation backward one tick at a time, using the same frame entries and durations
     * as advanceFrame.
     */
    public void retreatFrame()
    {
        ++this.frameTimer;
        // There is no upper bound check here, so frameIndex must already be inside the animation.
        if (this.sheet == null || this.frameTimer < (this.sheet.frames[this.animIndex][this.frameIndex] & 65535) >> 10) {
            return;
        }
        --this.frameIndex;
        if (this.frameIndex < 0) {
            this.animFinished = true;
            // Unlike advanceFrame, event 9 fires here whatever Battle.battle holds.
            if ((this.flags & 256 ) != 0) {
                this.world.eventKind = this.kind;
                this.world.eventVariant = this.variant;
                this.world.eventAnim = this.animIndex;
                this.world.fireEvent(9);
            }
            // Looping wraps to the last frame; otherwise the index returns to 0. Unlike
            // advanceFrame, this does not untrigger a persistent sprite.
            if (this.loop) {
                this.frameIndex = this.sheet.frames[this.animIndex].length - 1;
            } else {
                ++this.frameIndex;
            }
        }
        this.frameData = this.sheet.frames[this.animIndex][this.frameIndex] & 1023;
        this.frameTimer = 0;
    }

    /**
     * Starts the shared world effect, looping, 25 pixels above this sprite. While the effect is
     * still triggered a new call is ignored, so calling this on every tick of contact does not
     * restart it.
     */
    public void spawnEffect(int anim)
    {
        // initType marks the effect persistent, so advanceFrame clears triggered at the end of
        // each pass, which lets the next contact start it again.
        if(!this.world.effect.triggered)
        {
            this.world.effect.setAnim(anim, true);
            this.world.effect.triggered = true;
            this.world.effect.active = true;
            this.world.effect.loop = true;
            this.world.effect.posX = this.posX;
            this.world.effect.posY = this.posY-25;
        }
    }

    /**
     * Sum of the current animation's frame durations in ticks, cached by animation index. Example:
     * durations 3, 3 and 2 give 8.
     */
    public int totalDuration()
    {
        if (this.cachedAnimIndex == this.animIndex) {
            return this.cachedDuration;
        }
        int total = 0;
        for (int i = 0; i < this.sheet.frames[this.animIndex].length; ++i) {
            total += (this.sheet.frames[this.animIndex][i] & 65535) >> 10;
        }
        this.cachedDuration = total;
        this.cachedAnimIndex = this.animIndex;
        return total;
    }

    /**
     * Sprites with an owner only follow it. The others save the old position, move by velocity,
     * clamp the player to the map, finish any targeted move and refresh onScreen.
     */
    public void update()
    {
        if (this.owner != null) {
            updateByMode();
        } else {
            // prevX and prevY feed restorePos and the corner slide in clampToTerrain.
            this.prevX = this.posX;
            this.prevY = this.posY;
            this.posX += this.velX;
            this.posY += this.velY;
            if(this == this.world.player) {
                // Keeps the player's whole hitbox inside 0..mapWidth and 0..mapHeight. Example: a
                // hitbox from -8 to 7 allows posX from 8 to mapWidth - 7.
                this.posX = GameUtil.clampInt(this.posX, 0 - this.hitbox[0], this.world.mapWidth - this.hitbox[2]);
                this.posY = GameUtil.clampInt(this.posY, 0 - this.hitbox[1], this.world.mapHeight - this.hitbox[3]);
            }
            // Flag bit 10 marks a move to targetX, targetY. Each axis snaps to its target once it
            // is within one step, and when both match, the sprite stops and the bit is cleared.
            // Example: posX 95, targetX 100 and velX 6 snap to 100.
            if (this.getFlag(10)) {
                if (Math.abs(this.posX - this.targetX) <= Math.abs(this.velX)) {
                    this.posX = this.targetX;
                }
                if (Math.abs(this.posY - this.targetY) <= Math.abs(this.velY)) {
                    this.posY = this.targetY;
                }
                if (this.posX == this.targetX && this.posY == this.targetY) {
                    this.velX = 0; this.velY = 0;
                    this.setFlag(10, false);
                }
            }
            if (this.screenRelative) {
                this.onScreen = this.posX + this.hitbox[2] >= 0 &&
                                this.posX + this.hitbox[0] <= this.world.viewWidth &&
                                this.posY + this.hitbox[3] >= 0 &&
                                this.posY + this.hitbox[1] <= this.world.viewHeight;
            } else {
                this.onScreen = this.posX + this.hitbox[2] >= this.world.cameraX &&
                                this.posX + this.hitbox[0] <= this.world.cameraX + this.world.viewWidth &&
                                this.posY + this.hitbox[3] >= this.world.cameraY &&
                                this.posY + this.hitbox[1] <= this.world.cameraY + this.world.viewHeight;
            }
        }
    }
    /**
     * Undoes the last move made by update.
     */
    public void restorePos() { this.posX = this.prevX; this.posY = this.prevY; }
    /**
     * -1 for keys past the end.
     */
    public short getParam(int key) { return key >= this.params.length ? (short)(-1) : this.params[key]; }

    /**
     * Sets up a sprite after load according to its role bits. Flag 32 registers it in
     * world.members at params[0] with speed 8 and a fixed hitbox. Then, in priority order, 2048
     * makes a patroller, 4096 a chest, and 16384 the world's effect sprite.
     */
    public void initType() {

        if((flags & FLAG_32) !=0) {
            world.members[params[0]] = this;

            this.speed = 8;
            // Overwrites the hitbox in place, so it must already hold four entries, as it does
            // after load.
            this.hitbox[0] = -8;  this.hitbox[1] = -12; this.hitbox[2] = 7; this.hitbox[3] = 2;
        }
        // Every sprite takes its layer from the terrain beneath it here, if its state is nonzero.
        this.tryClimb();
        if((flags & FLAG_2048) != 0)
        {
            this.speed = 2;
            this.chasing = false;
            initPatrol();
            // updateBehavior tests this 64 by 64 attack box, centred on the sprite, against the
            // player to start a chase.
            this.attackBox[0] = -32;this.attackBox[1] = -32;this.attackBox[2] = 32;this.attackBox[3] = 32;
        }
        else if((this.flags & FLAG_4096) != 0) {
            {
                // Animation 1 when this chest's bit is already set for the level, else 0;
                // openChest treats 0 as closed.
                this.animIndex = (GameContext.openedChests[GameContext.level] & (1 << chestIndex)) != 0 ? 1 : 0;
                // For chest sprites, historyHead holds the chest slot, which openChest later uses
                // to set the bit.
                this.historyHead = chestIndex;
                ++chestIndex;
            }
        }

        else if ((this.flags & 16384) != 0) {
            // This becomes the sprite that spawnEffect starts; persistent makes it untrigger when
            // its animation ends.
            this.world.effect = this;
            this.persistent = true;

        }
    }

    /**
     * The player only runs input. Every other sprite raises contact events first, then runs at
     * most one behavior, chosen by flag bit in the order shown.
     */
    public void act() {
        if(this == this.world.player){
            this.handleInput();
        }
        else {
            this.checkCollisions();
            if ((flags & FLAG_2048) != 0) { this.updateBehavior(); }
            else if ((this.flags & FLAG_131072) != 0) { this.collectItem(); }
            else if ((this.flags & FLAG_4096) != 0) { this.openChest(); }
            else if ((this.flags & FLAG_8192) != 0) { this.readSign(); }
            else if ((this.flags & FLAG_32768) != 0) { this.useSavePoint(); }
            else if ((this.flags & FLAG_65536) != 0) { this.updateVisibility(); }
        }
    }

    /**
     * Wraps frame by the current animation's frame count and restarts the tick timer.
     */
    public void setFrame(int frame)
    {
        this.frameIndex = frame % this.sheet.frames[this.animIndex].length;
        this.frameData = this.sheet.frames[this.animIndex][this.frameIndex] & 1023;
        this.frameTimer = 0;
    }

    /**
     * Raises event 4 on body contact with the player and event 5 when the attack box reaches the
     * player, both with layers ignored. Sprites with flag 256 also test every other triggered
     * flag-256 sprite, raising 6 for body contact and 7 for attack contact, with the other
     * sprite's identity in the target fields.
     */
    public void checkCollisions()
    {
        if (this.collidesWith(this.world.player, true)) {
            this.world.eventKind = this.kind;
            this.world.eventVariant = this.variant;
            this.world.eventAnim = this.animIndex;
            this.world.fireEvent(4);
        }
        if (this.attackHits(this.world.player, true)) {
            this.world.eventKind = this.kind;
            this.world.eventVariant = this.variant;
            this.world.eventAnim = this.animIndex;
            this.world.fireEvent(5);
        }
        if ((this.flags & 256) != 0) {
            for (int i = 0; i < this.world.spriteCount; ++i) {
                // The test runs from this sprite's side only; the reverse pair is reported when
                // the other sprite runs this method.
                if (this.world.sprites[i] != null && this.world.sprites[i].triggered && (this.world.sprites[i].flags & 256) != 0 && this.world.sprites[i] != this) {
                    if (this.collidesWith(this.world.sprites[i], true)) {
                        this.world.eventKind = this.kind;
                        this.world.eventVariant = this.variant;
                        this.world.eventAnim = this.animIndex;
                        this.world.targetKind = this.world.sprites[i].kind;
                        this.world.targetVariant = this.world.sprites[i].variant;
                        this.world.targetAnim = this.world.sprites[i].animIndex;
                        this.world.fireEvent(6);
                    }
                    if (!this.attackHits(this.world.sprites[i], true)) continue;
                    this.world.eventKind = this.kind;
                    this.world.eventVariant = this.variant;
                    this.world.eventAnim = this.animIndex;
                    this.world.targetKind = this.world.sprites[i].kind;
                    this.world.targetVariant = this.world.sprites[i].variant;
                    this.world.targetAnim = this.world.sprites[i].animIndex;
                    this.world.fireEvent(7);
                }
            }
        }
    }

    /**
     * One tick of patrol, chase and battle start for a flag-2048 sprite.
     */
    public void updateBehavior() {
        if ( !this.active ) {
            this.velX = 0; this.velY = 0;
            // Counts ticks while inactive; the timer is reset to 0 when a battle starts.
            ++stunTimer;
            if ( stunTimer >= STUCK_LIMIT && this.params[0] == 1 ) {
                this.active = true;
            }
        } else {
            // While chasing, the patrol range is not enforced.
            if ( this.chasing ) {
            } else {
                // Pinning the position to the patrol box lets the bounce test below compare
                // against exact bounds.
                this.posX = GameUtil.clampInt(this.posX, this.minX, this.maxX);
                this.posY = GameUtil.clampInt(this.posY, this.minY, this.maxY);
            }

            // Terrain runs after the patrol clamp, so blocking tiles win over the patrol box.
            clampToTerrain();

            // Contact on the same layer starts a Battle. Result 2 calls setState and skips
            // refreshScene, and any other result fires event 12. The sprite is removed either way.
            if ( this.active && collidesWith(this.world.player, false) && this.params.length >= 2 ) {
                {
                    stunTimer = 0;
                    this.active = false;
                    // params[1] is passed to Battle.start as the team.
                    short teamId = this.params[1];
                    GameContext.world.startTransition(GameContext.screenGraphics, 5, 0);
                    GameContext.backgroundIndex = GameUtil.randomRange(0, GameContext.backgrounds.length - 1);
                    Ui.drawLoading(5);
                    // With ten or more params, params 2 to 9 become four x, y waypoint pairs.
                    if (this.params.length >= 10) waypoints = new short[][] {
                            { this.params[2], this.params[3] },
                            { this.params[4], this.params[5] },
                            { this.params[6], this.params[7] },
                            { this.params[8], this.params[9] },
                    };
                    if(2 == new Battle().start(teamId, 1,0)) {

                        GameContext.setState(0, -1, -1, -1);
                    } else {
                        world.fireEvent(12);
                    }


                    // The sprite is removed from the world whatever the result; the scene is
                    // refreshed only when battleResult is not 2.
                    GameContext.world.removeSprite(this);
                    if(Battle.battleResult != 2) {
                        GameContext.world.refreshScene();
                    }
                }

            } else if ( this.attackHits(this.world.player, false) ) {
                // The first sighting switches to chase: the attack box grows by 3/2, speed rises
                // from 2 to 6, and the patrol box is no longer enforced.
                if ( !this.chasing ) {
                    this.chasing = true;
                    growHitbox();
                    this.speed = 6;
                }
                // Passing the offset from the player makes setVelocity head toward the player.
                this.setVelocity(this.posX - this.world.player.posX, this.posY - this.world.player.posY);
            } else {
                // Losing sight reverses the chase setup and draws a fresh patrol box around the
                // current position.
                if ( this.chasing ) {
                    this.chasing = false;
                    shrinkHitbox();
                    this.speed = 2;
                    initPatrol();
                }
                // Velocity flips when the position equals a bound. Example: bounds 84 and 116 with
                // velX 2, starting from 100, reach 116 after eight steps and turn back.
                if ( this.patrolHoriz ) {
                    if ( this.posX == this.minX || this.posX == this.maxX )
                        this.velX *= -1;
                } else {
                    if ( this.posY == this.minY || this.posY == this.maxY ) {
                        this.velY *= -1;
                    }
                }
            }
        }
    }


    /**
     * Patrol axis and box, set by initPatrol and enforced by updateBehavior while not chasing.
     */
    private boolean patrolHoriz = true;
    private int     minX, minY, maxX, maxY;
    /**
     * Filled from params 2 to 9 before a battle starts.
     */
    short[][] waypoints;

    /**
     * Ring indices and fill count for history; for chest sprites, historyHead holds the chest slot
     * instead.
     */
    private int     historyHead;
    private int     historyTail;
    private int     historyCount;
    /**
     * Ticks spent inactive in updateBehavior.
     */
    private int     stunTimer;
    /**
     * initType sets this to false for flag-2048 sprites.
     */
    private boolean chasing = true;

    /**
     * Near the player, a closed chest shows the effect hint. With at least five params and key 256
     * pressed, it either reports a lock or opens.
     */
    public void openChest()
    {
        if (this.collidesWith(this.world.player, true)) {
            if (this.animIndex == 0) {
                this.world.player.spawnEffect(3);
            }
            if (this.params != null && this.params.length > 4 && GameCore.isPressed(256)) {
                Ui.clearOnExit = true;
                GameCore.clearKeys();
                if (this.animIndex == 0) {
                    // A nonzero params[8] locks the chest unless GameContext.canPickLocks is set;
                    // in that case cancelInteraction is called and the chest stays closed.
                    if (this.params.length > 8 && this.params[8] != 0 && !GameContext.canPickLocks) {
                        Ui.showMessage(GameContext.screenGraphics, "箱子是锁着的", 15, 1);
                        this.world.cancelInteraction();
                    }
                    else{
                        if (this.params[0] == 0) {
                        }
                        this.setAnim(1, false);
                        // Recording the slot bit lets initType show the chest as open when the
                        // level is built again. Example: slot 3 sets bit 8 in openedChests for the
                        // current level.
                        GameContext.openedChests[GameContext.level] |= 1 << this.historyHead;
                        StringBuffer buffer = new StringBuffer();



                        // The message gets text only when params[8] is 1, a case that can reach
                        // here only through canPickLocks.
                        if ( this.params.length > 8 && this.params[8] == 1 ) {
                            buffer.append("施展妙手空空");
                        }
                        // The chest is removed right after opening, before its message is shown.
                        GameContext.world.removeSprite(this);
                        Ui.showMessage(GameContext.screenGraphics, buffer.toString(), 15, 1);
                        GameContext.chestsOpened++;
                    }

                }
            }
        }
    }

    /**
     * Picks up a reward on contact when key 256 is pressed: params[0] picks the reward type and
     * params[1] the amount or id.
     */
    public void collectItem() {
        if (this.collidesWith(this.world.player, true)) {
            this.world.player.spawnEffect(3);
            if ( GameCore.isPressed(256) ) {
                Ui.clearOnExit = true;
                // Type 1 adds params[1] money, 2 one equipment piece and 3 one item; the names
                // come from ItemTable.
                if ( this.params[0] == 1 ) {
                    Ui.showMessage(GameContext.screenGraphics, "获得 " + this.params[1] + " 两银子", 15, 1);
                    GameContext.save.addMoney(this.params[1]);
                } else if ( this.params[0] == 2 ) {
                    GameContext.save.addEquipment(this.params[1], 1);
                    String itemName = ItemTable.equipmentNames[this.params[1]][0];
                    Ui.showMessage(GameContext.screenGraphics, "获得 " + itemName, 15, 1);
                } else {
                    // Other types return at once, so the sprite stays triggered.
                    if ( this.params[0] != 3 ) return;
                    GameContext.save.addItem(this.params[1], 1);
                    String itemName = ItemTable.itemNames[this.params[1]][0];
                    Ui.showMessage(GameContext.screenGraphics, "获得 " + itemName, 15, 1);
                }
                // A direct write, so no event 11 fires, unlike setTriggered(false).
                this.triggered = false;
            }
        }
    }

    /**
     * Queues message params[0] for the world when the player touches the sign and that message is
     * not empty; params[0] must index world.messages.
     */
    public void readSign() {
        if(this.collidesWith(world.player, true)) {
            world.player.spawnEffect(3);
            if(this.params.length>0) {
                if(world.messages[this.params[0]].length()>0) {
                    GameWorld.pendingMessage = this.params[0];
                }
            }
        }
    }

    /**
     * Needs contact on the same layer, since the flag argument is false. The effect appears above
     * the save point, and a confirm press switches to mode 1.
     */
    public void useSavePoint()
    {
        if (this.collidesWith(this.world.player, false)) {
            this.spawnEffect(3);
            if ( GameCore.isConfirmed() ) {
                GameContext.setMode(1);
            }
        }
    }

    /**
     * Clearing fires event 10 with this sprite's identity unless a Battle is current; setting is
     * silent.
     */
    public void setVisible(boolean visible) {
        this.active = visible;
        if (!visible && Battle.battle == null) {
            this.world.eventKind = this.kind;
            this.world.eventVariant = this.variant;
            this.world.eventAnim = this.animIndex;
            this.world.fireEvent(10);
        }
    }

    /**
     * active follows contact with the player every tick, so outside a Battle, event 10 fires on
     * every tick without contact.
     */
    public void updateVisibility() {
        this.setVisible(this.collidesWith(this.world.player, true));
    }

    /**
     * -1 when idle; a value of 0 or more makes drawAt show the explosion and count down.
     */
    public int explosionTimer = -1;


    /**
     * Reads keys for the player each tick: first the terrain push, then at most one direction, or
     * else the idle pose and the action keys.
     */
    public void handleInput() {

        // Runs before the velocities are zeroed, so the push uses the velocity from the previous
        // tick's movement.
        this.clampToTerrain();
        this.velY = this.velX = 0;
        // Directions are checked up, down, left, right in that order, and only the first held one
        // counts. On layer 8 they use animations 8 to 11, otherwise 4 to 7.
        if (GameCore.isPressed(1) || GameCore.isHeld(1)) {
            this.velY = -this.speed;
            this.loop = true;
            if (this.layer == 8) {
                this.setAnim(8, false);
            }
            else this.setAnim(Sprite.ANIM_WALK_DOWN, false);
        }
        else if (GameCore.isPressed(16) || GameCore.isHeld(16)) {
            this.velX = 0;
            this.velY = this.speed;
            this.loop = true;
            if (this.layer == 8) {
                this.setAnim(9, false);
            }
            else this.setAnim(Sprite.ANIM_WALK_LEFT, false);
        }
        else if (GameCore.isPressed(64) || GameCore.isHeld(64)) {
            this.velY = 0;
            this.velX = -this.speed;

            this.loop = true;
            if (this.layer == 8) {
                this.setAnim(10, false);
            }
            else this.setAnim(Sprite.ANIM_WALK_RIGHT, false);
        }
        else if (GameCore.isPressed(MASK_4) || GameCore.isHeld(MASK_4)) {
            this.velY = 0;
            this.velX = this.speed;

            this.loop = true;
            if (this.layer == 8) {
                this.setAnim(11, false);
            }
            else this.setAnim(Sprite.ANIM_WALK_UP, false);
        }

        else {

            // Maps the current animation to its idle pose by keeping its block of eight and its
            // index within four. Example: 5 becomes 1, 7 becomes 3, and 10 stays 10.
            this.setAnim((this.animIndex >> 3 << 3) + this.animIndex % 4, false);
            // Action keys are read only when no direction is held. Keys 8 and 2 can both act in
            // one tick, while 32 is checked only when 2 is not pressed.
            if (GameCore.isPressed(8)) {
                this.switchMode();
            }

            if (GameCore.isPressed(2)) {
                this.handleJobSwitch(GameContext.screenGraphics);
            }

            else if(GameCore.isPressed(32)){
                // The hint is shown only when its text is not empty.
                if(GameContext.hintText.length()>0) {
                    Ui.drawHeaderBar(GameContext.screenGraphics, GameContext.world.name, 32);
                    this.world.showDialog(-1, GameContext.hintPortrait, "剧情提示", "提示："+GameContext.hintText);
                }
            }
        }
    }
}
