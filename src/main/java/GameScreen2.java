import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/**
 * The game: the kids, the snowballs and the rules of the fight. GameScreen draws it from the
 * static fields below and sends it the keys; a thread of its own applies the rules each frame.
 */
public class GameScreen2 extends GameScreen implements Runnable {
    // 1 aiming, 2 throwing, 3 round won, 4 paused, 5 game over, 6 game over with a high score
    static int state;
    static Rect screen;
    static SpriteLayer backgroundGroup;
    static SpriteLayer itemGroup;
    static SpriteLayer actorGroup;
    static int lives;
    static String popupText;
    static int popupX;
    static int popupY;
    static SpriteLayer.Sprite selectedEntity;
    static SpriteLayer.Sprite selectionFrame;
    // The turn's end time while aiming. While paused, the turn's remaining milliseconds, or -1
    // when the game was paused while throwing.
    static long timer;
    static int level;
    static int score;
    static int highScore;

    // Every kid and every snowball belongs to a side, kept in its groupId.
    static final int PLAYER_SIDE = 0;
    static final int ENEMY_SIDE = 1;
    // The player's kid stands at the bottom of the field. The two enemy rows stand where a long
    // and a short throw from it land.
    static final int PLAYER_Y = screenHeight - 30;
    static final int FAR_Y = PLAYER_Y - length(longSteps);
    static final int NEAR_Y = PLAYER_Y - length(shortSteps);
    // The enemies stand in eight columns of 20 px from x = 10, at most one per column.
    static final int COLUMNS = 8;
    // The rows of kindGrid start below the near row, 22 px apart.
    static final int SCENERY_Y = 85;

    int round;
    // The player's kid is actorGroup.sprites[0], the enemies follow it from left to right.
    SpriteLayer.Sprite player;
    // The selected enemy's place among the enemies.
    int selection;
    // -1 or 1 while left or right is held during a throw, else 0.
    int playerMove;
    long popupEnd;
    // One Flight for each snowball, in the order of itemGroup.sprites.
    Vector flights = new Vector();
    Random random = new Random();

    // A snowball in flight: the tables it follows, how far along it is, and where it goes.
    class Flight {
        int[] steps;
        int[] flags;
        int step;
        int travelled;
        int startX;
        int startY;
        int targetX;
        int targetY;
    }

    static int length(int[] steps) {
        int sum = 0;
        for (int i = 0; i < steps.length; i++) {
            sum += steps[i];
        }
        return sum;
    }

    public void startGame(int round, int score) {
        screen = new Rect();
        screen.width = getWidth();
        screen.height = getHeight();
        level = Assets.speedLevel;
        lives = 3;
        GameScreen2.score = score;
        highScore = ((ScoreEntry) SnowWarCanvas.scores.elementAt(0)).score;
        popupText = null;
        startRound(round);
        new Thread(this).start();
    }

    void startRound(int round) {
        this.round = round;
        backgroundGroup = new SpriteLayer(0, 0);
        for (int r = 0; r < kindGrid.length; r++) {
            for (int c = 0; c < gridColumns; c++) {
                add(backgroundGroup, kindGrid[r][c], PLAYER_SIDE, c * screenWidth / gridColumns, SCENERY_Y + r * 22);
            }
        }
        backgroundGroup.sortSprites();
        backgroundDirty = true;
        itemGroup = new SpriteLayer(1, 1);
        flights.removeAllElements();
        actorGroup = new SpriteLayer(2, 2);
        player = add(actorGroup, playerKind, PLAYER_SIDE, 0, PLAYER_Y);
        player.setPosition((screenWidth - player.bounds.width) / 2, PLAYER_Y);
        // 2 + round enemies in columns picked at random, each in the far or the near row.
        boolean[] taken = new boolean[COLUMNS];
        for (int i = 0; i < 2 + round && i < COLUMNS; i++) {
            int column;
            do {
                column = random.nextInt(COLUMNS);
            } while (taken[column]);
            taken[column] = true;
        }
        for (int c = 0; c < COLUMNS; c++) {
            if (taken[c]) {
                add(actorGroup, enemyKind, ENEMY_SIDE, 10 + c * 20, random.nextInt(2) == 0 ? FAR_Y : NEAR_Y);
            }
        }
        selection = 0;
        aim(turnTime());
    }

    SpriteLayer.Sprite add(SpriteLayer layer, int kind, int side, int x, int y) {
        SpriteLayer.Sprite sprite = layer.new Sprite(kind, side, x, y);
        initSprite(sprite);
        layer.addSprite(sprite);
        return sprite;
    }

    // The speed level makes the turn shorter: 10, 7 or 4 seconds.
    long turnTime() {
        return 10000 - 3000 * level;
    }

    // Starts aiming, with time milliseconds to throw.
    void aim(long time) {
        state = 1;
        timer = System.currentTimeMillis() + time;
        select(0);
    }

    // Moves the selection by delta enemies, wrapping around.
    void select(int delta) {
        int enemies = actorGroup.sprites.length - 1;
        selection = ((selection + delta) % enemies + enemies) % enemies;
        selectedEntity = actorGroup.sprites[1 + selection];
        selectionFrame = selectedEntity;
    }

    // The player throws at the selected enemy, unless the turn was lost, and one enemy picked at
    // random throws at the player.
    void startThrowing(boolean playerThrows) {
        state = 2;
        if (playerThrows) {
            throwBall(player, selectedEntity);
        }
        throwBall(actorGroup.sprites[1 + random.nextInt(actorGroup.sprites.length - 1)], player);
    }

