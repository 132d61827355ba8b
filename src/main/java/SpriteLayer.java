/*
 * Keeps one draw layer's sprites in an array that is copied to a new size on each add or remove,
 * and answers which sprites of a group overlap a rectangle. sortSprites orders them by bounds
 * depth, lowest first. Each Sprite takes its frame size, frame count and collision box from its
 * sheet in Assets.imageBank, and draws either one animation frame, a grid of tiles or the plain
 * image.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class SpriteLayer {
  int	layerId;
  int	zOrder;
  Sprite[]	sprites;
  
  
  SpriteLayer(int layerId, int zOrder) {
    this.layerId = layerId;
    this.zOrder = zOrder;
    sprites = new Sprite[0];
  }
  
  
  /**
   * Appends at the end, so sprites keep the order they were added in until sortSprites runs.
   */
  void addSprite(Sprite sprite) {
    int i;
    Sprite[] newSprites = new Sprite[sprites.length+1];
    
    for (i = 0; i < sprites.length; ++i) {
      newSprites[i] = sprites[i];
    }
    
    newSprites[sprites.length] = sprite;
    sprites = newSprites;
  }
  
  
  void removeSprite(int idx) {
    int i, j;
    Sprite newSprites[];
    
    // An index outside the array, such as findSpriteIndex's -1, is ignored. The remaining sprites
    // keep their order.
    if (sprites == null || idx < 0 || idx >= sprites.length) {
      return;
    }
    
    newSprites = new Sprite[sprites.length-1];
    
    for (i = 0, j = 0; i < sprites.length; ++i) {
      if (i != idx) {
        newSprites[j] = sprites[i];
        ++j;
      }
    }
    
    sprites = newSprites;
  }

  
  /**
   * Returns each sprite of the group whose collision box meets b, in array order; the active flag
   * is not checked.
   */
  Vector findSprites(Rect b, int groupId) {
    int i;
    Vector out = new Vector();
    
    for (i = 0; i < sprites.length; ++i) {
      if (sprites[i].groupId != groupId) {
        continue;
      }
      
      if (b.intersects(sprites[i].collisionBox)) {
        out.addElement(sprites[i]);
      }
    }
    
    return out;
  }
  
  
  /**
   * Returns the index of the first match, or -1, which removeSprite ignores.
   */
  int findSpriteIndex(Rect b, int groupId) {
    int i;
    int out = -1;
    
    for (i = 0; i < sprites.length; ++i) {
      if (sprites[i].groupId != groupId) {
        continue;
      }
      
      if (b.intersects(sprites[i].collisionBox)) {
        out = i;
        break;
      }
    }
    
    return out;
  }
  
  
  public void sortSprites() {
    sortByKey(sprites);
  }
  
  
  /**
   * Bubble sort in place by bounds.depth(), smallest first; the strict comparison keeps sprites of
   * equal depth in their earlier order.
   */
  private static void sortByKey(Sprite[] sortables) {
    int i, k;
    Sprite temp;

    for (i = sortables.length-1; i > 0; --i) {
      for (k = 0; k < i; ++k) {
        if (sortables[k].bounds.depth() > sortables[k+1].bounds.depth()) {
          temp = sortables[k+1];
          sortables[k+1] = sortables[k];
          sortables[k] = temp;
        }
      }
    }
  }
  
  
  class Sprite {
    boolean      active;
    boolean      animated;
    boolean      tiled;
    
    int        imageId;
    int        	groupId;
    int         ownerId   = -1;
    int         frame;
    int 	frameCount;
    int         lastTick;
    int         spawnCount;
    int         spawnLimit;
    int         spawnFlags;
    
    Rect      bounds;
    Rect      collisionBox;
    
    SheetManager.Sheet         sheet;
    Object	userData;
    
    
    Sprite(int imageId, int groupId, int x, int y) {
      bounds = new Rect();
    
      this.imageId = imageId;
      this.groupId = groupId;
      
      bounds.x = x;
      bounds.y = y;
      
      refreshBounds();
    }
  
    
    /**
     * Frame size is the image size times the tile counts, divided by the frame grid: a 64 by 32
     * image with one tile, 4 columns and 1 row gives 16 by 32 and four frames, so the sprite
     * animates. The collision box is that frame shrunk by the sheet insets. If the sheet is not in
     * the bank, the method returns after marking the sprite active and leaves sizes and collision
     * box as they were.
     */
    void refreshBounds() {
      active = true;
      sheet = Assets.imageBank.get(imageId);

      if (sheet == null) {
        return;
      }

      bounds.width = sheet.image.getWidth() * sheet.tilesX;
      bounds.height = sheet.image.getHeight() * sheet.tilesY;
      
      bounds.width /= sheet.frameColumns;
      bounds.height /= sheet.frameRows;

      collisionBox = new Rect(bounds);
      collisionBox.x += sheet.insetLeft;
      collisionBox.y += sheet.insetTop;
      collisionBox.width -= sheet.insetLeft+sheet.insetRight;
      collisionBox.height -= sheet.insetTop+sheet.insetBottom;
      
      frame = 0;
      frameCount = sheet.frameColumns*sheet.frameRows;
      
      animated = frameCount > 1;
      tiled = sheet.tilesX > 1 || sheet.tilesY > 1;
    }
    
    
    /**
     * Sets both rectangles afresh; the collision box is placed from the sheet insets rather than
     * moved, so its size is kept.
     */
    void setPosition(int x, int y)
    {
      bounds.x = x;
      bounds.y = y;
      
      collisionBox.x = x+sheet.insetLeft;
      collisionBox.y = y+sheet.insetTop;
    }
    
    
    /**
     * Shifts both rectangles by the same amount, so the collision box keeps its offset inside
     * bounds.
     */
    void move(int dX, int dY) {
      bounds.x += dX;
      collisionBox.x += dX;

      bounds.y += dY;
      collisionBox.y += dY;
    }
    
    
    /**
     * An animated sheet draws only the current frame through a clip, as drawSpriteFrame does, and
     * its tiles are not repeated. A tiled sheet that is not animated draws tilesX by tilesY copies
     * of the image side by side.
     */
    void draw(Graphics g) {
      int i, k, perline;
      
      if (!active) {
        return;
      }

      if (animated) {
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        
        perline = sheet.image.getWidth()/bounds.width;
        g.drawImage(sheet.image, bounds.x-(frame%perline) * bounds.width, bounds.y-(frame/perline) * bounds.height, g.TOP | g.LEFT);

        g.setClip(0, 0, 128, 160);
      }
      else {
        if (tiled) {
          for (i = 0; i < sheet.tilesX; ++i) {
            for (k = 0; k < sheet.tilesY; ++k) {
              g.drawImage(sheet.image, bounds.x+i*sheet.image.getWidth(), bounds.y+k*sheet.image.getHeight(), g.TOP | g.LEFT);
            }
          }
        }
        else {
          g.drawImage(sheet.image, bounds.x, bounds.y, g.TOP | g.LEFT);
        }
      }
    }
  }
}
