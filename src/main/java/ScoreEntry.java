/**
 * One row of the high-score table. recordId is the row's record in the store, -1 until it is
 * stored.
 */
public class ScoreEntry {
    String name;
    int score;
    int recordId = -1;
}
