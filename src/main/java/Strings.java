/**
 * The game's English texts. The screens index them by number, so an entry never moves.
 */
public class Strings {
    /**
     * Entry 20 is Resume and entry 0 New game. The tests tell a paused game from none by
     * SnowWarCanvas.menuItems[0] being 20 or 0, so the menu holds indices into this array, not
     * texts. Entry 23 is the help text, with its paragraphs split by \n. The keys it names, 4, 6,
     * 2, 8 and 5, are the key codes 52, 54, 50, 56 and 53 that the tests press, which are the
     * characters' code values. Options reads texts 12 to 17 for its entries and the speed names.
     */
    static String[] texts = {
        "New game",
        "Options",
        "High scores",
        "About",
        "Exit",
        "Time left",
        "Level",
        "Score",
        "High score",
        "Back",
        "Select",
        "Send",
        "Sound",
        "Music",
        "Speed",
        "Slow",
        "Normal",
        "Fast",
        "Sending scores...",
        "Paused",
        "Resume",
        "Game over",
        "Name",
        "Snowball fight! The kids across the yard are waiting for you. \n "
                + "Each turn you have a few seconds to aim: the markers show the kid you aim at. "
                + "Left or up picks the previous kid, right or down the next, and fire throws. "
                + "When the time runs out you lose your throw. \n "
                + "Every turn one of the other kids throws back at you. While the balls fly, "
                + "hold left or right to run out of the way. \n "
                + "A far kid takes a long throw, a near kid a short one. Each hit scores ten "
                + "points for every speed level, and a round is won when no kid is left. "
                + "The next round brings one more. \n "
                + "You have three lives, and each ball that hits you takes one. The game is over "
                + "when none is left. \n "
                + "Keys: 4 or left, 6 or right, 2 or up, 8 or down, 5 or fire. The left soft key "
                + "pauses the game and shows the menu, where Resume brings it back. A paused game "
                + "goes on with fire. \n "
                + "The speed in the options makes each turn shorter. Changing it during a game "
                + "ends that game. A high score asks for your name, and the high scores can be "
                + "sent to the score server from their screen with the right soft key.",
        "Next",
        "Play",
        "New high score",
        "",
        "Press fire and enter",
        "your name",
        "Server reply: ",
        "Sending scores failed"
    };
}
