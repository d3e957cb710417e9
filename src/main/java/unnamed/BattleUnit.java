/*
 * An abstract battle combatant that keeps three tiers of stats: base values read by load, buffed
 * "Base" values rebuilt by recalcBase plus addBonus over the active buffs, and live values copied
 * by applyStats, with recalcStats running that whole chain. A turn flows from takeTurn into
 * actionLoop, which asks the subclass's chooseAction for a code and dispatches to attackAction,
 * skillAction, itemAction, defendAction, openShop or ultimateAction until one reports the turn
 * used. Hits go through attack or skillHit, which roll dodge, compute damage from guard, speed and
 * armor, and apply freeze, burn and confusion counters that takeTurn later counts down. Animation
 * pacing relies on Ui.waitFrames and the unit's sprites, while global Battle.flags and
 * Battle.battleResult are checked after every action.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class BattleUnit {
    public static final int PHASE_0 = 0;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int PHASE_3 = 3;
    public static final int PHASE_4 = 4;
    public static final int PHASE_5 = 5;
    public static final int PHASE_6 = 6;
    public static final int PHASE_7 = 7;
    public static final int PHASE_8 = 8;
    public static final int PHASE_9 = 9;
    public static final int PHASE_10 = 10;
    public static final int PHASE_11 = 11;
    public static final int PHASE_12 = 12;
    public static final int PHASE_13 = 13;
    public static final int STAGE_0 = 0;
    public static final int STAGE_1 = 1;
    public static final int STAGE_NONE = -1;
    public static final int CHOICE_0 = 0;
    public static final int CHOICE_1 = 1;
    public static final int CHOICE_2 = 2;
    public static final int CHOICE_3 = 3;
    public static final int CHOICE_4 = 4;
    public static final int CHOICE_5 = 5;
    public static final int CHOICE_6 = 6;
    private static final int LIMIT_10 = 10;
    private static final int LIMIT_5 = 5;
    public static final int MASK_5 = 5;
    public static final int MASK_2 = 2;
    public static final int MASK_4 = 4;
    public static final int MASK_8 = 8;
    public static final int MASK_16 = 16;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MASK_24 = 24;

    /**
     * Static, so one value is shared by every unit: applyStatusFrom and applyItemEffect overwrite
     * it, and takeTurn deals it to whichever unit is burning.
     */
    public static int burnDamage = 0;

    /**
     * Stats come in three tiers: base* fields hold loaded values, *Base fields hold base plus
     * buffs (recalcBase then addBonus), and the plain fields are the live values copied by
     * applyStats and read in combat.
     */
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int rage;
    public int maxRage;
    public int atk;     // 攻击力
    public int atkBase;
    public int baseAtk;
    public int baseMaxHp;
    public int baseMaxMp;
    public int baseMaxRage;
    public int baseCrit;
    public int crit;
    public int critBase;
    public int baseHit;
    public int hit;
    public int hitBase;
    public int baseSpeed;
    public int speed;
    public int speedBase; // 速度
    public int baseDef;
    public int def;
    public int defBase;
    /**
     * Used as a percent hit chance in attack, where it is recomputed from aggroBase and the level
     * gap; skillHit reads it as left by the last attack or applyStats.
     */
    public short aggro;
    public short aggroBase;
    public short baseAggro;
    public short guard;     // 百分比减免伤害
    public short guardBase; // 减免
    public short baseGuard;
    /**
     * Divides the target's speed in both damage formulas, so it must be nonzero on any unit that
     * can be struck.
     */
    public short armor;
    public short spareA;
    /**
     * recalcBase adds speedBase / basePeriod to this when the period is positive to form
     * regenBase.
     */
    public short baseRegen;
    public short regenBase;
    public short basePeriod;
    public short regenPeriod;
    public short spareB;
    /**
     * Each status has rate (percent chance the attacker inflicts it), turns (duration it inflicts)
     * and resist (lowers the chance of suffering it), each in the same three tiers as the core
     * stats.
     */
    public short baseFreezeRate;
    public short freezeRateBase;
    public short freezeRate;
    public short baseFreezeTurns;
    public short freezeTurnsBase;
    public short freezeTurns;
    public short baseFreezeResist;
    public short freezeResistBase;
    public short freezeResist;
    public short baseBurnRate;
    public short burnRateBase;
    public short burnRate;
    public short baseBurnTurns;
    public short burnTurnsBase;
    public short burnTurns;
    public short baseBurnResist;
    public short burnResistBase;
    public short burnResist;
    public short baseConfuseRate;
    public short confuseRateBase;
    public short confuseRate;
    public short baseConfuseTurns;
    public short confuseTurnsBase;
    public short confuseTurns;
    public short baseConfuseResist;
    public short confuseResistBase;
    public short confuseResist;
    /**
     * Set on the target by attack and skillHit; draw passes its inverse to drawHitText to pick the
     * text style.
     */
    public boolean critical;

    /**
     * attack sets this true before rolling, and changeHp clears it when damage lands, so it stays
     * true only on a miss; draw then shows the dodge text.
     */
    private boolean dodged; // 是否闪避
    /**
     * skillHit parks pending damage here, and skillAction applies it later with changeHp once the
     * animation delay has passed.
     */
    private int lastDelta;  // 血量变化值
    /**
     * Frames left to show hit text; draw counts it down once per frame and waitAnimations waits
     * this many frames on the first target.
     */
    public int displayTimer;
    /**
     * Filled by canPayCost with the reason a skill cost cannot be paid.
     */
    public String blockReason;
    public short baseLevel;
    public boolean dirtyFlag;
    public Sprite effectSprite;
    public Sprite marker;
    public boolean acted; // 是否行动过
    public boolean showAim;
    /**
     * Remaining turns of each status; takeTurn counts them down and a frozen unit skips its
     * action.
     */
    public short confusedTurns;
    public short burningTurns;
    public short frozenTurns;
    /**
     * Reset to -1 by revivals and resets; applyHeal sets it from elementValue and also uses it as
     * the duration of the buffs it adds.
     */
    public short elementOverride;
    public int spareCountA;
    public int spareCountB;
    public int spareCountC;
    public int flagBits = 0;
    public short[] extraIds = new short[0];
    public short element = -1;
    public short x = 20;         // 横坐标
    public short y = 20;         // 纵坐标
    public boolean alive = true;
    public boolean enabled = false;
    public final byte slotA = 1;
    public final byte slotB = 2;
    public final byte slotC = 3;
    public final byte slotD = 3;
    /**
     * Active buffs packed in [0, skillCount); addBuff replaces an entry with the same element key
     * or appends while fewer than 24 exist, and removeSkill keeps the packing.
     */
    Skill[] skills = new Skill[24];
    public int skillCount = 0;
    public String name;
    public String code;
    public short id;            // 战斗单位id
    public String path;
    public Sprite sprite;
    public short level;
    public String taunt;
    public short talkType;
    public short talkChance;
    public short width;
    public short height;

    public BattleUnit() {
    }

    /**
     * Copies identity, layout and base stats only; the Base and live tiers, hp, mp, rage and buffs
     * keep their defaults until recalcBase and applyStats run, and effectSprite and marker are
     * left null.
     */
    public BattleUnit(BattleUnit src) {
        name = src.name;
        code = src.code;
        id = src.id;
        path = src.path;
        element = src.element;
        extraIds = GameUtil.copyShortArray(src.extraIds);
        if (src.sprite != null) {
            sprite = src.sprite.copy();
        }
        level = src.level;
        flagBits = src.flagBits;
        taunt = src.taunt;
        talkType = src.talkType;
        talkChance = src.talkChance;
        width = src.width;
        height = src.height;
        x = src.x;
        y = src.y;
        baseAtk = src.baseAtk;
        baseMaxHp = src.baseMaxHp;
        baseDef = src.baseDef;
        baseSpeed = src.baseSpeed;
        baseHit = src.baseHit;
        baseCrit = src.baseCrit;
        baseMaxMp = src.baseMaxMp;
        baseMaxRage = src.baseMaxRage;
        baseAggro = src.baseAggro;
        baseGuard = src.baseGuard;
        armor = src.armor;
        baseRegen = src.baseRegen;
        basePeriod = src.basePeriod;
        baseFreezeRate = src.baseFreezeRate;
        baseFreezeTurns = src.baseFreezeTurns;
        baseFreezeResist = src.baseFreezeResist;
        baseBurnRate = src.baseBurnRate;
        baseBurnTurns = src.baseBurnTurns;
        baseBurnResist = src.baseBurnResist;
        baseConfuseRate = src.baseConfuseRate;
        baseConfuseTurns = src.baseConfuseTurns;
        baseConfuseResist = src.baseConfuseResist;
    }

    /**
     * Polls once per frame, for at most 31 frames, until this unit's sprite animation is done and
     * no target's effect sprite is still playing; each pass also resets finished targets to pose
     * 0. Needs a non-empty array whose units all have both sprites, and afterwards waits
     * units[0].displayTimer frames so hit numbers can finish showing.
     */
    private void waitAnimations(BattleUnit[] units) {
        boolean allDone = false;
        int safety = 0;

        while (!allDone) {
            if (safety++ > 30) {
                break;
            }

            Ui.waitFrames(1);

            // A finished own animation sets allDone, but the loop below clears it again while any
            // target effect is still running.
            if (sprite.animFinished) {
                setPose(0);
                allDone = true;
            }

            for (int i = 0; i < units.length; i++) {
                BattleUnit u = units[i];
                if (u.sprite.animFinished) {
                    u.setPose(0);
                }
                if (u.effectSprite.triggered && !u.effectSprite.animFinished) {
                    allDone = false;
                }
            }
        }

        Ui.waitFrames(units[0].displayTimer);
    }

    /**
     * Returns true only when the player confirms and the payment succeeds; a declined prompt never
     * calls spendMoney because of short-circuit evaluation.
     */
    public static boolean reviveParty(Graphics graphics) {
        boolean revived = false;

        if (Ui.confirm(graphics, "复活全体队友，需支付5000银，返回1000银。", false)
                && GameContext.save.spendMoney(4000)) {
            Ui.showMessage(graphics, GameUtil.texts[5], 10, 0);
            GameContext.save.reviveMembers();

            for (int i = 0; i < GameContext.save.members.length; i++) {
                // changeRage clamps each member's gain at their maxRage.
                GameContext.save.members[i].changeRage(300);
            }

            revived = true;
        }

        return revived;
    }

    /**
     * Only when none of the flag bits 8, 64 and 0x200 is set and offerFeature 5 is accepted: it
     * counts the retreat, moves the save position to 28 and resets battleResult to 0, which is why
     * callers test battleResult twice.
     */
    private void endBattleRetreat() {
        if ((Battle.flags & 8) == 0 && (Battle.flags & 64) == 0 && (Battle.flags & 0x200) == 0
                && Ui.offerFeature(GameContext.screenGraphics, 5)) {
            GameContext.retreatCount++;
            GameContext.save.pos = 28;
            Battle.battleResult = 0;
        }
    }

    /**
     * Snaps both sprites to one of two fixed points depending on whether the unit's x lies left of
     * 180, without changing x or y.
     */
    private void faceSide() {
        if (x < 180) {
            sprite.posX = 90;
            sprite.posY = 216;
            effectSprite.posX = sprite.posX;
            effectSprite.posY = sprite.posY;
        } else {
            sprite.posX = 270;
            sprite.posY = 216;
            effectSprite.posX = sprite.posX;
            effectSprite.posY = sprite.posY;
        }
    }

    /**
     * Returns 1 when the turn completes, or passes through 0 (cancelled) or 2 (battle decided)
     * from actionLoop or the burn tick. Dead or frozen units skip the action but still have their
     * status counters advanced.
     */
    public int takeTurn(BattleBase allies, BattleBase enemies, boolean autoMode) {
        int result = 1;

        if (alive && frozenTurns <= 0) {
            // 混乱时站在对方一边行动
            boolean confused = confusedTurns > 0;
            if (confused) {
                autoMode = true;
            } else {
                BattleBase swap = enemies;
                enemies = allies;
                allies = swap;
            }

            int actionResult = actionLoop(enemies, allies, autoMode);

            if (actionResult != 1) {
                return actionResult;
            }

            showAim = false;

            // Restores the original order so the status ticking below sees the parameters as
            // passed.
            if (!confused) {
                BattleBase swap = allies;
                allies = enemies;
                enemies = swap;
            }
        }

        // After an escape the turn is marked used without ticking any status counter.
        if (allies.escaped) {
            acted = true;
        } else {
            if (confusedTurns > 0) {
                confusedTurns--;
            }

            if (burningTurns > 0 && enemies.aliveCount() > 0) {
                // Decremented before damage, so N burn turns deal N-1 ticks: 3 turns give damage
                // at 2 and 1 and none when reaching 0.
                --burningTurns;

                if (burningTurns > 0) {
                    effectSprite.spawn(2, true, false, true, false, x, y - height);
                    changeHp(-burnDamage);
                    Ui.waitFrames(8);
                    effectSprite.setTriggered(false);

                    // Lets the subclass react to the burn damage, passing no target.
                    this.performTurn(allies, enemies, null);
                    Ui.waitFrames(5);
                }

                Battle.battle.tick();

                if (Battle.battleResult == 2) {
                    endBattleRetreat();
                }

                if (Battle.battleResult == 2) {
                    return 2;
                }
            }

            if (frozenTurns > 0) {
                frozenTurns--;
            }

            acted = true;
        }

        return result;
    }

    /**
     * Returns the action code for actionLoop: -1 cancels, 0 passes, 1 to 6 select an action.
     */
    public abstract int chooseAction(boolean autoMode);

    public abstract Skill chooseSkill(boolean autoMode);

    public abstract Skill chooseItem(BattleBase battle, boolean autoMode);

    /**
     * Duration 0 adds nothing. The element argument is the replace key: an existing buff with the
     * same key is replaced with a fresh duration, otherwise the buff is appended, and it is
     * dropped when all 24 slots are full.
     */
    public void addBuff(int skillIndex, int duration, short element) {
        if (duration == 0) {
            return;
        }

        Skill skill = ItemTable.create(2, skillIndex);
        skill.element = element;

        for (int i = 0; i < skillCount; i++) {
            if (skill.element == skills[i].element) {
                skills[i] = skill;
                skills[i].turns = duration;
                return;
            }
        }

        if (skillCount < 24) {
            skills[skillCount] = skill;
            skills[skillCount].turns = duration;
            skillCount++;
        }
    }

    /**
     * Reads one record in a fixed field order; baseMaxMp and baseMaxRage are not read and keep
     * their prior values. An IOException is swallowed, leaving fields read so far updated and the
     * rest unchanged.
     */
    public void load(DataInputStream in) {
        try {
            name = in.readUTF();
            code = in.readUTF();
            id = in.readShort();

            // This short and the one read after baseMaxHp are skipped to keep the stream in step
            // with the record layout.
            in.readShort();
            baseAtk = in.readInt();
            baseDef = in.readInt();
            baseSpeed = in.readInt();
            baseHit = in.readInt();
            baseCrit = in.readInt();
            baseMaxHp = in.readInt();
            in.readShort();

            baseAggro = in.readShort();
            baseGuard = in.readShort();
            armor = in.readShort();
            baseRegen = in.readShort();
            basePeriod = in.readShort();

            baseFreezeResist = in.readShort();
            baseFreezeRate = in.readShort();
            baseFreezeTurns = in.readShort();
            baseBurnResist = in.readShort();
            baseBurnRate = in.readShort();
            baseBurnTurns = in.readShort();
            baseConfuseResist = in.readShort();
            baseConfuseRate = in.readShort();
            baseConfuseTurns = in.readShort();
            baseLevel = in.readShort();
            level = baseLevel;
            // Read unsigned, so the bit set spans 0 to 65535.
            flagBits = in.readUnsignedShort();
            path = in.readUTF();
            element = in.readShort();
            taunt = in.readUTF();
            talkType = in.readShort();
            talkChance = in.readShort();
            width = in.readShort();
            height = in.readShort();
            // Length-prefixed list: a short count followed by that many shorts.
            extraIds = new short[in.readShort()];

            for (int i = 0; i < extraIds.length; i++) {
                extraIds[i] = in.readShort();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Slides only the sprite toward the target over three frames; x and y are untouched. The gap
     * is the horizontal distance minus half of each width and 10 more, signed toward the target:
     * dx 100 with widths 20 and 40 gives 60, steps of 30 and offsets 0, 30 and 60.
     */
    public void moveNear(BattleUnit target) {
        if (target == null) {
            return;
        }

        int dx = target.x - x;
        // The unit in GameContext.units slot 1 aims 30 pixels further right.
        if (this == GameContext.units[1]) {
            dx += 30;
        }

        int dy = target.y - y;
        int distance = (Math.abs(dx) - target.width / 2 - width / 2 - 10) * (dx > 0 ? 1 : -1);
        int stepX = distance >> 1;
        int stepY = dy >> 1;

        for (int step = 0; step < 3; step++) {
            sprite.posX = x + GameUtil.clampInt(step * stepX, 0, distance);
            sprite.posY = y + GameUtil.clampInt(step * stepY, 0, dy) + 1;
            Ui.waitFrames(1);
        }
    }

    /**
     * Rolls freeze, burn and confusion independently, each needing a roll below the attacker's
     * rate minus this unit's resist: rate 30 with resist 10 needs a roll under 20. Freeze and
     * confusion overwrite the remaining turns.
     */
    public void applyStatusFrom(BattleUnit src, int skillBase) {
        if (GameUtil.randomUpTo(99) < src.freezeRate - freezeResist) {
            frozenTurns = src.freezeTurns;
            Ui.setFooter(name + "冰冻" + frozenTurns + "回合");
        }

        // The burnTurns check guards the division below.
        if (GameUtil.randomUpTo(99) < src.burnRate - burnResist && src.burnTurns > 0) {
            int oldTotal = burningTurns * burnDamage;

            burningTurns = src.burnTurns;
            // Merges remaining burn with the new one: 2 turns at 10 leave 20, and a new 4 turns
            // with skillBase 50 add 4*50*20/100 = 40, so burnDamage becomes (20+40)/4 = 15.
            burnDamage = (oldTotal + src.burnTurns * skillBase * 20 / 100) / src.burnTurns;
            Ui.setFooter(name + "灼烧" + burningTurns + "回合");
        }

        if (GameUtil.randomUpTo(99) < src.confuseRate - confuseResist) {
            confusedTurns = src.confuseTurns;
            Ui.setFooter(name + "混乱" + confusedTurns + "回合");
        }
    }

    /**
     * Resolves a basic hit on one target: an aggro roll, then a dodge roll against the target's
     * hit on a 9999 scale unless the target is frozen, then damage, rage gains, status rolls and a
     * reaction pose; dodges and failed aggro rolls give pose 2.
     */
    public void attack(BattleUnit target, int baseDamage, boolean critFlag) {
        // Preset to the miss state; changeHp clears it when the hit lands.
        target.dodged = true;
        target.displayTimer = 5;
        // Level gap adjusts accuracy by a third: aggroBase 80 at level 10 against level 4 gives
        // 82.
        aggro = (short) (aggroBase + (level - target.level) / 3);

        if ((Battle.flags & 64) != 0 && this instanceof EnemyUnit) {
            aggro = 999;
        }

        if (GameUtil.randomUpTo(99) < aggro) {
            if (aggro < 999 && GameUtil.randomUpTo(9999) >= target.hit || target.frozenTurns > 0) {
                // Guard and speed/armor are percentage points off: guard 10, speed 40, armor 4
                // leave 80 percent, so 50 base becomes 40.
                int damage = (100 - target.guard - target.speed / target.armor) * baseDamage / 100;

                System.err.println(name + "攻击 " + target.name);

                // Only negative results are raised to 1; a result of exactly 0 stays 0.
                if (damage < 0) {
                    damage = 1;
                }

                target.critical = critFlag;
                target.changeHp(-damage);

                if (!critFlag) {
                    changeRage(5);
                    target.changeRage(5);
                } else {
                    changeRage(10);
                    target.changeRage(10);
                }

                // Extra rage in proportion to the share of max HP lost: maxRage 100, damage 50,
                // maxHp 500 adds 5.
                target.changeRage(target.maxRage * damage / target.maxHp / 2);
                target.applyStatusFrom(this, damage);
                target.setPose(1);
                target.playAnim(6);
            } else {
                target.setPose(2);
                Ui.setFooter(target.name + "躲过攻击");
            }
        } else {
            target.setPose(2);
        }
    }

    /**
     * Resolves one target of a category 0 skill: plays the hit animation, may miss, and otherwise
     * stores the damage in lastDelta for skillAction to apply later, while status effects from
     * applyItemEffect apply at once.
     */
    public void skillHit(BattleUnit target, int baseDamage, boolean critFlag, Skill skill) {
        target.playAnim(skill.anim);

        if ((Battle.flags & 64) != 0 && this instanceof EnemyUnit) {
            aggro = 999;
        }

        // Skills with hitType 1 never take this miss path, and neither do frozen targets.
        if (target.frozenTurns <= 0 && aggro * 100 - target.hit < GameUtil.randomUpTo(9999) && skill.hitType != 1) {
            target.dodged = true;
            return;
        }

        // Same reduction formula as attack, but here anything at or below 0 becomes 1.
        int damage = (100 - target.guard - target.speed / target.armor) * baseDamage / 100;

        if (damage <= 0) {
            damage = 1;
        }

        target.critical = critFlag;
        target.dodged = false;
        target.lastDelta = -damage;
        target.applyItemEffect(skill, damage);
    }

    /**
     * Reaction hook, called on each target after a hit with the attacker, and on the unit itself
     * after a burn tick with no target.
     */
    public abstract void performTurn(BattleBase allies, BattleBase enemies, BattleUnit target);

    /**
     * Stages a skill: hides every sprite of a side before showing only the caster or target, and
     * with resetPose snaps both to their fixed side positions. Fade is re-enabled at the end of
     * skillAction.
     */
    public void applySkillVisuals(Skill skill, BattleBase allies, BattleBase enemies, BattleUnit target) {
        Ui.setFadeDisabled(skill.fadeOff);

        if (skill.showSelf) {
            for (int i = 0; i < allies.members.length; i++) {
                allies.members[i].sprite.setVisible(false);
            }

            sprite.setVisible(true);
        }

        if (skill.showTarget) {
            for (int i = 0; i < enemies.members.length; i++) {
                enemies.members[i].sprite.setVisible(false);
            }

            if (skill.resetPose) {
                target.faceSide();
            }

            target.sprite.setVisible(true);
        }

        if (skill.resetPose) {
            faceSide();
        }
    }

    /**
     * Casts to PartyUnit, so it throws ClassCastException on any other subclass. Returning false
     * makes actionLoop ask for another action.
     */
    public boolean openShop(BattleBase allies) {
        Ui.buyItem((PartyUnit) this, ItemTable.create(1, GameContext.skillTable[0][1]));
        return false;
    }

    /**
     * Applies an item's effect to this unit and reports whether category 0 or 2 handled it; every
     * other category returns false. itemAction ignores the result.
     */
    public boolean applySkillEffect(BattleBase battle, Skill skill) {
        boolean applied = false;
        switch (skill.category) {
            case 0:
                // Items whose name starts with this prefix grant 150 rage.
                if (skill.name.startsWith("斗神丹")) {
                    skill.rageBonus = 150;
                }

                // Restores run on living units, or on dead ones only when the item revives: maxHp
                // 400, hpPct 25, hpFlat 10 restores 110.
                if (skill.resetsStatus || alive) {
                    changeHp(maxHp * skill.hpPct / 100 + skill.hpFlat);
                    changeMp(maxMp * skill.mpPct / 100 + skill.mpFlat);
                    changeRage(skill.rageBonus);
                }

                if (skill.resetsStatus) {
                    alive = true;
                    elementOverride = -1;
                    confusedTurns = 0;
                    frozenTurns = 0;
                    burningTurns = 0;

                    // 如果没有被消耗并且有成员
                    if (!skill.consumes && battle.members != null) {
                        for (int i = 0; i < battle.members.length; ++i) {
                        }
                    }
                }

                applied = true;
                break;
            case 1:
            default:
                break;
            case 2:
                if (skill.clearFrozen) {
                    frozenTurns = 0;
                }

                if (skill.clearBurn) {
                    burningTurns = 0;
                }

                if (skill.clearConfuse) {
                    confusedTurns = 0;
                }

                // takeTurn checks this flag to end the turn without ticking statuses.
                if (skill.escape) {
                    battle.escaped = true;
                }

                applied = true;
        }

        return applied;
    }

    /**
     * Target mode picks side and count: 0 one ally, 1 skill.count allies, 2 all allies, 3 one
     * enemy, 4 skill.count enemies, 5 all enemies; modes 2 and 5 force automatic picking. Reviving
     * skills pass 0 as the pick filter and others 2; a null result means the pick was cancelled.
     */
    public BattleUnit[] selectTargets(BattleBase allies, BattleBase enemies, boolean autoPick, Skill skill) {
        BattleBase side = allies;
        int count = 1;

        switch (skill.targetMode) {
            case 0:
                break;
            case 1:
                count = skill.count;
                break;
            case 2:
                count = allies.members.length;
                autoPick = true;
                break;
            case 3:
                side = enemies;
                break;
            case 4:
                count = skill.count;
                side = enemies;
                break;
            case 5:
                count = enemies.members.length;
                side = enemies;
                autoPick = true;
                break;
            default:
                side = null;
                break;
        }

        return autoPick ? side.pickTargetsSorted(skill.resetsStatus ? 0 : 2, null, count) : side.pickTargets(skill.resetsStatus ? 0 : 2, null, count);
    }

    /**
     * Repeats until an action method returns true, so a false result such as a cancelled pick asks
     * again. Code -1 returns 0 at once without a tick, unknown codes loop again, and each pass
     * ends with a battle tick and result check; returns 1 normally or 2 when the battle is
     * decided.
     */
    public int actionLoop(BattleBase allies, BattleBase enemies, boolean autoMode) {
        int result = 1;

        for (boolean done = false; !done; ) {
            int action = this.chooseAction(autoMode);
            showAim = false;

            switch (action) {
                case -1:
                    Ui.setFooter("取消出手");
                    return 0;
                case 0:
                    Ui.setFooter("未出手");
                    done = true;
                    break;
                default:
                    break;
                case 1:
                    Ui.setFooter("普通攻击");
                    done = this.attackAction(allies, enemies, autoMode);
                    break;
                case 2:
                    Ui.setFooter("释放技能");
                    done = this.skillAction(allies, enemies, autoMode);
                    break;
                case 3:
                    Ui.setFooter("使用物品");
                    done = this.itemAction(allies, enemies, autoMode);
                    break;
                case 4:
                    Ui.setFooter("防御状态");
                    done = this.defendAction();
                    break;
                case 5:
                    Ui.setFooter("商店购物");
                    done = this.openShop(allies);
                    break;
                case 6:
                    Ui.setFooter("上古神力，破灭昆仑");
                    done = this.ultimateAction();
            }

            Battle.battle.tick();

            // endBattleRetreat can reset battleResult to 0, so the result is read again.
            if (Battle.battleResult == 2) {
                endBattleRetreat();
            }

            if (Battle.battleResult == 2) {
                result = 2;
                break;
            }
        }

        return result;
    }

    /**
     * Only runs when power is positive; power serves as the duration. Effect types 1 to 3 roll
     * only their own status, needing a roll above this unit's resist, the reverse direction of
     * applyStatusFrom, so higher resist still lowers the chance.
     */
    public void applyItemEffect(Skill skill, int skillBase) {
        if (skill.power > 0) {
            if (skill.effectType == 1 && GameUtil.randomUpTo(99) > freezeResist) {
                frozenTurns = (short) skill.power;
                Ui.setFooter(name + "冰冻" + frozenTurns + "回合");
            } else if (skill.effectType == 2 && GameUtil.randomUpTo(99) > burnResist) {
                int oldTotal = burningTurns * burnDamage;
                burningTurns = (short) skill.power;
                // Same merge as in applyStatusFrom, with power as the new turn count.
                burnDamage = (oldTotal + skill.power * skillBase * 20 / 100) / skill.power;
                Ui.setFooter(name + "灼烧" + burningTurns + "回合");
            } else if (skill.effectType == 3 && GameUtil.randomUpTo(99) > confuseResist) {
                confusedTurns = (short) skill.power;
                Ui.setFooter(name + "混乱" + confusedTurns + "回合");
            }

            byte duration = skill.power;

            // Type 4 adds one buff per listed id, keyed by the skill id so recasting refreshes
            // rather than stacks.
            if (skill.effectType == 4) {
                for (int i = 0; i < skill.targetIds.length; ++i) {
                    addBuff(skill.targetIds[i], duration, skill.id);
                }

                recalcStats();
            }

            if (skill.effectType == 5) {
                // Type 5 strips timed positive buffs.
                clearBuffs(true);
                recalcStats();
            }
        }
    }

    /**
     * Only scene 2 checks anything; other scenes always allow. Costs are signed deltas added to
     * the current value, with the percent part taken from the current value: mp 30, mpCost -20,
     * mpCostPct -50 gives 30-20-15 = -5, blocked as lacking energy.
     */
    public boolean canPayCost(int scene, Skill skill) {
        if (scene == 2) {
            if (hp + skill.hpCost + skill.hpCostPct * hp / 100 < 0) {
                blockReason = "生命不足";
                return false;
            }

            if (mp + skill.mpCost + skill.mpCostPct * mp / 100 < 0) {
                blockReason = "精气不足";
                return false;
            }

            if (rage + skill.rageCost + skill.rageCostPct * rage / 100 < 0) {
                blockReason = "怒气不足";
                return false;
            }
        }

        return true;
    }

    /**
     * A null pick returns false so actionLoop asks again, while an empty pick uses the turn.
     * Damage is rolled once and dealt to every target, then each target gets its reaction and the
     * sprite's facing is restored.
     */
    public boolean attackAction(BattleBase allies, BattleBase enemies, boolean autoMode) {
        Ui.setFooter("选择被打的对象");
        BattleUnit[] targets;

        if (autoMode) {
            targets = enemies.pickTargetsSorted(2, this, 1);
            Ui.waitFrames(8);
        } else {
            targets = enemies.pickTargets(2, this, 1);
        }

        if (targets == null) {
            return false;
        } else if (targets.length <= 0) {
            return true;
        } else {
            Ui.setFooter(name + "开始攻击");

            // The taunt is spoken only for talkType 0 and with talkChance percent odds.
            if (taunt.length() > 0 && talkType == 0 && GameUtil.randomUpTo(99) < talkChance) {
                Ui.setFooter(taunt);
                Ui.waitFrames(3);
            }

            boolean oldFlip = this.sprite.flipX;

            // A confused unit turns around when it stands nearer the centre line at x 180 than its
            // target, or when both it and the target are enemies.
            if (confusedTurns > 0 && (Math.abs(x - 180) < Math.abs(targets[0].x - 180) || this instanceof EnemyUnit && targets[0] instanceof EnemyUnit)) {
                this.sprite.flipX = !this.sprite.flipX;
            }

            this.setPose(12);
            this.moveNear(targets[0]);
            boolean critHit = false;

            // Crit is compared against a roll bounded by 9999, a finer scale than the 99-bounded
            // status rolls.
            if (GameUtil.randomUpTo(9999) < crit) {
                critHit = true;
            }

            // A crit adds def on top of the rolled range.
            int damage = GameUtil.randomRange(atk, def) + (critHit ? def : 0);
            this.setPose(3);
            targets[0].playAnim(critHit ? 5 : 7);
            Ui.waitFrames(2);

            for (int i = 0; i < targets.length; ++i) {
                targets[i].showAim = false;
                this.attack(targets[i], damage, critHit);
            }

            if (critHit && !targets[0].dodged) {
                Ui.startFlash(3, 16711680);
            }

            this.waitAnimations(targets);
            Ui.setFooter(null);

            for (int i = 0; i < targets.length; ++i) {
                targets[i].performTurn(enemies, allies, this);
            }

            this.sprite.flipX = oldFlip;
            Ui.waitFrames(5);
        }

        return true;
    }

    /**
     * Adds one buff to the running Base tier, with each percent taken from the total so far, so
     * percent buffs compound in array order: maxHp 200 with two +10 percent buffs becomes 220,
     * then 242. Attack and defense both use growPct, and only the three resists read statBonuses.
     */
    public void addBonus(Skill skill) {
        maxHp += skill.maxHpFlat + skill.maxHpPct * maxHp / 100;
        maxMp += skill.maxMpFlat + skill.maxMpPct * maxMp / 100;
        maxRage += skill.rageBonus;
        atkBase += skill.atkFlat + skill.growPct * atkBase / 100;
        defBase += skill.defFlat + skill.growPct * defBase / 100;
        speedBase += skill.speedFlat + skill.speedPct * speedBase / 100;
        hitBase += skill.hitFlat;
        critBase += skill.critFlat;
        guardBase += skill.guardFlat;
        aggroBase += skill.aggroFlat;

        if (skill.statBonuses != null
                && skill.statBonuses.length >= 3) {
            freezeResistBase += skill.statBonuses[0];
            burnResistBase += skill.statBonuses[1];
            confuseResistBase += skill.statBonuses[2];
        }
    }

    /**
     * Costs are paid only after a skill and non-empty targets are chosen, so cancelling costs
     * nothing; both failure cases return false to re-prompt. Damage is computed once; hits resolve
     * during the animation and are applied to non-dodging targets only after the delay.
     */
    public boolean skillAction(BattleBase allies, BattleBase enemies, boolean autoMode) {
        Ui.setFooter("选择技能");
        Skill skill = this.chooseSkill(autoMode);

        if (skill == null) {
            return false;
        }

        BattleUnit[] targets = this.selectTargets(allies, enemies, autoMode, skill);

        if (targets == null) {
            return false;
        }

        if (targets.length <= 0) {
            return false;
        } else {
            // Skipped when both HP cost fields are zero so changeHp's display and dodge reset do
            // not fire.
            if (skill.hpCostPct != 0 || skill.hpCost != 0) {
                changeHp(skill.hpCostPct * hp / 100 + skill.hpCost);
            }

            changeMp(skill.mpCostPct * mp / 100 + skill.mpCost);
            changeRage(skill.rageCostPct * rage / 100 + skill.rageCost);
            Ui.setFooter("使用技能" + skill.name);

            for (int i = 0; i < targets.length; ++i) {
                targets[i].showAim = false;
            }

            setPose(13);
            playAnim(skill.castAnim);
            // Waits half the cast animation before effects start.
            Ui.waitFrames(sprite.totalDuration() / 2);

            // Phase 2 stages the visuals before damage and phase 1 after the delay.
            if (skill.phase == 2) {
                applySkillVisuals(skill, allies, enemies, targets[0]);
            }

            if (skill.category == 0) {
                boolean critHit = false;

                if (GameUtil.randomUpTo(9999) < crit) {
                    critHit = true;
                }

                int roll = GameUtil.randomRange(atk, def);
                // Percent then flat: a non-crit roll of 100 with dmgPct 50 and dmgFlat 20 deals
                // 100*150/100+20 = 170.
                int scaled = ((critHit ? def : 0) + roll) * (skill.dmgPct + 100) / 100;
                int damage = skill.dmgFlat + scaled;

                // The caster gains rage only from skills whose rage cost fields are both
                // non-negative.
                if (skill.rageCost >= 0 && skill.rageCostPct >= 0) {
                    if (!critHit) {
                        changeRage(5);
                    } else {
                        changeRage(10);
                    }
                }

                for (int i = 0; i < targets.length; ++i) {
                    this.skillHit(targets[i], damage, critHit, skill);

                    if (!critHit) {
                        targets[i].changeRage(5);
                    } else {
                        targets[i].changeRage(10);
                    }

                    // Same lost-HP rage share as attack, using the absolute value.
                    targets[i].changeRage(Math.abs(damage) * targets[i].maxRage / targets[i].maxHp / 2);
                }
            } else if (skill.category == 1) {
                Ui.waitFrames(effectSprite.totalDuration() / 2);

                for (int i = 0; i < targets.length; ++i) {
                    targets[i].applyHeal(skill);
                    targets[i].playAnim(skill.anim);
                }
            }

            int targetDuration = targets[0].effectSprite.totalDuration();
            int delay = skill.delay;

            Ui.waitFrames(delay);

            if (skill.phase == 1) {
                applySkillVisuals(skill, allies, enemies, targets[0]);
            }

            if (skill.screenFx == 1) {
                Ui.startFade(true, false);
            } else if (skill.screenFx == 2) {
                Ui.startFade(false, true);
            } else if (skill.screenFx == 3) {
                Ui.startFade(true, true);
            }

            // Modes 3 and 4 also switch the battle theme to 5, saving the previous one in
            // lastTheme.
            if (skill.flashMode == 1) {
                Ui.startFlash(1, 16711680);
            } else if (skill.flashMode == 2) {
                Ui.startFlash(1, 16711680);
            } else if (skill.flashMode == 3) {
                Ui.startFlash(2, 16711680);
                Ui.lastTheme = Ui.battleTheme;
                Ui.battleTheme = 5;
            } else if (skill.flashMode == 4) {
                Ui.startFlash(2, 16711680);
                Ui.lastTheme = Ui.battleTheme;
                Ui.battleTheme = 5;
            }

            // Together with the earlier wait, this totals the first target's effect duration.
            Ui.waitFrames(targetDuration - delay);

            if (skill.category == 0) {
                for (int i = 0; i < targets.length; ++i) {
                    if (!targets[i].dodged) {
                        // Applies the damage stored by skillHit; dodged targets take none.
                        targets[i].changeHp(targets[i].lastDelta);
                    }
                    targets[i].performTurn(enemies, allies, this);
                }
            }

            Ui.setFadeDisabled(false);
            Ui.waitFrames(2);
            Battle.battle.endTick();
            return true;
        }
    }

    /**
     * Heals by percent of max plus flat. Reviving heals first clear both kinds of buffs on a dead
     * unit before recalculating, then clear all statuses. Status types 1 and 2 add buffs whose
     * duration is elementValue, and type 3 strips negative buffs and statuses.
     */
    public void applyHeal(Skill skill) {
        changeHp(maxHp * skill.hpGainPct / 100 + skill.hpGainFlat);
        changeMp(maxMp * skill.mpGainPct / 100 + skill.mpGainFlat);

        if (skill.resetsStatus) {
            if (!alive) {
                clearBuffs(true);
                clearBuffs(false);
                recalcStats();
            }

            alive = true;
            elementOverride = -1;
            confusedTurns = 0;
            frozenTurns = 0;
            burningTurns = 0;
        }

        if (skill.statusType > 0 && skill.statusType < 3) {
            elementOverride = (short) skill.elementValue;

            for (int i = 0; i < skill.targetIds.length; ++i) {
                addBuff(skill.targetIds[i], elementOverride, skill.id);
            }

            recalcStats();
        }

        if (skill.statusType == 3) {
            clearBuffs(false);
            recalcStats();
        }
    }

    /**
     * Three paths: escape items, items whose name starts with the checked prefix, and targeted
     * items. One unit is consumed before the effect plays. A targeted item returns skill.consumes,
     * so a non-consuming item leaves the turn unused and actionLoop asks again.
     */
    public boolean itemAction(BattleBase allies, BattleBase enemies, boolean autoMode) {
        Ui.setFooter("选择物品");
        Skill skill = this.chooseItem(allies, autoMode);

        if (skill == null) {
            return false;
        }

        Ui.setFooter("使用物品" + skill.name);
        BattleUnit[] targets;

        if (skill.escape) {
            // Flag bit 4 forbids escape, and the item is not consumed.
            if ((Battle.flags & 4) != 0) {
                Ui.showMessage(GameContext.screenGraphics, "不允许逃跑", -1, 3);
                return false;
            }

            this.applySkillEffect(allies, skill);
            GameContext.save.addItem(skill.id, -1);
            this.setPose(5);
            this.playAnim(9);
            Ui.waitFrames(this.effectSprite.totalDuration());
            this.setPose(0);
            Ui.waitFrames(2);
            return true;
        } else if (skill.name.startsWith("印度")) {
            if ((Battle.flags & 64) != 0) {
                Ui.showMessage(GameContext.screenGraphics, "本次战斗不可使用", 10, 0);
                return false;
            }

            Ui.showMessage(GameContext.screenGraphics, "使用" + skill.name, 10, 0);
            Battle.battle.enemies.applyTo(this);
            GameContext.save.addItem(skill.id, -1);
            this.setPose(5);
            this.playAnim(9);
            Ui.waitFrames(this.effectSprite.totalDuration());
            this.setPose(0);
            Ui.waitFrames(5);
            return true;
        } else {
            targets = this.selectTargets(allies, enemies, autoMode, skill);

            if (targets != null && targets.length != 0) {
                GameContext.save.addItem(skill.id, -1);
                this.setPose(5);

                for (int i = 0; i < targets.length; ++i) {
                    targets[i].applySkillEffect(allies, skill);

                    // Only restoring items keep hit text showing.
                    if (skill.hpPct > 0 || skill.hpFlat > 0) {
                        targets[i].displayTimer = 5;
                    }

                    targets[i].playAnim(9);
                }

                waitAnimations(targets);
                return skill.consumes;
            } else {
                return false;
            }
        }
    }

    /**
     * Each set mask bit excludes a state: 2 dead, 4 confused, 8 burning, 16 frozen; mask 18
     * rejects dead or frozen units.
     */
    public boolean canAct(int disabledMask) {
        return (alive || (disabledMask & 2) == 0)
                && (confusedTurns <= 0 || (disabledMask & 4) == 0)
                && (burningTurns <= 0 || (disabledMask & 8) == 0)
                && (frozenTurns <= 0 || (disabledMask & 16) == 0);
    }

    /**
     * Records the delta for hit text even when flag bit 64 keeps an enemy's HP unchanged. Reaching
     * 0 clears every timed buff and status and marks the unit dead.
     */
    public void changeHp(int delta) {
        if ((Battle.flags & 64) == 0 || !(this instanceof EnemyUnit)) {
            hp += delta;
        }

        lastDelta = delta;
        if (hp <= 0) {
            hp = 0;
            clearBuffs(true);
            clearBuffs(false);
            alive = false;
        } else if (hp > maxHp) {
            // lastDelta shows only the real gain: hp 90 of 100 healed by 20 shows +10.
            lastDelta -= hp - maxHp;
            hp = maxHp;
        }

        dodged = false;
        displayTimer = 5;
    }

    public void changeMp(int delta) {
        mp += delta;
        mp = GameUtil.clampInt(mp, 0, maxMp);
    }

    public abstract void setPose(int pose);

    /**
     * Walks backward because removeSkill shifts later entries left. Removes only timed buffs whose
     * polarity matches; the negative pass also clears freeze, burn and confusion.
     */
    public void clearBuffs(boolean positiveOnly) {
        for (int i = this.skillCount - 1; i >= 0; --i) {
            if (this.skills[i].turns > 0 && positiveOnly == this.skills[i].isPositive) {
                this.removeSkill(i);
            }
        }

        if (!positiveOnly) {
            this.burningTurns = 0;
            this.confusedTurns = 0;
            this.frozenTurns = 0;
        }
    }

    public void changeRage(int delta) {
        rage += delta;
        rage = GameUtil.clampInt(rage, 0, maxRage);
    }

    /**
     * Spawns at the sprite's current position, which moveNear may have shifted away from x and y.
     */
    public void playAnim(int index) {
        effectSprite.spawn(index, true, true, false, false, sprite.posX, sprite.posY);
    }

    /**
     * Index must be below skillCount; later entries shift left and the freed tail slot is nulled.
     */
    public void removeSkill(int index) {
        skills[index] = null;

        for (int i = index; i < skillCount - 1; i++) {
            skills[i] = skills[i + 1];
        }

        skillCount--;
        skills[skillCount] = null;
    }

    public void draw(Graphics graphics) {
        // 战斗角色
        if (sprite.triggered && sprite.active) {
            sprite.drawAt(graphics, 0, 0);

            if (this instanceof EnemyUnit) {
                graphics.setColor(3355443);
                graphics.drawRect(sprite.posX - 10 - 1, sprite.posY - height - 5, 21, 3);
                graphics.setColor(16711680);
                // The bar is 20 pixels at full HP: 150 of 300 HP fills 10.
                graphics.fillRect(sprite.posX - 10, sprite.posY - height - 4, 20 * hp / maxHp, 2);
            }
        } else {
            marker.triggered = false;
            marker.active = false;
        }

        if (effectSprite.triggered) {
            effectSprite.drawAt(graphics, 0, 0);
            effectSprite.advanceFrame();
        }

        if (showAim) {
            marker.triggered = true;
            marker.active = true;
            marker.loop = true;
            marker.drawAt(graphics, 0, 0);
            marker.advanceFrame();
        }

        if (displayTimer > 0) {
            if (dodged) {
                // The text rises as displayTimer counts down from 5, drifting one pixel per frame.
                Ui.drawHitText(graphics, "闪避", x, y - height - 20 + displayTimer, !critical);
            } else if (lastDelta != 0) {
                Ui.drawHitText(graphics, (lastDelta > 0 ? "+" : "-") + Math.abs(lastDelta), x, y - height - 20 + displayTimer, !critical);
            }

            --displayTimer;
        }

        // Frozen units hold their current frame.
        if (frozenTurns <= 0) {
            sprite.advanceFrame();
        }
    }

    /**
     * 计算基础属性
     */
    public void recalcBase() {
        maxHp = baseMaxHp;
        maxMp = baseMaxMp;
        maxRage = baseMaxRage;
        atkBase = baseAtk;
        defBase = baseDef;
        speedBase = baseSpeed;
        hitBase = baseHit;
        critBase = baseCrit;
        aggroBase = baseAggro;
        guardBase = baseGuard;
        regenPeriod = basePeriod;
        regenBase = baseRegen;

        if (regenPeriod > 0) {
            // Speed raises regeneration: speedBase 60 with period 20 adds 3.
            regenBase += speedBase / regenPeriod;
        }

        freezeRateBase = baseFreezeRate;
        freezeTurnsBase = baseFreezeTurns;
        freezeResistBase = baseFreezeResist;
        burnRateBase = baseBurnRate;
        burnTurnsBase = baseBurnTurns;
        burnResistBase = baseBurnResist;
        confuseRateBase = baseConfuseRate;
        confuseTurnsBase = baseConfuseTurns;
        confuseResistBase = baseConfuseResist;
    }

    // 全部恢复
    public void resetBattle() {
        alive = true;
        hp = maxHp;
        mp = maxMp;
        elementOverride = -1;
        confusedTurns = 0;
        frozenTurns = 0;
        burningTurns = 0;
        applyStats();
    }

    /**
     * Dead units return with a tenth of max HP and MP, rounded down: maxHp 455 gives 45.
     */
    public void resetAfterBattle() {
        if (!alive) {
            hp = maxHp / 10;
            mp = maxMp / 10;
        }

        alive = true;
        elementOverride = -1;
        confusedTurns = 0;
        frozenTurns = 0;
        burningTurns = 0;
        applyStats();
    }

    /**
     * Copies without reapplying buffs, so any change to buffs must go through recalcStats.
     */
    public void applyStats() {
        hp = GameUtil.clampInt(hp, 0, maxHp);
        mp = GameUtil.clampInt(mp, 0, maxMp);
        rage = GameUtil.clampInt(rage, 0, maxRage);
        atk = atkBase;
        def = defBase;
        speed = speedBase;
        hit = hitBase;
        crit = critBase;
        aggro = aggroBase;
        guard = guardBase;
        freezeRate = freezeRateBase;
        freezeTurns = freezeTurnsBase;
        freezeResist = freezeResistBase;
        burnRate = burnRateBase;
        burnTurns = burnTurnsBase;
        burnResist = burnResistBase;
        confuseRate = confuseRateBase;
        confuseTurns = confuseTurnsBase;
        confuseResist = confuseResistBase;
    }

    /**
     * Rebuilds stats from base values alone, ignoring active buffs.
     */
    public void refreshStats() {
        recalcBase();
        applyStats();
    }

    /**
     * Dead units keep their buffs frozen in time. Ticking before recalcStats means expired buffs
     * stop counting this turn.
     */
    public void beginTurn() {
        if (alive) {
            acted = false;
            showAim = false;
            setPose(0);
            critical = false;
            tickBuffs();
            recalcStats();
        }
    }

    public boolean defendAction() {
        // Buff 80 for one turn under key -1; the owner's next beginTurn ticks it to 0 and removes
        // it.
        addBuff(80, 1, (short) -1);
        recalcStats();
        setPose(5);
        playAnim(12);
        Ui.waitFrames(5);
        return true;
    }

    public boolean ultimateAction() {
        if ((Battle.flags & 64) != 0) {
            Ui.showMessage(GameContext.screenGraphics, "上古神力使用无效", -1, 3);
            return false;
        }

        // Returns whether the offer was accepted, so declining asks for another action.
        boolean paid = Ui.offerFeature(GameContext.screenGraphics, 4);

        if (paid) {
            Battle.battle.enemies.applyTo(this);
        }

        return paid;
    }

    /**
     * Shows one status effect by priority, frozen, then confused, then burning; the freeze effect
     * sits at the unit's feet and the others above its head.
     */
    public void drawStatus() {
        if (alive) {
            if (frozenTurns > 0) {
                effectSprite.spawn(4, true, false, true, false, x, y);
            } else if (confusedTurns > 0) {
                effectSprite.spawn(3, true, false, true, false, x, y - height);
            } else if (burningTurns > 0) {
                effectSprite.spawn(2, true, false, true, false, x, y - height);
            } else {
                effectSprite.setTriggered(false);
            }
        }
    }

    /**
     * Unlike clearBuffs, removes untimed buffs too.
     */
    public void clearSkills() {
        for (int i = 0; i < skillCount; ++i) {
            skills[i] = null;
        }

        skillCount = 0;
        recalcStats();
    }

    /**
     * Backward so removals do not skip entries. Buffs with negative turns are never decremented
     * and stay until clearSkills; a buff with 0 turns is removed at once.
     */
    public void tickBuffs() {
        for (int buffIndex = skillCount - 1; buffIndex >= 0; --buffIndex) {
            if (skills[buffIndex].turns > 0) {
                --skills[buffIndex].turns;
            }

            if (skills[buffIndex].turns == 0) {
                removeSkill(buffIndex);
            }
        }
    }

    /**
     * Rebuilds every stat from base plus all buffs and keeps hp in proportion when max HP grows:
     * 100 of 200 becomes 150 of 300. A shrinking max only clamps hp.
     */
    public void recalcStats() {
        int oldMaxHp = maxHp;
        int oldHp = hp;
        recalcBase();

        for (int i = 0; i < skillCount; ++i) {
            addBonus(skills[i]);
        }

        // Keeping max HP at least 1 keeps the divisions in draw and in the rage formulas away from
        // zero.
        if (maxHp <= 1) {
            maxHp = 1;
        }

        if (maxHp > oldMaxHp && oldMaxHp > 0) {
            hp = maxHp * oldHp / oldMaxHp;
        }

        if (hp <= 0) {
            hp = 0;
        }

        if (hp > maxHp) {
            hp = maxHp;
        }

        if (maxMp <= 1) {
            maxMp = 1;
        }

        if (mp > maxMp) {
            mp = maxMp;
        }

        applyStats();
    }
}