    // A throw between the player and the far row takes the long tables, one to the near row the
    // short ones.
    void throwBall(SpriteLayer.Sprite from, SpriteLayer.Sprite to) {
        Flight flight = new Flight();
        SpriteLayer.Sprite ball = add(itemGroup, snowballKind, from.groupId, 0, 0);
        boolean far = from.bounds.y == FAR_Y || to.bounds.y == FAR_Y;
        flight.steps = far ? longSteps : shortSteps;
        flight.flags = far ? longFlags : shortFlags;
        flight.startX = from.bounds.x + (from.bounds.width - ball.bounds.width) / 2;
        flight.startY = from.bounds.y + (from.bounds.height - ball.bounds.height) / 2;
        flight.targetX = to.bounds.x + (to.bounds.width - ball.bounds.width) / 2;
        flight.targetY = to.bounds.y + (to.bounds.height - ball.bounds.height) / 2;
        ball.setPosition(flight.startX, flight.startY);
        flights.addElement(flight);
    }

    // Applies the rules for one frame.
    synchronized void update() {
        if (popupText != null && System.currentTimeMillis() > popupEnd) {
            popupText = null;
        }
        if (state == 1 && System.currentTimeMillis() >= timer) {
            // The time is up: the turn is lost.
            startThrowing(false);
        } else if (state == 2) {
            int x = Math.max(0, Math.min(screenWidth - player.bounds.width, player.bounds.x + 2 * playerMove));
            player.setPosition(x, player.bounds.y);
            for (int i = flights.size() - 1; i >= 0; i--) {
                fly(i);
            }
            if (flights.isEmpty()) {
                endTurn();
            }
        }
    }

    // Moves snowball i one step of its table, or lands it once the table is used.
    void fly(int i) {
        Flight flight = (Flight) flights.elementAt(i);
        SpriteLayer.Sprite ball = itemGroup.sprites[i];
        if (flight.step == flight.steps.length) {
            flights.removeElementAt(i);
            itemGroup.removeSprite(i);
            land(ball);
            return;
        }
        int length = length(flight.steps);
        flight.travelled += flight.steps[flight.step];
        ball.frame = flight.flags[flight.step];
        flight.step++;
        ball.setPosition(flight.startX + (flight.targetX - flight.startX) * flight.travelled / length,
                flight.startY + (flight.targetY - flight.startY) * flight.travelled / length);
    }

    // A landed snowball hits the first kid of the other side under it.
    void land(SpriteLayer.Sprite ball) {
        int hit = actorGroup.findSpriteIndex(ball.collisionBox, ball.groupId == PLAYER_SIDE ? ENEMY_SIDE : PLAYER_SIDE);
        if (hit == -1) {
            return;
        }
        if (ball.groupId == PLAYER_SIDE) {
            actorGroup.removeSprite(hit);
            score += 10 * (level + 1);
            popupText = "+" + 10 * (level + 1);
            popupX = ball.bounds.x;
            popupY = ball.bounds.y;
            popupEnd = System.currentTimeMillis() + 1000;
        } else {
            lives--;
            if (Assets.vibrateOn) {
                vibrate();
            }
            if (Assets.soundOn) {
                try {
                    Manager.playTone(60, 200, 80);
                } catch (Exception e) {
                }
            }
        }
    }

    // With no snowball left in flight: the round is won, the game is over, or the next turn
    // starts.
    void endTurn() {
        if (actorGroup.sprites.length == 1) {
            state = 3;
        } else if (lives <= 0) {
            if (highScore < score) {
                highScore = score;
            }
            state = Assets.snowWarCanvas.qualifiesForScore(score) ? 6 : 5;
        } else {
            aim(turnTime());
        }
    }

    public synchronized void pause() {
        if (state == 1) {
            timer = Math.max(0, timer - System.currentTimeMillis());
            state = 4;
        } else if (state == 2) {
            timer = -1;
            state = 4;
        }
        playerMove = 0;
    }

    public synchronized void keysPressed(boolean fire, boolean back, boolean forward, boolean left, boolean up, boolean right, boolean down) {
        if (back && (state == 1 || state == 2)) {
            // Pauses and shows the menu, which now starts with the resume entry.
            pause();
            Assets.snowWarCanvas.loadMenu();
            Display.getDisplay(Assets.midlet).setCurrent(Assets.snowWarCanvas);
            return;
        }
        switch (state) {
            case 1:
                if (left || up) {
                    select(-1);
                }
                if (right || down) {
                    select(1);
                }
                if (fire) {
                    startThrowing(true);
                }
                break;
            case 2:
                if (left) {
                    playerMove = -1;
                }
                if (right) {
                    playerMove = 1;
                }
                break;
            case 3:
                if (fire) {
                    startRound(round + 1);
                }
                break;
            case 4:
                if (fire) {
                    if (timer == -1) {
                        state = 2;
                    } else {
                        aim(timer);
                    }
                }
                break;
            case 5:
                if (fire) {
                    GameMidlet.showMenu();
                }
                break;
            case 6:
                if (fire) {
                    // NameEntryForm hands its first argument to insertScore as the score.
                    Display.getDisplay(Assets.midlet).setCurrent(new NameEntryForm(score, score));
                }
                break;
        }
    }

    public synchronized void keysReleased(boolean fire, boolean back, boolean forward, boolean left, boolean up, boolean right, boolean down) {
        if (left || right) {
            playerMove = 0;
        }
    }

    public void run() {
        while (Assets.currentScreen == this) {
            update();
            render();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }
}
