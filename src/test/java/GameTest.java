/*
 * Plays GameScreen2 through its rules. Each test starts a new game from the menu. Most then stop
 * the game's own thread and call update one frame at a time, so throws, hits, dodges, pauses,
 * rounds and game over can be checked step by step.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class GameTest {
    GameScreen2 game;

    @Before
    public void newGame() {
        game = Phone.newGame();
    }

    /**
     * Enemies left: every kid but the player's, which is at index 0.
     */
    int enemies() {
        return GameScreen2.actorGroup.sprites.length - 1;
    }

    SpriteLayer.Sprite player() {
        return GameScreen2.actorGroup.sprites[0];
    }

    // The turn's time runs out: the player loses the throw and an enemy throws.
    void loseTurn() {
        // An end time already passed makes the next update treat the turn as lost and call
        // startThrowing(false).
        GameScreen2.timer = System.currentTimeMillis() - 1;
        game.update();
    }

    @Test
    public void startAimsAtAnEnemyWithTheTimerRunning() {
        assertEquals(1, GameScreen2.state);
        long left = GameScreen2.timer - System.currentTimeMillis();
        // The timer holds an end time, so what is left is at most turnTime, which is 10000 - 3000
        // = 7000 ms at level 1.
        assertTrue(left > 0 && left <= 10000 - 3000 * Assets.speedLevel);
        assertEquals(Assets.speedLevel, GameScreen2.level);
        assertEquals(3, GameScreen2.lives);
        // A new game is round 0, and startRound places 2 + round enemies.
        assertEquals(2, enemies());
        // startRound resets the selection to 0 and aim's select(0) keeps it there, on the first
        // enemy after the player's kid.
        assertSame(GameScreen2.actorGroup.sprites[1], GameScreen2.selectedEntity);
        assertSame(GameScreen2.selectedEntity, GameScreen2.selectionFrame);
        assertEquals(GameScreen2.ENEMY_SIDE, GameScreen2.selectedEntity.groupId);
    }

    @Test
    public void aimThrowAndHit() {
        Phone.holdFrames(game);
        // With two enemies, select(1) moves the selection from 0 to 1, which is sprites[2].
        // select(-1) computes ((1 - 1) % 2 + 2) % 2 = 0 and goes back to sprites[1].
        Phone.gameKey(Phone.RIGHT);
        assertSame(GameScreen2.actorGroup.sprites[2], GameScreen2.selectedEntity);
        Phone.gameKey(Phone.LEFT);
        SpriteLayer.Sprite target = GameScreen2.selectedEntity;
        assertSame(GameScreen2.actorGroup.sprites[1], target);

        // Fire throws the player's ball first, so it is itemGroup.sprites[0]. An enemy's ball
        // follows it.
        Phone.gameKey(Phone.FIRE);
        assertEquals(2, GameScreen2.state);
        SpriteLayer.Sprite ball = GameScreen2.itemGroup.sprites[0];
        assertEquals(GameScreen2.PLAYER_SIDE, ball.groupId);
        boolean far = target.bounds.y == GameScreen2.FAR_Y;
        int[] steps = far ? GameScreen.longSteps : GameScreen.shortSteps;
        int[] flags = far ? GameScreen.longFlags : GameScreen.shortFlags;
        // The target's row is one table length above the player's, so (targetY - startY) *
        // travelled / length comes to -travelled. The y therefore falls by exactly each step.
        for (int i = 0; i < steps.length; i++) {
            int y = ball.bounds.y;
            game.update();
            assertEquals(y - steps[i], ball.bounds.y);
            assertEquals(flags[i], ball.frame);
        }
        // At the end of its table the ball sits on the target. The next update finds no step left
        // and lands it.
        assertTrue(ball.collisionBox.intersects(target.collisionBox));
        // Updates continue until both balls have landed and endTurn has left state 2.
        Phone.framesWhile(game, 2);
        assertEquals(1, enemies());
        assertNotSame(target, GameScreen2.actorGroup.sprites[1]);
        // One hit scores 10 * (level + 1), which is 20 at level 1, and shows the popup "+20".
        assertEquals(10 * (GameScreen2.level + 1), GameScreen2.score);
        assertEquals("+" + GameScreen2.score, GameScreen2.popupText);
    }

    @Test
    public void aLostTurnHasOnlyTheEnemyThrowAndItsBallHitsOrIsDodged() {
        Phone.holdFrames(game);
        // Only the enemy throws, so itemGroup holds one ball.
        loseTurn();
        assertEquals(2, GameScreen2.state);
        assertEquals(1, GameScreen2.itemGroup.sprites.length);
        assertEquals(GameScreen2.ENEMY_SIDE, GameScreen2.itemGroup.sprites[0].groupId);
        Phone.framesWhile(game, 2);
        // The player stood still under the ball aimed at its centre, so the hit takes lives from 3
        // to 2 and endTurn starts aiming again.
        assertEquals(2, GameScreen2.lives);
        assertEquals(1, GameScreen2.state);

        // Holding right while the ball flies takes the player out of its way.
        loseTurn();
        // keyPressed is called alone here, because gameKey would release the key at once. Ten
        // frames at playerMove 1 move the player 2 px each, 20 px in all.
        int x = player().bounds.x;
        game.keyPressed(Phone.RIGHT);
        for (int i = 0; i < 10; i++) {
            game.update();
        }
        game.keyReleased(Phone.RIGHT);
        assertEquals(x + 20, player().bounds.x);
        game.update();
        assertEquals(x + 20, player().bounds.x);
        Phone.framesWhile(game, 2);
        // The ball lands where the player stood, so lives stay at 2. The score stays 0 because the
        // player never threw.
        assertEquals(2, GameScreen2.lives);
        assertEquals(0, GameScreen2.score);
    }

    @Test
    public void theLastHitWinsTheRoundAndFireStartsTheNextWithOneMoreEnemy() {
        Phone.holdFrames(game);
        // Two enemies take two turns, and each return ball that hits costs a life. Three lives
        // outlast the two turns, and endTurn checks for a won round before it checks lives.
        while (enemies() > 0) {
            Phone.gameKey(Phone.FIRE);
            Phone.framesWhile(game, 2);
        }
        assertEquals(3, GameScreen2.state);
        int lives = GameScreen2.lives;
        // Two hits at 10 * (level + 1) each.
        assertEquals(20 * (GameScreen2.level + 1), GameScreen2.score);
        Phone.gameKey(Phone.FIRE);
        // startRound(round + 1) rebuilds the field with 2 + 1 enemies. It resets neither lives nor
        // score.
        assertEquals(1, GameScreen2.state);
        assertEquals(3, enemies());
        assertEquals(lives, GameScreen2.lives);
        assertEquals(20 * (GameScreen2.level + 1), GameScreen2.score);
    }

    @Test
    public void hidingOrTheBackKeyPausesAndResumeGoesOn() {
        // Hiding the canvas while aiming turns the timer from an end time into the milliseconds
        // left, as pause does.
        game.hideNotify();
        assertEquals(4, GameScreen2.state);
        long left = GameScreen2.timer;
        assertTrue(left > 0 && left <= 10000);
        // Fire resumes with aim(timer), so the new end time is now plus what was left, never
        // later.
        Phone.gameKey(Phone.FIRE);
        assertEquals(1, GameScreen2.state);
        assertTrue(GameScreen2.timer - System.currentTimeMillis() <= left);

        // Back pauses and shows the menu, whose first entry is then text 20, Resume.
        Phone.gameKey(Phone.BACK);
        assertEquals(4, GameScreen2.state);
        Phone.waitUntil(() -> Phone.shown() == Assets.snowWarCanvas);
        assertEquals(20, SnowWarCanvas.menuItems[0]);
        // Selecting Resume shows the game again, still paused until fire.
        SnowWarCanvas.menuIndex = 0;
        Phone.menuKeys(Phone.FIRE);
        Phone.waitUntil(() -> Phone.shown() == game);
        assertEquals(4, GameScreen2.state);
        Phone.gameKey(Phone.FIRE);
        assertEquals(1, GameScreen2.state);
    }

    @Test
    public void pausedWhileThrowingGoesOnThrowing() {
        Phone.holdFrames(game);
        Phone.gameKey(Phone.FIRE);
        game.update();
        int y = GameScreen2.itemGroup.sprites[0].bounds.y;
        // Pausing while throwing sets timer to -1. update changes nothing in state 4, so the ball
        // holds still.
        game.pause();
        assertEquals(4, GameScreen2.state);
        assertEquals(-1, GameScreen2.timer);
        // Fire sees timer == -1 and goes back to state 2, and the flight goes on from where it
        // stopped.
        game.update();
        assertEquals(y, GameScreen2.itemGroup.sprites[0].bounds.y);
        Phone.gameKey(Phone.FIRE);
        assertEquals(2, GameScreen2.state);
        game.update();
        assertTrue(GameScreen2.itemGroup.sprites[0].bounds.y < y);
    }

    @Test
    public void aBallThatFindsNoOneMisses() {
        Phone.holdFrames(game);
        Phone.gameKey(Phone.FIRE);
        SpriteLayer.Sprite target = GameScreen2.selectedEntity;
        // Lifting the target 40 px off its row leaves the landed ball's collision box touching no
        // enemy, so land finds hit == -1 and returns.
        target.setPosition(target.bounds.x, target.bounds.y - 40);
        Phone.framesWhile(game, 2);
        assertEquals(2, enemies());
        assertEquals(0, GameScreen2.score);
        assertNull(GameScreen2.popupText);
        // findSpriteIndex's no-match result removes no one.
        GameScreen2.actorGroup.removeSprite(-1);
        assertEquals(2, enemies());
    }

    @Test
    public void changingTheSpeedDropsTheGameAndKeepingItKeepsIt() {
        Phone.gameKey(Phone.BACK);
        Phone.waitUntil(() -> Phone.shown() == Assets.snowWarCanvas);
        // With Resume first, entry 2 is Options.
        SnowWarCanvas.menuIndex = 2;
        // Opening the options and going back without a change keeps the game and the Resume entry.
        Phone.menuKeys(Phone.FIRE, Phone.BACK);
        assertSame(game, Assets.currentScreen);
        assertEquals(20, SnowWarCanvas.menuItems[0]);

        // A changed speed drops the game: no current screen, and the menu starts with New game
        // again.
        Phone.menuKeys(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.BACK);
        assertNull(Assets.currentScreen);
        assertEquals(0, SnowWarCanvas.menuItems[0]);
        // The speed goes back to 0 so the tests that follow run at one speed.
        Assets.speedLevel = 0;
    }

    @Test
    public void noLifeLeftIsGameOverAndFireShowsTheMenu() {
        Phone.holdFrames(game);
        // With one life, the enemy ball of a lost turn ends the game. State 5 shows that a score
        // of 0 earned no place in the table.
        GameScreen2.lives = 1;
        loseTurn();
        Phone.framesWhile(game, 2);
        assertEquals(5, GameScreen2.state);
        Phone.gameKey(Phone.FIRE);
        assertNull(Assets.currentScreen);
        Phone.waitUntil(() -> Phone.shown() == Assets.snowWarCanvas);

        // With one life and a score of 50, endTurn raises highScore to 50 and state 6 asks for a
        // name.
        game = Phone.holdFrames(Phone.newGame());
        GameScreen2.lives = 1;
        GameScreen2.score = 50;
        loseTurn();
        Phone.framesWhile(game, 2);
        assertEquals(6, GameScreen2.state);
        assertEquals(50, GameScreen2.highScore);
    }
}
