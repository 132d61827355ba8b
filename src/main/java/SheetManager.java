import javax.microedition.lcdui.Image;

/**
 * The sprite sheets, one per sheet id, each loaded from /id.png in the jar the first time it is
 * asked for.
 */
public class SheetManager {
    /**
     * The sheets cut into more than one frame or with a collision box smaller than the frame:
     * id, frame columns, then the insets left, top, right and bottom. Every other sheet is one
     * frame, its collision box the whole frame.
     */
    static final int[][] layouts = {
        {GameScreen.playerKind, 1, 2, 2, 2, 0},
        {GameScreen.enemyKind, 1, 2, 2, 2, 0},
        {GameScreen.snowballKind, 3, 0, 0, 0, 0},
        {GameScreen.kindThirteen, 2, 0, 0, 0, 0}
    };
    Sheet[] sheets = new Sheet[32];

    public Sheet get(int id) {
        if (sheets[id] == null) {
            try {
                sheets[id] = new Sheet(Image.createImage("/" + id + ".png"));
            } catch (Exception e) {
                // No image for this id: there is no sheet.
                return null;
            }
            for (int i = 0; i < layouts.length; i++) {
                if (layouts[i][0] == id) {
                    sheets[id].frameColumns = layouts[i][1];
                    sheets[id].insetLeft = layouts[i][2];
                    sheets[id].insetTop = layouts[i][3];
                    sheets[id].insetRight = layouts[i][4];
                    sheets[id].insetBottom = layouts[i][5];
                }
            }
        }
        return sheets[id];
    }

    public Image getImage(int id) {
        return get(id).image;
    }

    class Sheet {
        Image image;
        int tilesX = 1;
        int tilesY = 1;
        int frameColumns = 1;
        int frameRows = 1;
        int insetLeft;
        int insetTop;
        int insetRight;
        int insetBottom;

        Sheet(Image image) {
            this.image = image;
        }
    }
}
