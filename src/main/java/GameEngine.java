import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameEngine
{
  public static final int[] emptyInts = {};
  private static int[] hudColors = { 0x202040, 0x402020, 0x204020, 0x403010, 0x303030 };
  private static int[] dropChances = {};
  private static int[] bonusLevelThresholds = {
      0, 1, 3, 17, 24
  };
  private static int[] bonusTypes = {};
  private static int[] bonusMessageIds = {
      1644102000, 1644102001, 1644102002,
      1644102003, 1644102004, 1644102005, 1644102006,
      1644102007, 1644102008, 1644102009, 1644102010,
      1644102011, 1644102012, 1644102013, 1644102014,
      1644102015
  };
  public static final int[] bonusInfoIds = {
      1644101971, 1644101972, 1644101973, 1644101974,
      1644101975, 1644101976, 1644101977, 1644101978,
      1644101979, 1644101980, 1644101981, 1644101982,
      1644101983, 1644101984, 1644101985, 0
  };
  private static int paddleAccelTime = 325;
  private static int paddleDecelTime = 25;
  public static Object hudFont;
  private static int gameTime;
  private static int lastDropTime;
  private static int nextBlinkTime;
  private static int nextPulseTime;
  public static int stageTimer;
  public static int difficulty;
  public static int gameMode;
  public static int level;
  private static int currentLevel;
  private static int lives;
  private static boolean gameCompleted;
  private static int livesLostInLevel;
  private static boolean specialBonusCollected;
  private static int levelScore;
  private static int clearBonus;
  private static int totalBonus;
  private static int score;
  private static boolean extraLifeAwarded;
  public static int state;
  private static int pendingState = -1;
  public static boolean resumed;
  private static boolean stateChanged;
  private static int ballBonus;
  private static int perfectBonus;
  private static int secretMessageId;
  private static int titleId;
  public static int options;
  private static int scrollHitCount;
  private static int scrollStep;
  private static int scrollRows;
  private static int paddleWidth;
  private static int paddleSpriteWidth;
  private static boolean companionActive;
  private static boolean startWide;
  private static boolean startShield;
  private static int slowUntil;
  private static int flickerUntil;
  private static int portalTimer;
  private static int messageDuration;
  private static int queuedMessageDuration;
  private static int messageElapsed;
  private static int messageWidth;
  private static int powerTimer;
  private static int explosionDelay;
  private static int trailStep;
  private static int cannonSide;
  private static int shieldLevel;
  private static int activePortal;
  private static int lastShotTime;
  private static int messageId;
  private static int queuedMessageId;
  private static int paddleVelocity;
  public static int playfieldX;
  private static int playfieldHeight;
  private static boolean redrawOnStart;
  public static boolean fullRedraw;
  private static boolean scoreDirty;
  private static boolean messageDirty;
  private static boolean livesDirty;
  private static int dirtyY;
  private static int dirtyHeight;
  private static int titleBarOffset;
  private static int titleBarHeight;
  private static int[] brickCounts = new int[6];
  private static int ballSpeed;
  private static int unitCount;
  private static int[] unitFracX = new int[20];
  private static int[] unitFracY = new int[20];
  private static int[] unitAngles = new int[20];
  private static int[] unitTypes = new int[20];
  private static int[] unitSpeeds = new int[20];
  private static int[] bonusFracX = new int[5];
  private static int[] bonusFracY = new int[5];
  private static int[] bonusKinds = new int[5];
  private static int activePower;
  private static int powerCounter;
  private static int lastBonus;
  private static int[] pendingExplosions = new int[10];
  private static int[] explosionBuffer = new int[10];
  private static int pendingExplosionCount;
  private static int[] groupOffsetX = new int[8];
  private static int[] groupOffsetY = new int[8];
  private static int segStartX;
  private static int segStartY;
  private static int segEndX;
  private static int segEndY;
  private static int segMinX;
  private static int segMaxX;
  private static int segMinY;
  private static int segMaxY;
  private static int hitDistance;
  private static int hitKind;
  private static boolean hasMultiplierBrick;
  private static int multiplier;
  private static int hitStreak;
  private static int breakableTotal;
  public static int breakableLeft;
  private static int[] blinkPicks = new int[3];
  private static int[] tileCells = new int[30];
  private static int[] effectRadii = new int[15];
  private static Sprite shieldSprite = new Sprite();
  private static Sprite playerSprite = new Sprite();
  private static Sprite companionSprite = new Sprite();
  private static Sprite ballSprite = new Sprite();
  private static Sprite pointerSprite = new Sprite();
  private static Sprite childSprites[] = new Sprite[80];
  private static Sprite unitSprites[] = new Sprite[20];
  private static Sprite tileSprites[] = new Sprite[30];
  private static Sprite effectPool[] = new Sprite[15];
  private static Sprite bonusSprites[] = new Sprite[5];
  private static Sprite leftArrow = new Sprite();
  private static Sprite rightArrow = new Sprite();
  private static Sprite progressBar = new Sprite();
  private static Sprite effectSprite = new Sprite();
  private static Sprite titleBar = new Sprite();
  private static Sprite pulseSprite = new Sprite();
  private static boolean reservedFlag = false;
  public static boolean extraOption = false;
  private static int hudY;
  private static boolean ballLaunched = false;
  public static boolean abortRequested;
  public static boolean shadowsEnabled = true;
  public static int panelX;
  public static int panelY;
  public static int panelWidth;
  public static int panelRowHeight;
  private static int spareCounter;

  static
  {
    int[] zeros = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    for (int i = 0; i < 20; i++)
      unitSprites[i] = new Sprite();
    for (int i = 0; i < 80; i++)
      childSprites[i] = new Sprite();
    for (int i = 0; i < 30; i++)
      tileSprites[i] = new Sprite();
    for (int i = 0; i < 15; i++)
      effectPool[i] = new Sprite();
    for (int i = 0; i < 5; i++)
      bonusSprites[i] = new Sprite();

    abortRequested = false;
    spareCounter = 0;
  }

  public static void saveGame(boolean active)
  {
    SaveData.active = active;
    SaveData.lives = lives;
    SaveData.level = level;
    SaveData.score = score;
    GameControl.saveSettings();
  }

  private static void setPaddleWidth(int width)
  {
    int animation = 66;
    int effect = -1;

    if (width == 0)
    {
      width = gameMode != 4 && difficulty == 2 ? 40 : 48;

      if (startWide)
      {
        width = 56;
        startWide = false;
      }
      if (paddleWidth == 0)
        animation = 122;
    }
    else if (width < paddleWidth)
    {
      effect = 265;
    }
    else if (width > paddleWidth)
    {
      effect = 266;
    }
    paddleWidth = width;

    setPaddleAnimation(-1, animation, 66, effect);

    setPaddleX(playerSprite.x);
  }

  // The board is 26 x 26 cells; indices from 676 on are the moving tiles.
  private static boolean isBreakable(int cell)
  {
    if (Level.cells[cell] == -2)
      cell--;
    switch (Level.cells[cell])
    {
    case -1:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 14:
    case 21:
    case 24:
    case 30:
      return false;
    case 22:
      if ((Level.cellParams[cell] & 0x100) != 0)
      {
        return true;
      }

      return false;
    default:
      return true;
    }
  }

  private static void loadLevel()
  {
    int resource = 0;

    switch (gameMode)
    {
    case 0:
    case 1:
      resource = 1661206957;
      break;
    case 2:
      resource = 1661206958;
      break;
    case 3:
      resource = 1661206959;
      break;
    case 4:
      resource = Ui.levelResources[level];
      break;
    default:
      break;
    }

    Level.load(Resources.readBytes(resource));
    Resources.releaseChunk(resource);

    breakableTotal = 0;
    for (int j = 0; j < 6; j++)
    {
      brickCounts[j] = 0;
    }
    hasMultiplierBrick = false;

    Level.movingCount = Math.min(Level.movingCount, 30);
    for (int j = 0; j < Level.movingCount; j++)
    {
      byte kind = Level.cells[j + 676];
      int animation = kind + 136;
      tileCells[j] = j + 676;
      tileSprites[j].setAnimation(animation, animation);

      if (isBreakable(j + 676))
        breakableTotal++;
      switch (kind)
      {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        brickCounts[kind]++;
        break;
      default:
        break;
      }
    }

    for (int j = 0; j < 676; j++)
    {
      byte kind = Level.cells[j];
      switch (kind)
      {
      case -2:
      case -1:
        break;
      case 19:
        Level.cells[j] = -1;
        Level.cells[j + 1] = -1;
        addUnit(((j + 1) % 26 << 3) - 4, (j / 26 << 3) + 4 - 4, 45, 1, 256);

        break;
      default:
        switch (kind)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          brickCounts[kind]++;
          break;
        case 23:
          hasMultiplierBrick = true;
          break;
        default:
          break;
        }

        int animation = kind + 136;
        if (AnimationData.frames[5][animation].length > 1) {
          spawnTileSprite(j, animation, animation);
        }
        if (isBreakable(j)) {
          breakableTotal++;
        }
        break;
      }
    }
    breakableLeft = breakableTotal;
    DirtyRegionBuffer.beginFrame();
  }

  private static int paddleFrame(int animation)
  {
    switch (animation)
    {
    case 66:
    case 68:
      switch (paddleWidth)
      {
      case 48:
        animation += 4;
        break;
      case 56:
        animation += 8;
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }

    return animation;
  }

  private static int companionFrame(int animation)
  {
    switch (animation)
    {
    case 66:
    case 68:
    case 70:
    case 72:
    case 74:
    case 76:
    case 78:
      if (Level.mirrored)
        animation += 28;
      else
        animation += 14;
      break;
    case 122:
      if (Level.mirrored)
        animation = 124;
      break;
    case 128:
    case 130:
      if (Level.mirrored)
        animation = 314;
      else
        animation = 313;
      break;
    case 265:
    case 266:
      if (Level.mirrored)
        animation += 4;
      else
        animation += 2;
      break;
    default:
      break;
    }

    return animation;
  }

  // target: 0 = bottom paddle only, 1 = companion paddle only, other = both
  private static void setPaddleAnimation(int target, int start, int next, int effect)
  {
    if (target != 1)
    {
      int frame = paddleFrame(66);
      playerSprite.setAnimation(frame, frame);

      paddleSpriteWidth = playerSprite.right - playerSprite.left;
    }

    int startFrame = paddleFrame(start);
    int nextFrame = paddleFrame(next);
    if (target != 1)
    {
      playerSprite.setAnimation(startFrame, nextFrame);
      ballSprite.setAnimation(effect, nextFrame == -1 ? -1 : ballSprite.nextAnimation);
    }

    if (target != 0)
    {
      companionSprite.setAnimation(companionFrame(startFrame), companionFrame(nextFrame));
      pointerSprite.setAnimation(companionFrame(effect), nextFrame == -1 ? -1 : pointerSprite.nextAnimation);
    }
  }

  private static void resetState()
  {
    redrawOnStart = false;
    pendingState = 0;
  }

  public static void newGame(int mode)
  {
    Ui.style = -1;
    gameMode = mode;
    score = 0;
    lives = (options & 2) != 0 ? 10 : 5;
    gameCompleted = false;
    resetState();
  }

  public static void continueGame()
  {
    gameMode = 4;
    lives = SaveData.lives;
    level = SaveData.level;
    score = SaveData.score;
    resetState();
  }

  private static Sprite spawnTileSprite(int cell, int start, int next)
  {
    for (int slot = Level.movingCount; slot < 30; slot++)
    {
      if (!tileSprites[slot].isActive()) {
        tileSprites[slot].setAnimation(start, next);
        tileSprites[slot].x = cell % 26 << 3;
        tileSprites[slot].y = cell / 26 << 3;
        if (next == -1) {
          tileCells[slot] = -1;
        }
        else {
          tileCells[slot] = cell;
          if (tileSprites[slot].isActive() && Level.cells[cell] != -1) {
            invalidateCell(cell);
          }
        }
        return tileSprites[slot];
      }
    }
    return null;
  }

  private static void spawnEffect(int x, int y, int animation, int radius)
  {
    for (int i = 0; i < 15; i++)
      if (!effectPool[i].isActive()) {
        effectPool[i].x = x;
        effectPool[i].y = y;
        effectPool[i].setAnimation(animation, -1);
        effectRadii[i] = radius;
        return;
      }
  }

  private static void spawnBonus(int cell, int kind)
  {
    for (int i = 0; i < 5; i++)
      if (!bonusSprites[i].isActive()) {
        int offsetX = 8;
        int offsetY = 18;
        if (cell >= 676) {
          byte group = Level.movingGroups[cell - 676];
          cell = Level.movingCells[cell - 676];
          offsetX = 8 + groupOffsetX[group];
          offsetY = 18 + groupOffsetY[group];
        }
        bonusSprites[i].x = Math.min(Math.max(12, (cell % 26 << 3) + offsetX), 196);

        bonusSprites[i].y = (cell / 26 << 3) + offsetY;
        int animation = kind + 271;
        bonusSprites[i].setAnimation(animation, animation);
        bonusFracX[i] = 0;
        bonusFracY[i] = 0;
        bonusKinds[i] = kind;
        return;
      }
  }

  private static void cancelBonuses()
  {
    for (int i = 0; i < 5; i++)
      if (bonusSprites[i].isActive() && bonusKinds[i] != -1) {
        bonusSprites[i].setAnimation(319, -1);
        bonusKinds[i] = -1;
      }
  }

  private static void swap(Sprite[] sprites, int first, int second)
  {
    Sprite sprite = sprites[first];
    sprites[first] = sprites[second];
    sprites[second] = sprite;
  }

  private static void updateUnitAnimation(int unit, int mode)
  {
    int type = unitTypes[unit];
    int next;
    int start = next = 179 + type * 6;
    if (isMobileUnit(unit)) {
      switch (mode)
      {
      case 1:
        start = 181 + type * 6;
        break;
      case 2:
        start = 183 + type * 6;
        break;
      case 3:
        next = -1;
        start = 183 + type * 6;
        break;
      default:
        break;
      }
    }
    else {
      type -= 12;
      start = next = 251 + type * 7;
      switch (mode) {
      case 1:
        start = 253 + type * 7;
        break;
      case 2:
        start = 255 + type * 7;
        break;
      case 3:
        next = -1;
        start = 255 + type * 7;
        break;
      default:
        break;
      }
    }

    unitSprites[unit].setAnimation(start, next);
  }

  private static void setUnitType(int unit, int type)
  {
    unitTypes[unit] = type;
    updateUnitAnimation(unit, 0);
  }

  private static boolean isMobileUnit(int unit)
  {
    return (unitTypes[unit] != 12) && (unitTypes[unit] != 13);
  }

  private static void setAllUnitTypes(int type)
  {
    for (int i = 0; i < unitCount; i++)
      if (isMobileUnit(i)) {
        unitTypes[i] = type;
        updateUnitAnimation(i, 0);
      }
  }

  private static void addUnit(int x, int y, int angle, int type, int speed)
  {
    if (unitCount < 20) {
      unitSpeeds[unitCount] = speed;
      unitSprites[unitCount].x = x;
      unitSprites[unitCount].y = y;
      unitFracX[unitCount] = 0;
      unitFracY[unitCount] = 0;
      unitAngles[unitCount] = angle;
      unitTypes[unitCount] = type;
      updateUnitAnimation(unitCount, gameMode == 4 ? 1 : 0);
      for (int i = 0; i < 4; i++) {
        childSprites[(unitCount << 2) + i].hide();
      }
      unitCount++;
    }
  }

  private static int bounceAngle(int kind, int unit)
  {
    int x = unitSprites[unit].x;
    int left = playerSprite.x - paddleWidth / 2 - 4;
    int right = playerSprite.x + paddleWidth / 2 - 1 + 4;
    int outerLeft = left - 8;
    int outerRight = right + 8;
    int hitX = Math.min(Math.max(left, x), right);
    if ((kind == 7) || (kind == 8)) {
      int depth = unitSprites[unit].y - (playerSprite.y - 4);
      if (kind == 8)
        depth = unitSprites[unit].y - (companionSprite.y - 4);
      if (x < playerSprite.x)
        hitX = Math.max(outerLeft, left - 1 - depth);
      else {
        hitX = Math.min(outerRight, right + 1 + depth);
      }
    }
    int angle = MathUtil.acos((outerRight - hitX) * 1945 / (outerRight - outerLeft) - 972);
    if ((Level.mirrored) && (kind == 6))
      angle = (360 - angle) % 360;
    int result = (angle + 180) % 360;
    if (isMobileUnit(unit))
      result = clampAngle(result);
    return result;
  }

  private static void showMessage(int id, int duration)
  {
    if ((messageDuration != -1) && (messageDuration != Integer.MAX_VALUE)) {
      queuedMessageId = id;
      queuedMessageDuration = duration;
      return;
    }
    messageId = id;
    messageDuration = duration;
    messageWidth = TextRenderer.width(Resources.readChars(id));
    messageElapsed = 0;

    queuedMessageDuration = -1;
  }

  private static void startRound()
  {
    // The lost round's units (shots that state 13 hid) go, so none is lost again in play.
    unitCount = 0;
    setPaddleX(104);

    paddleWidth = 0;
    deactivatePower();
    setPaddleWidth(0);
    paddleVelocity = 0;
    scrollHitCount = 0;
    scrollStep = 0;
    lastShotTime = -500;

    ballSpeed = 256;
    multiplier = 1;
    hitStreak = 0;
    shieldLevel = 0;

    companionActive = ((gameMode == 1) || (gameMode == 2));

    slowUntil = 0;
    flickerUntil = 0;
    clearMessage();
    showMessage(1644101999, Integer.MAX_VALUE);
    if (gameMode == 4)
      addUnit(playerSprite.x, playerSprite.y - 4, 0, Level.ballColor == 0 ? 0 : 3 + Level.ballColor - 1, 0);
  }

  // Tests the current movement segment against a vertical edge at x between minY and maxY.
  private static boolean hitVerticalEdge(int kind, int x, int minY, int maxY)
  {
    if (segEndX != segStartX && x >= segMinX && x <= segMaxX) {
      int dx;
      if ((dx = x - segStartX) > 0)
        dx--;
      if (dx < 0) {
        dx++;
      }
      int dy = dx * (segEndY - segStartY) / (segEndX - segStartX);
      int distance;
      if (segStartY + dy >= minY && segStartY + dy <= maxY && (distance = dx * dx + dy * dy) < hitDistance && hitKind != 3) {
        hitDistance = distance;
        hitKind = kind;
        return true;
      }
    }
    return false;
  }

  // Tests the current movement segment against a horizontal edge at y between minX and maxX.
  private static boolean hitHorizontalEdge(int kind, int y, int minX, int maxX)
  {
    if (segEndY != segStartY && y >= segMinY && y <= segMaxY) {
      int dy;
      if ((dy = y - segStartY) > 0)
        dy--;
      if (dy < 0) {
        dy++;
      }
      int dx = dy * (segEndX - segStartX) / (segEndY - segStartY);
      int distance;
      if (segStartX + dx >= minX && segStartX + dx <= maxX && (distance = dx * dx + dy * dy) < hitDistance && hitKind != 3) {
        hitDistance = distance;
        hitKind = kind;
        return true;
      }
    }
    return false;
  }

  private static void checkPaddleHit(int y)
  {
    int direction = 1;
    if ((Level.mirrored) && (y == companionSprite.y)) {
      direction = -1;
    }
    hitHorizontalEdge(y == playerSprite.y ? 5 : 6, y - (direction << 2), playerSprite.x - paddleWidth / 2 - 4, playerSprite.x + paddleWidth / 2 - 1 + 4);

    hitVerticalEdge(y == playerSprite.y ? 7 : 8, playerSprite.x - paddleWidth / 2 - 4, y - (direction << 2), y + direction * 13);

    hitVerticalEdge(y == playerSprite.y ? 7 : 8, playerSprite.x + paddleWidth / 2 - 1 + 4, y - (direction << 2), y + direction * 13);
  }

  private static void addScore(int points)
  {
    levelScore += points * multiplier;
    scoreDirty = true;
  }

  private static void invalidateCell(int cell)
  {
    DirtyRegionBuffer.markDirty(cell % 26 << 3, cell / 26 << 3, 20, 12);
  }

  private static void showCellEffect(int cell, int animation)
  {
    int column;
    int row;
    if (cell >= 676) {
      column = (tileX(cell - 676) + 4) / 8;
      row = (tileY(cell - 676) + 4) / 8;
    } else {
      column = cell % 26;
      row = cell / 26;
    }
    spawnTileSprite(Math.max(8, row) * 26 + Math.max(3, Math.min(column, 21)), animation, -1);
  }

  public static void setCell(int cell, int value)
  {
    byte kind;
    if ((kind = Level.cells[cell]) == -2)
      kind = Level.cells[--cell];
    if (value == -1)
    {
      switch (kind) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      {
        if (--brickCounts[kind] == 0) {
          for (int i = 0; i < 676 + Level.movingCount; i++)
            if (Level.cells[i] == kind + 7) {
              setCell(i, -1);
            }
        }
        if (gameMode == 4) {
          addScore(20);
          break;
        }
        int points = "\012\012\024\024\036\050".charAt(kind);
        if ((gameMode == 1) && (unitCount == 2))
          points <<= 1;
        addScore(points);
        break;
      }
      case 6:
        addScore(30);
        break;
      case 14:
        addScore(100);
        break;
      case 15:
      case 16:
      case 17:
      case 18:
        addScore(40);
        break;
      case 20:
        addScore(50);
        break;
      default:
        break;
      }

      hitStreak++;
    }
    queue: {
      if (kind == 25) {
        if (pendingExplosionCount == 0) explosionDelay = 250;
        if (pendingExplosionCount < 10)
        {
          for (int i = 0; i < pendingExplosionCount; i++) {
            if (pendingExplosions[i] == cell) {
              break queue;
            }
          }
          pendingExplosions[pendingExplosionCount] = cell;
          pendingExplosionCount++;
        }
      } else if (kind != -1) {
        if (isBreakable(cell))
          breakableLeft--;
        kind = -1;
        Level.cells[cell] = -1;
        if (cell < 676) {
          Level.cells[cell + 1] = -1;
          for (int slot = Level.movingCount; slot < 30; slot++)
            if (tileCell(slot) == cell) {
              tileSprites[slot].hide();
            }
        }
        else {
          tileSprites[cell - 676].hide();
        }
      }
    }

    if (value != -1) {
      Level.cells[cell] = (byte) value;

      if (cell < 676)
        Level.cells[cell + 1] = -2;
      if ((kind == -1) && (isBreakable(cell)))
        breakableLeft++;
      int animation = value + 136;
      if (cell >= 676) {
        tileSprites[cell - 676].setAnimation(animation, animation);
      } else if (AnimationData.frames[5][animation].length > 1) {
        spawnTileSprite(cell, animation, animation);
      }
    }
    if (cell < 676) {
      invalidateCell(cell);
    }

    if (!hasMultiplierBrick) {
      int previous = multiplier;
      switch (hitStreak) {
      case 6:
        multiplier = 2;
        break;
      case 12:
        multiplier = 3;
        break;
      case 18:
        multiplier = 4;
        break;
      default:
        break;
      }

      if (multiplier > previous) {
        showCellEffect(cell, 303 + multiplier - 2);
        if (!SaveData.multiplierHintShown) {
          SaveData.multiplierHintShown = true;
          pendingState = 7;
          return;
        }
        showMessage(1644101962, 0);
      }
    }
  }

  private static boolean isSolid(int cell)
  {
    byte kind;
    if ((kind = Level.cells[cell]) == -2)
      kind = Level.cells[--cell];
    switch (kind) {
    case -1:
    case 30:
      return false;
    case 24:
      if (cell != activePortal)
        return true;
      return false;
    default:
      return true;
    }
  }

  private static void toggleSwitches(int mask)
  {
    for (int i = 0; i < 676 + Level.movingCount; i++)
      switch (Level.cells[i]) {
      case 21:
        if ((mask & 1 << Level.cellParams[i]) != 0)
          setCell(i, 30);
        break;
      case 30:
        if ((mask & 1 << Level.cellParams[i]) != 0)
          setCell(i, 21);
        break;
      default:
        break;
      }
  }

  private static void destroyCell(int cell)
  {
    if (Level.cells[cell] == -2)
      cell--;
    switch (Level.cells[cell]) {
    case 13:
      dropHiddenBonus(cell);
      setCell(cell, -1);

      return;
    case 20:
      explodeCell(cell, 2);

      return;
    case 22:
      toggleSwitches(Level.cellParams[cell]);
      break;
    default:
      break;
    }
    if (isBreakable(cell)) {
      setCell(cell, -1);
    }
  }

  private static void explodeCell(int cell, int radius) {
    setCell(cell, -1);
    if (cell < 676) {
      spawnExplosion((cell % 26 << 3) + 8, (cell / 26 << 3) + 4, 2);
      return;
    }
    spawnExplosion(tileX(cell - 676) + 8, tileY(cell - 676) + 4, 2);
  }

  private static void spawnExplosion(int x, int y, int radius)
  {
    spawnEffect(x, y, 117, radius);
  }

  private static void explodeArea(int x, int y, int radius)
  {
    int reach = 8 * (radius * 4 + 1) / 4;

    int column = (x - 4) / 8;
    int row = y / 8;
    for (int dy = -radius; dy <= radius; dy++) {
      int width = radius - Math.abs(dy);
      for (int dx = -width; dx <= width + 1; dx++) {
        int cellX = column + dx;
        int cellY = row + dy;
        if ((cellX >= 0) && (cellX < 26) && (cellY >= 0) && (cellY < 26)) {
          destroyCell(cellY * 26 + cellX);
        }
      }
    }

    for (int i = 0; i < Level.movingCount; i++) {
      int tileCenterX = tileX(i) + 8;
      int tileCenterY = tileY(i) + 4;
      if (Math.abs(tileCenterX - x) + Math.abs(tileCenterY - y) <= reach) {
        destroyCell(i + 676);
      }
    }
  }

  private static void detonate(int cell, boolean chain)
  {
    if (!isBreakable(cell))
      breakableLeft++;
    Level.cells[cell] = 20;
    setCell(cell, -1);
    for (int i = 0; i < 6; i++) {
      int row = cell / 26 + (i < 4 ? (i & 2) - 1 : 0);
      int column = cell % 26 + (i < 4 ? i & 1 : i * 3 - 13);
      if ((column >= 0) && (column < 26) && (row >= 0) && (row < 26)) {
        int neighbour = row * 26 + column;
        byte kind;
        if ((kind = Level.cells[neighbour]) == -2)
          kind = Level.cells[--neighbour];
        boolean destroy = kind >= 0 && kind <= 5;
        if (kind == 13) {
          dropHiddenBonus(neighbour);
          destroy = true;
        }
        if (destroy) {
          if (chain) {
            Level.cells[neighbour] = 25;
          }
          setCell(neighbour, -1);
        }
      }
    }
    spawnEffect((cell % 26 << 3) + 8, (cell / 26 << 3) + 4, 119, 2);
  }

  // Picks one of the bonus kinds whose bits are set in the cell parameter.
  public static void dropHiddenBonus(int cell)
  {
    int mask;
    int kind;
    if ((mask = Level.cellParams[cell] & 0xFFFF) != 0 && mask != 65535)
    {
      int count = 0;
      for (int bits = mask; bits > 0; bits >>= 1) count += bits & 1;
      int pick = Util.random(count) + 1;
      int bit = -1;
      for (; pick > 0; pick--) {
        do {
          bit++;
        } while ((mask & 1 << bit) == 0);
      }
      kind = bit;
    } else {
      kind = -1;
    }
    if (kind != -1) {
      spawnBonus(cell, kind);
    }
  }

  private static int clampAngle(int angle)
  {
    if ((angle == 270) && ((messageDuration == -1) || (messageId != 1644101999))) {
      angle += (Util.random(2) << 1) - 1;
    }
    for (int i = 0; i < 2; i++) {
      angle = (Math.min(Math.max(20, angle), 340) + 180) % 360;
    }
    return angle;
  }

  private static void setUnitAngle(int unit, int angle)
  {
    if (isMobileUnit(unit)) {
      unitAngles[unit] = clampAngle(angle);
      return;
    }
    unitSpeeds[unit] = -1;
  }

  private static void closePortal() {
    if (activePortal != -1) {
      Level.cells[activePortal] = 24;
      for (int slot = Level.movingCount; slot < 30; slot++)
        if (tileCell(slot) == activePortal) {
          tileSprites[slot].setAnimation(160, 160);
        }
      activePortal = -1;
    }
  }

  private static boolean hitCell(int unit, int angle, int cell)
  {
    if (Level.cells[cell] == -2)
      cell--;
    byte kind = Level.cells[cell];
    boolean passThrough = false;

    int type = unitTypes[unit];
    boolean piercing = type == 2;
    boolean missile = type == 13;
    if ((type != 1) || (kind == 24)) {
      int animation = 3 + (kind << 1);
      switch (kind) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        if ((type >= 3) && (type <= 8) && (type - 3 != kind)) {
          animation = 121;
          break;
        }
        if ((gameMode != 4) && ((kind == 0) || (kind == 4))) {
          unitSpeeds[unit] = 384;
          ballSpeed = 384;
        }
        setCell(cell, -1);

        break;
      case 6:
        setCell(cell, -1);
        if ((!piercing) && (!missile)) {
          setCell(cell, 2);
          addScore(-20);
          break;
        }
        animation = 7;
        passThrough = piercing;
        break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
        if (isMobileUnit(unit))
          setUnitType(unit, kind + 3 - 7);
        break;
      case 13:
        dropHiddenBonus(cell);
        setCell(cell, -1);

        break;
      case 14:
        if ((!piercing) && (!missile)) {
          animation = 121;
          break;
        }
        setCell(cell, -1);
        passThrough = piercing;
        break;
      case 15:
      {
        boolean fromSide = (hitKind == 9) || (hitKind == 10);
        if ((!fromSide) && (!piercing) && (!missile)) {
          animation = 121;
          break;
        }
        setCell(cell, -1);
        passThrough = (piercing) && (!fromSide);
        break;
      }
      case 16:
      {
        boolean fromSide = (hitKind == 11) || (hitKind == 12);
        if ((!fromSide) && (!piercing) && (!missile)) {
          animation = 121;
          break;
        }
        setCell(cell, -1);
        passThrough = (piercing) && (!fromSide);
        break;
      }
      case 17:
      {
        boolean fromSide = (hitKind == 13) || (hitKind == 9) ||
          (hitKind == 11);

        if ((!fromSide) && (!piercing) && (!missile)) {
          animation = 121;
          break;
        }
        setCell(cell, -1);
        passThrough = (piercing) && (!fromSide);
        break;
      }
      case 18:
      {
        boolean fromSide = (hitKind == 14) || (hitKind == 10) ||
          (hitKind == 12);

        if ((!fromSide) && (!piercing) && (!missile)) {
          animation = 121;
          break;
        }
        setCell(cell, -1);
        passThrough = (piercing) && (!fromSide);
        break;
      }
      case 20:
        explodeCell(cell, 2);

        break;
      case 21:
        animation = 121;
        break;
      case 22:
        if ((Level.cellParams[cell] & 0x100) != 0) {
          setCell(cell, -1);
        }
        toggleSwitches(Level.cellParams[cell]);

        break;
      case 23:
      {
        int percent = breakablePercent();
        setCell(cell, -1);
        addScore(500);
        if (percent == 100) {
          multiplier = 4;
          showCellEffect(cell, 302);
        } else if (percent >= 50)
        {
          multiplier = (percent >= 75 ? 3 : 2);
          showCellEffect(cell, 303 + multiplier - 2);
        }
        animation = 311;

        break;
      }
      case 24:
        if (isMobileUnit(unit)) {
          closePortal();
          int channel = Level.cellParams[cell] >> 4;
          int target = -1;
          for (int i = 0; i < 676 + Level.movingCount; i++) {
            if ((Level.cells[i] == 24) && ((Level.cellParams[i] & 0xF) == channel)) {
              target = i;
              break;
            }
          }

          if (target != -1) {
            portalTimer = 5000;
            activePortal = target;
            for (int slot = Level.movingCount; slot < 30; slot++) {
              if (tileCell(slot) == target) {
                tileSprites[slot].setAnimation(307, 307);
              }
            }

            if (target < 676) {
              unitSprites[unit].x = (target % 26 << 3) + 8;
              unitSprites[unit].y = (target / 26 << 3) + 4;
            }
            else {
              target -= 676;
              unitSprites[unit].x = tileX(target) + 8;
              unitSprites[unit].y = tileY(target) + 4;
            }
            angle = (359 + unitAngles[unit] + (Util.random(2) << 1)) % 360;
            hitDistance = 0;
          }
          break;
        }
        animation = -1;
        angle = -1;
        break;
      case 25:
        detonate(cell, true);
        break;
      default:
        break;
      }

      if ((!piercing) && (!missile) && (animation != -1)) {
        if (cell < 676)
          spawnTileSprite(cell, animation, -1);
        else {
          Sprite sprite = tileSprites[cell - 676];
          sprite.setAnimation(animation, sprite.nextAnimation);
        }
      }
    }
    if ((!piercing) && (!missile) || (Level.cells[cell] != -1) || passThrough) {
      if (angle != -1) {
        setUnitAngle(unit, angle);
        return true;
      }
      return false;
    }
    hitDistance = 0;
    return true;
  }

  private static int tileX(int index) {
    short cell = Level.movingCells[index];
    byte group = Level.movingGroups[index];
    return (cell % 26 << 3) + groupOffsetX[group];
  }

  private static int tileY(int index) {
    short cell = Level.movingCells[index];
    byte group = Level.movingGroups[index];
    return (cell / 26 << 3) + groupOffsetY[group];
  }

  private static void updateMovingTiles(boolean collide) {
    for (int group = 0; group < 8; group++) {
      int period;
      if ((period = Level.groupPeriod[group]) > 0) {
        int phase = gameTime % period;
        switch (Level.groupMotion[group]) {
        case 0:
          groupOffsetX[group] = MathUtil.cos(phase * 360 / period) * Level.groupRangeX[group] >> 10;
          groupOffsetY[group] = MathUtil.sin(phase * 360 / period) * Level.groupRangeY[group] >> 10;
          break;
        case 1:
        {
          int half = period / 2;
          if (phase >= half)
            phase = (half << 1) - 1 - phase;
          groupOffsetX[group] = phase * Level.groupRangeX[group] / half;
          groupOffsetY[group] = phase * Level.groupRangeY[group] / half;
          break;
        }
        default:
          break;
        }
      }
    }

    for (int i = 0; i < Level.movingCount; i++)
    {
      if (!tileSprites[i].isActive())
        continue;
      int index = tileCells[i] - 676;
      short cell = Level.movingCells[index];
      byte group = Level.movingGroups[index];
      int x = groupOffsetX[group] + (cell % 26 << 3);
      int y = groupOffsetY[group] + (cell / 26 << 3);
      if (collide)
      {
        int tileCell;
        if (tileSprites[i].nextAnimation != -1 && isSolid(tileCell = tileCells[i]))
        {
          int moveX = x - tileSprites[i].x;
          int moveY = y - tileSprites[i].y;
          int left = x - 4;
          int right = x + 16 + 4 - 1;
          int top = y - 4;
          int bottom = y + 8 + 4 - 1;
          for (int unit = 0; unit < unitCount; unit++)
          {
            int unitX = unitSprites[unit].x;
            int unitY = unitSprites[unit].y;

            if ((unitX <= left) || (unitX >= right) ||
              (unitY <= top) || (unitY >= bottom) ||
              (unitSpeeds[unit] <= 0))
              continue;
            int angle = unitAngles[unit];
            if (isMobileUnit(unit)) {
              if (moveX < 0) {
                unitSprites[unit].x = left - 1;
                if ((angle < 90) || (angle > 270))
                  angle = (539 - unitAngles[unit] + (Util.random(2) << 1)) % 360;
              }
              else if (moveX > 0) {
                unitSprites[unit].x = right + 1;
                if ((angle > 90) && (angle < 270))
                  angle = (539 - unitAngles[unit] + (Util.random(2) << 1)) % 360;
              }

              if (moveY < 0) {
                unitSprites[unit].y = top - 1;
                if (angle < 180)
                  angle = (359 - unitAngles[unit] + (Util.random(2) << 1)) % 360;
              } else if (moveY > 0) {
                unitSprites[unit].y = bottom + 1;
                if (angle > 180) {
                  angle = (359 - unitAngles[unit] + (Util.random(2) << 1)) % 360;
                }
              }
            }
            if (!hitCell(unit, angle, tileCell))
            {
              continue;
            }
            updateUnitAnimation(unit, unitSpeeds[unit] > 0 ? 2 : 3);

            unitFracX[unit] = 0;
            unitFracY[unit] = 0;
          }
        }

        tileSprites[i].x = x;
        tileSprites[i].y = y;
      } else {
        tileSprites[i].x = x;
        tileSprites[i].y = y;
      }
    }
  }

  private static void moveUnit(int unit, int step) {
    int distance = step * unitSpeeds[unit] / 256;
    if (gameMode == 4) {
      int cleared = 100 - breakablePercent();
      int boost = 0;
      if (cleared >= 75) {
        boost = 4;
      } else if (cleared >= 50) {
        boost = 3;
      } else if (cleared >= 25) {
        boost = 2;
      } else if (cleared >= 10) {
        boost = 1;
      }
      distance += distance * boost / 8;
    }

    if ((gameTime < slowUntil) && (isMobileUnit(unit))) {
      distance = distance * 3 / 4;
    }
    unitFracX[unit] += MathUtil.cos(unitAngles[unit]) * distance >> 10;
    unitFracY[unit] += MathUtil.sin(unitAngles[unit]) * distance >> 10;
    int dx = unitFracX[unit] / 256;
    int dy = unitFracY[unit] / 256;
    int lengthSquared = dx * dx + dy * dy;
    segStartX = unitSprites[unit].x;
    segStartY = unitSprites[unit].y;
    segEndX = segStartX + dx;
    segEndY = segStartY + dy;
    segMinX = Math.min(segStartX, segEndX);
    segMaxX = Math.max(segStartX, segEndX);
    segMinY = Math.min(segStartY, segEndY);
    segMaxY = Math.max(segStartY, segEndY);
    hitDistance = Integer.MAX_VALUE;
    hitKind = 0;

    int hitCellIndex = -1;

    hitHorizontalEdge(Level.mirrored ? 3 : 1, 3, Integer.MIN_VALUE, Integer.MAX_VALUE);

    if (isMobileUnit(unit)) {
      if (shieldLevel > 0)
      {
        hitHorizontalEdge(2, playfieldHeight - 5 - 4, Integer.MIN_VALUE, Integer.MAX_VALUE);
      }
      hitHorizontalEdge(3, playfieldHeight + 4, Integer.MIN_VALUE, Integer.MAX_VALUE);

      hitVerticalEdge(4, 3, Integer.MIN_VALUE, Integer.MAX_VALUE);

      hitVerticalEdge(4, 204, Integer.MIN_VALUE, Integer.MAX_VALUE);

      if ((Level.mirrored) && (unitAngles[unit] > 180)) {
        checkPaddleHit(companionSprite.y);
      }

      if (unitAngles[unit] < 180) {
        checkPaddleHit(playerSprite.y);
        if (companionActive) {
          checkPaddleHit(companionSprite.y);
        }
      }
    }
    int firstColumn = Math.max(0, (segMinX - 4) / 8);
    int lastColumn = Math.min(25, (segMaxX + 4) / 8);
    int firstRow = Math.max(0, (segMinY - 4) / 8);
    int lastRow = Math.min(25, (segMaxY + 4) / 8);
    if (dx != 0) {
      int side = dx < 0 ? 14 : 13;

      for (int column = firstColumn; column <= lastColumn; column++) {
        int edgeX = (column << 3) - 4;
        if (side == 14) {
          edgeX += 15;
        }
        for (int row = firstRow; row <= lastRow; row++) {
          if (!isSolid(row * 26 + column))
            continue;
          int top = row << 3;
          if ((row == firstRow) ||
            (!isSolid((row - 1) * 26 + column))) top -= 4;
          int bottom = (row << 3) + 8 - 1;
          if ((row == lastRow) ||
            (!isSolid((row + 1) * 26 + column))) bottom += 4;
          if (hitVerticalEdge(side, edgeX, top, bottom)) {
            hitCellIndex = row * 26 + column;
          }
        }
      }
    }

    if (dy != 0) {
      int side = dy < 0 ? 11 : 9;

      for (int row = firstRow; row <= lastRow; row++) {
        int edgeY = (row << 3) - 4;
        if (side == 11) {
          edgeY += 15;
        }
        for (int column = firstColumn; column <= lastColumn; column++) {
          if (!isSolid(row * 26 + column))
            continue;
          int left = column << 3;
          if ((column == firstColumn) ||
            (!isSolid(row * 26 + column - 1))) left -= 4;
          int right = (column << 3) + 8 - 1;
          if ((column == lastColumn) ||
            (!isSolid(row * 26 + column + 1))) right += 4;
          if (hitHorizontalEdge(side + (Level.cells[row * 26 + column] == -2 ? 1 : 0), edgeY, left, right))
          {
            hitCellIndex = row * 26 + column;
          }
        }
      }
    }

    for (int i = 0; i < Level.movingCount; i++) {
      if (!isSolid(i + 676))
        continue;
      int tx = tileX(i);
      int ty = tileY(i);
      if (hitVerticalEdge(13, tx - 4, ty - 4, ty + 8 - 1 + 4))
      {
        hitCellIndex = i + 676;
      }
      if (hitVerticalEdge(14, tx + 16 - 1 + 4, ty - 4, ty + 8 - 1 + 4))
      {
        hitCellIndex = i + 676;
      }
      if (hitHorizontalEdge(9, ty - 4, tx - 4, tx + 8 - 1))
      {
        hitCellIndex = i + 676;
      }
      if (hitHorizontalEdge(10, ty - 4, tx + 8, tx + 16 - 1 + 4))
      {
        hitCellIndex = i + 676;
      }
      if (hitHorizontalEdge(11, ty + 8 - 1 + 4, tx - 4, tx + 8 - 1))
      {
        hitCellIndex = i + 676;
      }
      if (hitHorizontalEdge(12, ty + 8 - 1 + 4, tx + 8, tx + 16 - 1 + 4))
      {
        hitCellIndex = i + 676;
      }
    }

    boolean stopped = false;

    if (hitKind != 0)
    {
      stopped = true;

      switch (hitKind) {
      case 1:
        if (gameMode == 4)
        {
          if ((gameTime >= lastDropTime + 10000) && (isMobileUnit(unit)) && (breakableLeft > 0) && (breakableLeft <= dropChances.length))
          {
            int index = breakableLeft - 1;
            if (Util.random(100) < dropChances[index])
            {
              int available;
              for (available = 5; level < bonusLevelThresholds[available - 1]; available--) {}
              spawnBonus(Util.random(26) << 1, bonusTypes[Util.random(available)]);
              lastDropTime = gameTime;
            }
          }
        }
        else if ((difficulty != 0) && (paddleWidth == 48)) {
          setPaddleWidth(40);
        }

        setUnitAngle(unit, (360 - unitAngles[unit]) % 360);
        break;
      case 2:
        shieldLevel--;

        setUnitAngle(unit, (360 - unitAngles[unit]) % 360);

        if (shieldLevel == 1) {
          progressBar.setAnimation(115, 109);
          break;
        }
        progressBar.setAnimation(111, -1);

        titleBar.setAnimation(126, 126);

        break;
      case 3:
        unitSprites[unit].hide();
        stopped = false;
        break;
      case 4:
        setUnitAngle(unit, (540 - unitAngles[unit]) % 360);

        break;
      case 5:
      case 6:
      case 7:
      case 8:
        if (!hasMultiplierBrick) {
          multiplier = 1;
          hitStreak = 0;
        }
        setPaddleAnimation(hitKind != 5 && hitKind != 7 ? 1 : 0, 68, 66, -1);

        setUnitAngle(unit, bounceAngle(hitKind, unit));

        unitSpeeds[unit] = ballSpeed;
        switch (unitTypes[unit]) {
        case 1:
          setUnitType(unit, Level.ballColor == 0 ? 0 : 3 + Level.ballColor - 1);

          break;
        case 10:
          setUnitType(unit, 9);
          break;
        default:
          break;
        }

        if ((activePower == 3) || (
          (options & 0x8) != 0))
        {
          boolean allMoving = true;
          for (int i = 0; i < unitCount; i++) {
            if (unitSpeeds[i] == 0)
              allMoving = false;
          }
          if (allMoving) {
            unitSpeeds[unit] = 0;
            clearMessage();
            showMessage(1644101999, Integer.MAX_VALUE);
          }
        }

        if (gameMode == 3 && ++scrollHitCount == "\003\002\001".charAt(scrollStep))
        {
          if (scrollHitCount > 1)
            scrollStep++;
          scrollHitCount = 0;
          for (int i = 0; i < 26; i += 2) {
            if (Level.cells[i + 650] != -1)
              breakableLeft--;
          }
          for (int i = 675; i >= 26; i--) {
            switch (Level.cells[i - 26]) {
            case -2:
              Level.cells[i] = -2;

              break;
            case -1:
              Level.cells[i] = -1;

              break;
            default:
              Level.cells[i] = (byte) "\000\001\002\003\004\005".charAt(i / 26 / 4 % "\000\001\002\003\004\005".length());
              break;
            }
          }

          if (scrollRows / 4 % 2 == 0) {
            for (int i = 0; i < 26; i++) {
              Level.cells[i] = -1;
            }
          }
          else {
            for (int i = 0; i < 26; i += 2) {
              Level.cells[i] = (byte) "\003".charAt(0);
              Level.cells[i + 1] = -2;
              breakableLeft++;
            }
          }
          scrollRows++;
          DirtyRegionBuffer.beginFrame();
        }

        if ((gameMode != 4) &&
          (breakableLeft == 0)) {
          setPaddleWidth(0);
          loadLevel();
          if ((GameControl.demoMode) && (GameControl.demoGameLimit != 0) &&
            (++GameCanvas.demoLevelCount >= GameControl.demoGameLimit))
            endDemo();
        }
        break;
      case 9:
      case 10:
      case 11:
      case 12:
        stopped = hitCell(unit, (359 - unitAngles[unit] + (Util.random(2) << 1)) % 360, hitCellIndex);
        break;
      case 13:
      case 14:
        stopped = hitCell(unit, (539 - unitAngles[unit] + (Util.random(2) << 1)) % 360, hitCellIndex);
        break;
      default:
        break;
      }
    }

    if (stopped) {
      if (lengthSquared > 0) {
        unitSprites[unit].x += dx * hitDistance / lengthSquared;
        unitSprites[unit].y += dy * hitDistance / lengthSquared;
      }
      unitFracX[unit] = 0;
      unitFracY[unit] = 0;
      if ((hitKind != 3) &&
        (unitSpeeds[unit] != 0)) {
        updateUnitAnimation(unit, unitSpeeds[unit] > 0 ? 2 : 3);
        return;
      }
    }
    else {
      unitSprites[unit].x += dx;
      unitSprites[unit].y += dy;
      unitFracX[unit] -= dx << 8;
      unitFracY[unit] -= dy << 8;
    }
  }

  private static void activatePower(int power, int duration) {
    deactivatePower();
    activePower = power;
    powerTimer = duration;
    powerCounter = 0;

    for (int i = 0; i < unitCount; i++) {
      if ((!isMobileUnit(i)) ||
        (unitSpeeds[i] != 0) ||
        (activePower == 3))
        continue;
      setUnitAngle(i, bounceAngle(5, i));

      unitSpeeds[i] = ballSpeed;
    }
  }

  private static void deactivatePower()
  {
    if (ballSprite.nextAnimation != -1) {
      ballSprite.hide();
    }
    if (pointerSprite.nextAnimation != -1) {
      pointerSprite.hide();
    }
    if ((activePower == 8) || (activePower == 9)) setAllUnitTypes(Level.ballColor == 0 ? 0 : 3 + Level.ballColor - 1);
    activePower = -1;
  }

  private static void activateCannon(int power, int animation)
  {
    cannonSide = ((activePower == power) && (power == 2) ? -1 : 0);
    activatePower(power, -1);
    leftArrow.setAnimation(animation + 289 - 287, animation);
    leftArrow.y = playerSprite.y + 16;
    rightArrow.setAnimation(animation + 289 - 287, animation);
    rightArrow.y = playerSprite.y + 16;
    positionArrows(playerSprite.x);
  }

  private static void addShield()
  {
    if (shieldLevel < 2) {
      shieldLevel++;
      int animation = shieldLevel == 1 ? 109 : 113;
      progressBar.setAnimation(animation, animation);

      titleBar.setAnimation(127, 127);
    }
  }

  private static void applyBonus(int bonus)
  {
    showMessage(bonusMessageIds[bonus], 0);

    addScore(bonus == 12 ? 500 : 100);
    switch (bonus) {
    case 0:
      switch (paddleWidth) {
      case 40:
        setPaddleWidth(48);
        return;
      case 48:
        setPaddleWidth(56);
        break;
      default:
        break;
      }

      return;
    case 1:
      switch (paddleWidth) {
      case 48:
        setPaddleWidth(40);
        return;
      case 56:
        setPaddleWidth(48);
        break;
      default:
        break;
      }

      return;
    case 2:
      activateCannon(2, 287);

      return;
    case 3:
      activatePower(3, -1);

      if (!companionActive && !Level.mirrored) {
        ballSprite.setAnimation(300, 300);
        return;
      }
      pointerSprite.setAnimation(300, 300);
      return;
    case 4:
      if (!Level.mirrored) {
        companionActive = true;
        setPaddleAnimation(1, 122, 66, -1);
        return;
      }
      break;
    case 5:
      if (unitCount > 0) {
        int start;
        int unit = start = Util.random(unitCount);
        while (!isMobileUnit(unit)) {
          if ((unit = (unit + 1) % unitCount) == start) {
            unit = -1;
            break;
          }
        }

        if (unit != -1) {
          for (int i = 0; i < 2; i++) {
            addUnit(unitSprites[unit].x, unitSprites[unit].y, 225 + i * 90, unitTypes[unit], unitSpeeds[unit]);
          }
        }
        return;
      }

      break;
    case 6:
      slowUntil = gameTime + 30000;

      return;
    case 7:
      setAllUnitTypes(2);

      return;
    case 8:
      activatePower(8, -1);
      setAllUnitTypes(9);

      return;
    case 9:
      activatePower(9, 20000);

      setAllUnitTypes(11);

      ballSprite.setAnimation(299, 299);

      return;
    case 10:
      addShield();

      return;
    case 11:
      lives++;
      livesDirty = true;

      return;
    case 12:
      specialBonusCollected = true;

      return;
    case 13:
      flickerUntil = gameTime + 20000;

      return;
    case 14:
      activateCannon(14, 293);

      return;
    case 15:
      addScore(500);
      break;
    default:
      break;
    }
  }

  private static void fireCannon(int type, int animation)
  {
    if (gameTime - lastShotTime >= 500) {
      if (cannonSide != 1) {
        addUnit(leftArrow.x, leftArrow.y, 270, type, 384);

        leftArrow.setAnimation(animation + 291 - 287, animation);
      }
      if (cannonSide != 0) {
        addUnit(rightArrow.x, rightArrow.y, 270, type, 384);

        rightArrow.setAnimation(animation + 291 - 287, animation);
      }
      if ((cannonSide != -1) && (type == 12)) {
        cannonSide = 1 - cannonSide;
      }

      lastShotTime = gameTime;
    }
  }

  private static boolean hasMobileUnits()
  {
    for (int i = 0; i < unitCount; i++) {
      if (isMobileUnit(i) && unitTypes[i] != 1) {
        return true;
      }
    }

    return false;
  }

  public static int highscoreTable() {
    if (gameMode == 4) {
      return 3;
    }
    return 0 + difficulty;
  }

  private static void clearMessage()
  {
    messageDuration = -1;
    messageDirty = true;
  }

  private static void setPaddleX(int x)
  {
    int clamped = Math.max(paddleSpriteWidth / 2, Math.min(x, 207 - paddleSpriteWidth / 2));
    pointerSprite.x = clamped;
    ballSprite.x = clamped;
    companionSprite.x = clamped;
    playerSprite.x = clamped;
  }

  private static void updateGame(int elapsed)
  {
    if (SoundPlayer.interrupted) {
      SoundPlayer.interrupted = false;
    }
    gameTime += elapsed;
    if ((GameControl.demoMode) && (GameControl.demoTimeLimit != 0) && (
      (GameCanvas.demoTimeElapsed += elapsed) > GameControl.demoTimeLimit)) {
      endDemo();
    }

    boolean bonusFalling = false;
    for (int i = 0; i < 5; i++)
      if (bonusSprites[i].isActive())
        switch (bonusKinds[i]) {
        case 11:
        case 12:
        case 15:
          bonusFalling = true;
          break;
        default:
          break;
        }
    if ((gameMode == 4) && ((breakableLeft == 0) && (!bonusFalling) || ((GameControl.cheatsEnabled) && (
      (GameControl.pendingFlags & 0x400) != 0))))
    {
      pendingState = 10;
      return;
    }
    if ((GameControl.demoMode) && (GameControl.demoGameLimit != 0) && (gameMode != 4) && (GameControl.cheatsEnabled) && ((GameControl.pendingFlags & 0x400) != 0)
      && ++GameCanvas.demoLevelCount > GameControl.demoGameLimit)
    {
      endDemo();
    }
    if ((GameControl.cheatsEnabled) && ((GameControl.pendingFlags & 0x200) != 0)) {
      for (int i = 0; i < 676 + Level.movingCount; i++) {
        if ((Level.cells[i] != 13) || (Level.cellParams[i] != 4096))
          continue;
        dropHiddenBonus(i);
        setCell(i, -1);
      }
    }

    if ((GameControl.cheatsEnabled) && ((GameControl.pendingFlags & 0x100000) != 0))
    {
      lastBonus = (lastBonus + 1) % (bonusInfoIds.length - 1);
      Overlay.show(null, Resources.readChars(bonusInfoIds[lastBonus]), 1);
    }

    if ((!hasMobileUnits()) && (gameMode != 4) && ((GameControl.pendingFlags & GameCanvas.FIRE) != 0))
    {
      boolean fromRight = playerSprite.x > 104;
      int paddleX = playerSprite.x;
      int startY = (Level.bottomRow() + 1 << 3) + 4;
      int startX;
      if (fromRight)
        startX = Math.max(4, paddleX - (companionSprite.y - startY) / 2);
      else {
        startX = Math.min(203, paddleX + (companionSprite.y - startY) / 2);
      }
      addUnit(startX, startY, fromRight ? 64 : 116, 0, ballSpeed);
      ballLaunched = true;
      if (gameMode == 1)
        addUnit(startX, startY + (playerSprite.y - companionSprite.y), fromRight ? 64 : 116, 0, ballSpeed);

      clearMessage();
    }

    int step = Math.min(100, elapsed);
    if ((((GameControl.inputFlags | GameControl.pendingFlags) & (GameCanvas.LEFT | GameCanvas.RIGHT)) == GameCanvas.LEFT) && (playerSprite.x > paddleSpriteWidth / 2))
    {
      if (paddleVelocity > 0)
        paddleVelocity = 0;
      paddleVelocity = Math.max(-416, paddleVelocity - step * 416 / paddleAccelTime);
    }
    else if ((((GameControl.inputFlags | GameControl.pendingFlags) & (GameCanvas.LEFT | GameCanvas.RIGHT)) == GameCanvas.RIGHT) &&
      (playerSprite.x < 207 - paddleSpriteWidth / 2))
    {
      if (paddleVelocity < 0)
        paddleVelocity = 0;
      paddleVelocity = Math.min(paddleVelocity + step * 416 / paddleAccelTime, 416);
    }
    else if (paddleVelocity > 0)
      paddleVelocity = Math.max(0, paddleVelocity - step * 416 / paddleDecelTime);
    else
      paddleVelocity = Math.min(0, paddleVelocity + step * 416 / paddleDecelTime);
    setPaddleX(playerSprite.x + paddleVelocity * step / 1000);

    if (activePower != -1) {
      switch (activePower) {
      case 2:
        fireCannon(12, 287);

        break;
      case 8:
        if ((GameControl.pendingFlags & GameCanvas.FIRE) != 0) {
          for (int i = 0; i < unitCount; i++)
            if (unitTypes[i] == 9) {
              spawnExplosion(unitSprites[i].x, unitSprites[i].y, 3);
              setUnitType(i, 10);
            }
          if (++powerCounter == 5)
            deactivatePower();
        }
        break;
      case 9:
        if ((powerTimer <= 4000) && (ballSprite.animation != 310)) {
          ballSprite.setAnimation(310, 310);
        }
        if ((GameControl.pendingFlags & GameCanvas.FIRE) != 0)
          for (int i = 0; i < unitCount; i++) {
            int dx = playerSprite.x - unitSprites[i].x;
            int dy = playerSprite.y - (unitSprites[i].y + 4);
            int length;
            int angle;
            if (((length = MathUtil.sqrt(dx * dx + dy * dy)) > 0) &&
              ((angle = MathUtil.acos((dx << 10) / length)) > 0) && (angle < 180)) {
              setUnitAngle(i, angle);
            }
          }

        break;
      case 14:
        if ((GameControl.pendingFlags & GameCanvas.FIRE) != 0) {
          fireCannon(13, 293);
          deactivatePower();
        }
        break;
      default:
        break;
      }

      if ((powerTimer >= 0) &&
        ((powerTimer = Math.max(0, powerTimer - elapsed)) == 0))
        deactivatePower();
    }

    // Makes up to three random breakable bricks blink.
    if ((gameMode == 4) && (gameTime >= nextBlinkTime) && (breakableLeft > 0)) {
      nextBlinkTime = gameTime + Util.random(2000, 3000);

      int count = Math.min(3, breakableLeft);
      for (int i = 0; i < count; i++) {
        blinkPicks[i] = Util.random(breakableLeft);
        for (int j = 0; j < i; j++)
          if (blinkPicks[i] == blinkPicks[j])
          {
            blinkPicks[i] = (blinkPicks[i] + 1) % breakableLeft;
            j = -1;
          }
        for (int j = i; (j > 0) && (blinkPicks[j] < blinkPicks[j - 1]); j--)
        {
          int pick = blinkPicks[j];
          blinkPicks[j] = blinkPicks[j - 1];
          blinkPicks[j - 1] = pick;
        }
      }
      int picked = 0;
      int seen = 0;
      int cell = -2;
      while (true) {
        if (cell < 675)
          cell += 2;
        else
          cell++;
        if (isBreakable(cell)) {
          if (seen == blinkPicks[picked]) {
            if (cell >= 676) {
              tileSprites[cell - 676].setAnimation(347, tileSprites[cell - 676].nextAnimation);
            }
            else {
              int origin = cell;
              if (Level.cells[cell] == -2)
                origin--;
              Sprite sprite;
              if ((sprite = spawnTileSprite(origin, 347, -1)) != null && sprite.isActive())
                sprite.elapsed -= picked * sprite.frameDurations[0];
            }
            picked++;
          }
          seen++;
          if (picked >= count) {
            break;
          }
        }
      }
    }
    if ((gameMode == 4) && (gameTime >= nextPulseTime))
    {
      int variant = Util.random(2);
      nextPulseTime = gameTime + Util.random(2000, 3000);

      pulseSprite.setAnimation(132 + (variant << 1), 133 + (variant << 1));
    }
  }

  private static boolean animationsDone() {
    if ((playerSprite.animation != playerSprite.nextAnimation) || (ballSprite.animation != ballSprite.nextAnimation)) {
      return false;
    }
    for (int i = 0; i < unitCount; i++) {
      if (unitSprites[i].animation != unitSprites[i].nextAnimation) {
        return false;
      }
    }
    return true;
  }

  private static void startPlay() {
    progressBar.hide();
    progressBar.y = playfieldHeight;
    titleBar.setAnimation(126, 126);
    pendingState = 3;
    redrawOnStart = true;
  }

  public static void update(int elapsed)
  {
    if (pendingState != -1) {
      int next = pendingState;
      stateChanged = true;
      state = next;
      switch (next) {
      case 1:
        stageTimer = playfieldHeight * 40 / 8;
        break;
      case 2:
        stageTimer = progressBar.height() * 40 / 8;
        break;
      case 3:
        if (redrawOnStart)
          fullRedraw = true;
        if (gameMode != 4) {
          ballLaunched = false;
        }
        break;
      case 4:
        TextBuffer.clear();
        TextBuffer.append('\u000B');
        if (gameMode == 4) {
          switch (Ui.levelResources[currentLevel]) {
          case 1661206962:
            TextBuffer.appendText(1644101959);
            break;
          case 1661206967:
            TextBuffer.appendText(1644101960);

            break;
          default:
          {
            int kind = Level.kindOf(currentLevel);
            int world = Level.worldOf(currentLevel);
            TextBuffer.appendText(1644101923);
            TextBuffer.append(' ');
            TextBuffer.appendNumber(world + 1);
            TextBuffer.append('\n');
            TextBuffer.append('\u000B');
            switch (kind) {
            case 0:
              TextBuffer.appendText(1644101924);
              TextBuffer.append(' ');
              TextBuffer.appendNumber(Level.stageOf(currentLevel) + 1);
              break;
            case 1:
              TextBuffer.appendText(1644101925);
              break;
            case 2:
            case 3:
            case 4:
              TextBuffer.appendText(1644101927);
              TextBuffer.append(' ');
              TextBuffer.appendNumber(kind - 2 + 1);
              break;
            default:
              break;
            }
            break;
          }
          }
        }
        else
        {
          switch (gameMode) {
          case 0:
            TextBuffer.appendText(1644101917);
            break;
          case 1:
            TextBuffer.appendText(1644101918);
            break;
          case 2:
            TextBuffer.appendText(1644101919);
            break;
          case 3:
            TextBuffer.appendText(1644101920);
            break;
          default:
            break;
          }

          TextBuffer.append('\n');
          TextBuffer.append('\u000B');
          switch (difficulty) {
          case 0:
            TextBuffer.appendText(1644101914);
            break;
          case 1:
            TextBuffer.appendText(1644101915);
            break;
          case 2:
            TextBuffer.appendText(1644101916);
            break;
          default:
            break;
          }
        }

        Overlay.show(Resources.readChars(1644101952), TextBuffer.text, 1);
        GameControl.setSoftKeys(0);

        break;
      case 6:
        Overlay.show(null, Resources.readChars(bonusInfoIds[lastBonus]), 1);
        break;
      case 7:
        Overlay.show(null, Resources.readChars(1644101991), 1);

        break;
      case 8:
        clearMessage();
        stageTimer = 3000;
        break;
      case 9:
        messageDirty = true;
        if (startShield) {
          addShield();
          startShield = false;
        }
        break;
      case 10:
      {
        int world = Level.worldOf(level);
        int kind;
        titleId = (kind = Level.kindOf(level)) == 1 ? 1644101961 : 1644101946;

        clearMessage();
        secretMessageId = -1;
        for (int i = 0; i < unitCount; i++) {
          if (unitSprites[i].isActive())
          {
            unitSprites[i].hide();
          }
        }
        cancelBonuses();
        deactivatePower();
        SaveData.completeLevel(level);
        clearBonus = 0;
        if (breakableLeft == 0) {
          clearBonus = 500;
        }
        int balls = 0;
        for (int i = 0; i < unitCount; i++) {
          if (isMobileUnit(i))
            balls++;
        }
        ballBonus = 100 * Math.max(0, balls - 1);

        perfectBonus = 0;
        if ((livesLostInLevel == 0) && (kind != 1)) {
          perfectBonus = 1000;
        }
        int previousScore = score;
        totalBonus = clearBonus + ballBonus + perfectBonus;
        score += levelScore + totalBonus;
        extraLifeAwarded = false;
        if (previousScore / 25000 < score / 25000) {
          extraLifeAwarded = true;
          lives++;
        }

        if ((specialBonusCollected) && (SaveData.hasSecret(level)))
          secretMessageId = 1644101954;
        if (!SaveData.tipShown)
        {
          SaveData.tipShown = false;
        }

        if (!SaveData.isLevelAvailable(++level)) {
          level = Level.firstLevelOf(world + 1);
        }

        int nextWorld;
        if (((nextWorld = Level.worldOf(level)) == 5) || (!SaveData.isWorldAvailable(nextWorld))) {
          gameCompleted = true;
        }
        setPaddleAnimation(-1, (kind < 2) && (Level.kindOf(level) < 2) ? 128 : 130, -1, -1);

        saveGame(true);

        break;
      }
      case 11:
        TextBuffer.clear();
        if (ballBonus != 0) {
          TextBuffer.appendText(1644102017);
          TextBuffer.append("");
          TextBuffer.appendNumber(ballBonus);
          TextBuffer.append('\n');
        }
        if (perfectBonus != 0) {
          TextBuffer.appendText(1644102018);
          TextBuffer.append("");
          TextBuffer.appendNumber(perfectBonus);
          TextBuffer.append('\n');
        }
        if (clearBonus != 0) {
          TextBuffer.appendText(1644102016);
          TextBuffer.append("");
          TextBuffer.appendNumber(clearBonus);
          TextBuffer.append('\n');
        }
        if (totalBonus > 0) TextBuffer.append('\n');
        TextBuffer.appendText(1644101941);
        TextBuffer.append("");
        TextBuffer.appendNumber(levelScore + totalBonus);
        TextBuffer.append('\n');
        TextBuffer.appendText(1644101942);
        TextBuffer.append("");
        TextBuffer.appendNumber(score);
        if (specialBonusCollected) {
          TextBuffer.append('\n');
          TextBuffer.appendText(1644101943);
        }
        if (extraLifeAwarded) {
          TextBuffer.append('\n');
          TextBuffer.appendText(1644101944);
        }
        Overlay.show(Resources.readChars(titleId), TextBuffer.text, 1);
        GameControl.setSoftKeys(721879558);

        break;
      case 12:
        Overlay.show(null, Resources.readChars(secretMessageId), 1);

        break;
      case 13:
      {
        int count = pendingExplosionCount;
        System.arraycopy(pendingExplosions, 0, explosionBuffer, 0, count);
        pendingExplosionCount = 0;
        for (int i = 0; i < count; i++) {
          detonate(explosionBuffer[i], false);
        }
        for (int i = 0; i < unitCount; i++) {
          if ((unitSprites[i].isActive()) && (!isMobileUnit(i))) {
            unitSprites[i].hide();
          }
        }
        lives--;
        livesLostInLevel++;
        deactivatePower();
        cancelBonuses();
        ballLaunched = false;
        livesDirty = true;
        setPaddleAnimation(-1, 78, -1, -1);
        if ((SoundPlayer.vibrationOn) && (!GameControl.paused)) {
          GameControl.setSoftKeys(0);
          break;
        }
        GameControl.setSoftKeys(0);
        break;
      }
      case 16:
        TextBuffer.clear();
        TextBuffer.appendText(1644101942);
        TextBuffer.append("");
        TextBuffer.appendNumber(score);
        TextBuffer.append('\n');
        TextBuffer.append('\n');
        TextBuffer.appendText(1644101940);
        Overlay.show(Resources.readChars(1644101945), TextBuffer.text, 2);
        Overlay.selection = 0;

        if (gameMode == 4) saveGame(false);
        GameControl.setSoftKeys(gameMode == 4 && Level.worldOf(level) >= 2 ? 0 : 0);

        break;
      case 17:
        TextBuffer.clear();
        TextBuffer.appendText(1644101958);
        TextBuffer.append('\n');
        TextBuffer.append('\n');
        TextBuffer.appendText(1644101942);
        TextBuffer.append("");
        TextBuffer.appendNumber(score);
        Overlay.show(Resources.readChars(1644101957), TextBuffer.text, 1);
        saveGame(false);

        break;
      case 18:
        TextBuffer.clear();
        TextBuffer.appendText(1644101956);
        TextBuffer.append('\n');
        TextBuffer.append('\n');
        TextBuffer.appendText(1644101942);
        TextBuffer.append("");
        TextBuffer.appendNumber(score);
        Overlay.show(Resources.readChars(1644101955), TextBuffer.text, 1);
        saveGame(false);
        break;
      default:
        break;
      }
      pendingState = -1;
      if (Overlay.visible) {
        return;
      }
    }

    boolean entered;
    if (entered = stateChanged) {
      elapsed = 0;
      stateChanged = false;
    }
    if (state != 0 && ((GameControl.pendingFlags & 0x6200000) != 0 || abortRequested)) {
      if (state != 1 && state != 2 || abortRequested) {
        messageId = 0;
        SoundPlayer.play(3, 1);
        GameControl.setPendingState(1);
        abortRequested = false;
        return;
      }
      startPlay();
      return;
    }
    if ((activePortal != -1) &&
      ((portalTimer = Math.max(0, portalTimer - elapsed)) == 0)) {
      closePortal();
    }
    if (state > 8 && messageDuration != -1) {
      if (messageDuration > 0 && messageDuration != Integer.MAX_VALUE &&
        (messageDuration = Math.max(0, messageDuration - elapsed)) == 0)
      {
        clearMessage();
      }

      messageElapsed += elapsed;
    }
    switch (state) {
    case 0:
      if (entered) {
        new Thread(GameCanvas.loader).start();
      }
      Util.sleep(300L);

      break;
    case 1:
    {
      int before = Math.max(0, Math.min(26, stageTimer / 40));
      stageTimer -= elapsed;
      int after = Math.max(0, Math.min(26, stageTimer / 40));
      if (before > after) {
        DirtyRegionBuffer.markDirty(0, after << 3, 208, before - after << 3);
      }
      invalidateShield();
      progressBar.y = Math.max(progressBar.height(), (stageTimer << 3) / 40);

      if ((GameControl.pendingFlags & GameCanvas.FIRE) != 0) {
        startPlay();
        break;
      }
      if (progressBar.y == progressBar.height())
        pendingState = 2;
      break;
    }
    case 2:
    {
      int before = Math.min(26, (stageTimer - progressBar.height()) / 40);
      stageTimer += elapsed;
      int after;
      if ((after = Math.min(26, (stageTimer - progressBar.height()) / 40)) > before) {
        DirtyRegionBuffer.markDirty(0, before << 3, 208, after - before << 3);
      }
      int barY = (stageTimer << 3) / 40;
      invalidateShield();
      progressBar.y = barY;
      if (progressBar.y > playfieldHeight - titleBarOffset) {
        progressBar.hide();
        progressBar.y = (playfieldHeight - titleBarOffset << 1) - progressBar.y;
      }

      if ((barY < playfieldHeight - (titleBarOffset << 1)) &&
        ((GameControl.pendingFlags & GameCanvas.FIRE) == 0)) break;
      startPlay();
      break;
    }
    case 3:
    case 5:
      if (animationsDone())
        pendingState = state == 3 ? 4 : 9;
      break;
    case 4:
      pendingState = 9;

      break;
    case 6:
      applyBonus(lastBonus);

      pendingState = 8;

      break;
    case 7:
      pendingState = 8;

      break;
    case 8:
      if (stageTimer / 1000 != (stageTimer - elapsed) / 1000)
        messageDirty = true;
      if ((stageTimer -= elapsed) <= 0) {
        pendingState = 9;
        slowUntil = Math.max(slowUntil, gameTime + 3000);
        SoundPlayer.play(4, 1);
      }
      break;
    case 9:
      if ((!hasMobileUnits()) && ((ballLaunched) || (gameMode == 4))) {
        pendingState = 13;
      }
      updateGame(elapsed);
      break;
    case 10:
      if (animationsDone())
        pendingState = 11;
      break;
    case 11:
      if (gameCompleted) {
        pendingState = level > Level.firstLevelOf(4) ? 17 : 18;
        break;
      }
      pendingState = secretMessageId == -1 ? 0 : 12;
      break;
    case 12:
      pendingState = 0;

      break;
    case 13:
      if (!playerSprite.isActive())
      {
        if (lives == 0) {
          score += levelScore;
          if (GameControl.demoMode) endDemo();
          pendingState = 16;
          break;
        }
        startRound();
        pendingState = 5;
      }

      break;
    case 16:
      if (Overlay.selection == 0) {
        newGame(gameMode);
        break;
      }
      Menu.setState(1);
      // falls through
    case 17:
    case 18:
      GameControl.setPendingState(1);
      break;
    default:
      break;
    }

    progressBar.update(elapsed);
    titleBar.update(elapsed);
    shieldSprite.update(elapsed);
    pulseSprite.update(elapsed);
    if (pulseSprite.animation == pulseSprite.nextAnimation) {
      pulseSprite.nextAnimation = -1;
    }
    if (state >= 3) {
      playerSprite.update(elapsed);
      companionSprite.update(elapsed);
      ballSprite.update(elapsed);
      pointerSprite.update(elapsed);
      leftArrow.update(elapsed);
      rightArrow.update(elapsed);
    }
    for (int i = 0; i < unitCount; i++) {
      if ((state != 8) ||
        (unitSprites[i].nextAnimation != -1)) unitSprites[i].update(elapsed);
      if (state != 8)
        for (int j = 0; j < 4; j++)
          childSprites[(i << 2) + j].update(elapsed);
    }
    if (state > 4) {
      for (int i = 0; i < 30; i++)
        tileSprites[i].update(elapsed);
      for (int i = 0; i < 5; i++)
        bonusSprites[i].update(elapsed);
      for (int i = 0; i < 15; i++) {
        if (!effectPool[i].isActive()) continue;
        int animation = effectPool[i].animation;
        int frame = effectPool[i].frame;
        effectPool[i].update(elapsed);
        if (state == 9 && animation == 117 && frame == 0 && (!effectPool[i].isActive() || effectPool[i].frame > 0)) {
          explodeArea(effectPool[i].x, effectPool[i].y, effectRadii[i]);
        }
      }
    }

    if (state == 9) {
      updateMovingTiles(true);

      int fall = (playfieldHeight * elapsed << 8) / 4000;

      for (int i = 0; i < 5; i++)
      {
        if ((!bonusSprites[i].isActive()) || (bonusKinds[i] == -1)) continue;
        Sprite paddle = playerSprite;
        if ((companionActive) &&
          (bonusSprites[i].y < companionSprite.y + 8 + 10)) {
          paddle = companionSprite;
        }

        int x = bonusSprites[i].x;
        int y = bonusSprites[i].y;
        int dx = paddle.x - x;
        int dy = paddle.y - y;
        int pull = (dx * dx + dy * dy) / 48;
        if ((bonusKinds[i] != 13) && (bonusKinds[i] != 1) && (pull > 0) && (pull <= 48)) {
          bonusFracX[i] += fall * dx / pull;
          bonusFracY[i] += fall * dy / pull;
        } else {
          bonusFracY[i] += fall;
        }
        int stepX = bonusFracX[i] / 256;
        int stepY = bonusFracY[i] / 256;
        int newX = x + stepX;
        int newY = y + stepY;
        bonusSprites[i].x = newX;
        bonusSprites[i].y = newY;
        bonusFracX[i] -= stepX << 8;
        bonusFracY[i] -= stepY << 8;
        if ((newX >= paddle.x - paddleWidth / 2 - 10) &&
          (newX < paddle.x + paddleWidth / 2 + 10) &&
          (newY >= paddle.y - 10) &&
          (newY - stepY < paddle.y + 8 + 10)) {
          bonusSprites[i].setAnimation(315 + (bonusKinds[i] << 1), -1);
          lastBonus = bonusKinds[i];
          bonusKinds[i] = -1;
          if ((SaveData.isNewBonus(lastBonus)) && (bonusInfoIds[lastBonus] != 0))
            pendingState = 6;
          else
            applyBonus(lastBonus);
        } else if (newY >= playfieldHeight + 10) {
          bonusSprites[i].hide();
        }
      }
      if ((pendingExplosionCount > 0) && ((explosionDelay -= elapsed) <= 0)) {
        int count = pendingExplosionCount;
        System.arraycopy(pendingExplosions, 0, explosionBuffer, 0, count);
        pendingExplosionCount = 0;
        for (int i = 0; i < count; i++) {
          detonate(explosionBuffer[i], true);
        }
      }

      int step = (playfieldHeight << 8) * elapsed / 2400;
      for (int i = unitCount - 1; i >= 0; i--) {
        if (!unitSprites[i].isActive())
        {
          if (--unitCount > 0) {
            int last = unitCount;
            swap(unitSprites, i, last);
            for (int j = 0; j < 4; j++) {
              swap(childSprites, (i << 2) + j, (last << 2) + j);
            }

            unitSpeeds[i] = unitSpeeds[last];
            unitFracX[i] = unitFracX[last];
            unitFracY[i] = unitFracY[last];
            unitAngles[i] = unitAngles[last];
            unitTypes[i] = unitTypes[last];
          }

          if (!hasMobileUnits()) {
            if (shieldLevel > 0) {
              shieldLevel = 0;
              progressBar.setAnimation(111, -1);

              titleBar.setAnimation(126, 126);
            }

            if ((gameMode == 4) &&
              ((Level.kindOf(level) == 1) || (breakableLeft == 0)))
            {
              pendingState = 10;
              break;
            }
            pendingState = 13;
            break;
          }
        }
        else if (state == 9) {
          if ((isMobileUnit(i)) && (unitSpeeds[i] == 0)) {
            unitSprites[i].x = Math.max(playerSprite.x - paddleWidth / 2, Math.min(unitSprites[i].x, playerSprite.x + paddleWidth / 2 - 1));

            if ((GameControl.pendingFlags & GameCanvas.FIRE) != 0) {
              setUnitAngle(i, bounceAngle(5, i));
              unitSpeeds[i] = ballSpeed;
              clearMessage();
              if (activePower == 3 && ++powerCounter == 5) {
                deactivatePower();
              }
            }
          }
          else if (unitSpeeds[i] > 0) {
            moveUnit(i, step);
          }
        }
      }

      // Every 125 ms each unit leaves a trail sprite, cycling through four slots.
      while (gameTime / 125 - trailStep > 0) {
        for (int i = 0; i < unitCount; i++) {
          int index = (i << 2) + trailStep % 4;
          Sprite trail = childSprites[index];
          trail.x = unitSprites[i].x;
          trail.y = unitSprites[i].y;
          int animation = 167 + unitTypes[i];
          if (!isMobileUnit(i)) {
            animation = 257 + (unitTypes[i] - 12) * 7;
          }
          childSprites[index].setAnimation(animation, -1);
        }
        trailStep++;
      }

      if ((activePower != 2) && (activePower != 14)) {
        return;
      }
      positionArrows(playerSprite.x - paddleVelocity * Math.min(100, elapsed) / 1000);
      return;
    }
  }

  private static void positionArrows(int x)
  {
    if (activePower == 14) {
      leftArrow.x = x;
      return;
    }
    leftArrow.x = x - paddleWidth / 2 + 4;
    rightArrow.x = x + paddleWidth / 2 - 4;
  }

  private static void drawObjects(Graphics graphics, boolean shadow)
  {
    if (state > 4) {
      for (int i = 0; i < unitCount; i++) {
        if ((unitSpeeds[i] == 0) && ((activePower == 3) || (
          (options & 0x8) != 0)) && (!shadow))
        {
          int length = MathUtil.sqrt(GameControl.canvasWidth * GameControl.canvasWidth + GameControl.canvasHeight * GameControl.canvasHeight);
          int angle = bounceAngle(5, i);
          int x = unitSprites[i].x;
          int y = unitSprites[i].y;
          int cos = MathUtil.cos(angle);
          int sin = MathUtil.sin(angle);
          int phase = gameTime % 500 + 1;
          for (int j = 0; j < 10; j++) {
            effectSprite.x = x + (cos * length * (j * 500 + phase) / 5000 >> 10);
            effectSprite.y = y + (sin * length * (j * 500 + phase) / 5000 >> 10);
            effectSprite.draw(graphics, false, true);
          }
        }
      }
    }
    if (state == 1) {
      for (int i = 0; i < 30; i++) {
        if ((tileSprites[i].isActive()) &&
          (tileSprites[i].y / 8 >= stageTimer / 40)) {
          Sprite.drawFrame(graphics, 306, tileSprites[i].x, tileSprites[i].y, 0);
        }
      }
    }
    else if (state == 2) {
      for (int i = 0; i < 30; i++)
        if (tileSprites[i].isActive()) {
          if (tileSprites[i].y / 8 < stageTimer / 40) {
            tileSprites[i].draw(graphics, shadow, !shadow);
          }
          else {
            Sprite.drawFrame(graphics, 306, tileSprites[i].x, tileSprites[i].y, 0);
          }
        }
    }
    else {
      for (int i = 0; i < 30; i++) {
        Sprite sprite = tileSprites[i];
        if ((i < Level.movingCount) && ((sprite.animation == 121) || (sprite.animation == 347)) && (!shadow)) {
          Sprite.drawFrame(graphics, shadow ? 2 : sprite.nextAnimation, sprite.x,
            sprite.y, 0);
          if (shadow) {
            DirtyRegionBuffer.markDirty(sprite.x, sprite.y, 18, 10);
          }
        }

        tileSprites[i].draw(graphics, shadow, !shadow);
      }
    }
    progressBar.draw(graphics, shadow, true);
    for (int i = 0; i < 5; i++)
      bonusSprites[i].draw(graphics, shadow, !shadow);
    for (int i = 0; i < 15; i++) {
      effectPool[i].draw(graphics, shadow, !shadow);
    }
    if (state >= 3) {
      if ((gameTime >= flickerUntil) || ((flickerUntil - gameTime) % 2000 < 200)) {
        ballSprite.draw(graphics, shadow, !shadow);
        playerSprite.draw(graphics, shadow, !shadow);
        if ((activePower == 2) || (activePower == 14))
          leftArrow.draw(graphics, shadow, !shadow);
        if (activePower == 2)
          rightArrow.draw(graphics, shadow, !shadow);
        if ((companionActive) || (Level.mirrored)) {
          pointerSprite.draw(graphics, shadow, !shadow);
          companionSprite.draw(graphics, shadow, !shadow);
        }
      }

      for (int i = 0; i < unitCount; i++) {
        for (int j = 0; j < 4; j++)
          childSprites[(i << 2) + j].draw(graphics, shadow, !shadow);
        if ((state != 8) || (stageTimer / 500 % 2 != 0) ||
          (unitSprites[i].nextAnimation == -1)) unitSprites[i].draw(graphics, shadow, !shadow);
      }
    }
  }

  private static void invalidateShield()
  {
    int y = progressBar.y;

    DirtyRegionBuffer.markDirty(8, y + progressBar.top, 200, progressBar.height());
    int top = y + titleBarOffset;
    DirtyRegionBuffer.markDirty(0, top, 8, titleBarHeight);
    DirtyRegionBuffer.markDirty(200, top, 8, titleBarHeight);
    dirtyY = top + 33;
    dirtyHeight = titleBarHeight;
  }

  public static void paint(Graphics graphics)
  {
    if (Ui.style == -1) {
      return;
    }
    boolean redrawAll;
    int height = (redrawAll = fullRedraw) ? 0 : dirtyHeight;
    fullRedraw = false;
    scoreDirty = false;
    livesDirty = false;
    messageDirty = false;
    dirtyHeight = 0;

    if (redrawAll) {
      DirtyRegionBuffer.beginFrame();
      Ui.fillScreen(graphics, 0);
      Sprite.drawFrame(graphics, 1, 0, 0, 0);
    } else if (height > 0) {
      graphics.setClip(0, dirtyY, GameControl.canvasWidth, height);
      Sprite.drawFrame(graphics, 1, 0, 0, 0);
      graphics.setClip(0, 0, GameControl.canvasWidth, GameControl.canvasHeight);
    }
    if ((pulseSprite.isActive()) && (
      (Ui.style == 1) || (Ui.style == 2))) {
      pulseSprite.x = 0;
      pulseSprite.y = 0;
      pulseSprite.draw(graphics, false, false);
    }

    DirtyRegionBuffer.markCells();
    graphics.translate(playfieldX, 33);
    graphics.setClip(0, 0, 208, playfieldHeight);
    DirtyRegionBuffer.paintDirty(graphics);
    drawObjects(graphics, true);
    DirtyRegionBuffer.paintChanged(graphics);
    drawObjects(graphics, false);
    if (shieldSprite.isActive()) {
      Sprite.drawFrame(graphics, shieldSprite.animation, 0, 0, shieldSprite.frame);
    }
    graphics.translate(-playfieldX, -33);

    graphics.setClip(0, 0, GameControl.canvasWidth, GameControl.canvasHeight);
    titleBar.x = 0;
    titleBar.y = 33 + progressBar.y;
    titleBar.draw(graphics, false, false);
    if (state >= 4) {
      int time = gameTime;
      if (Overlay.visible) time = 0;
      if (GameCanvas.softkeyMode == 2 && time < 2000) {
        int barHeight = Resources.softkeyImage.height + 1 + 1;
        int hidden = barHeight * Math.max(0, time - 1000) / 1000;
        GameControl.drawSoftKeys(graphics, Resources.softkeyImage, hidden);
        DirtyRegionBuffer.markDirty(0, GameControl.canvasHeight - 33 - barHeight + hidden, 208, barHeight - hidden);

        dirtyY = GameControl.canvasHeight - barHeight;
        dirtyHeight = barHeight;
      }
    }
    graphics.setClip(0, 0, GameControl.canvasWidth, GameControl.canvasHeight);

    graphics.setColor(hudColors[Ui.style]);
    graphics.fillRect(0, hudY, GameControl.canvasWidth, TextRenderer.boxHeight());
    if (gameMode == 4) {
      int kind = Level.kindOf(currentLevel);
      TextBuffer.clear();
      TextBuffer.appendNumber(Level.worldOf(currentLevel) + 1);
      TextBuffer.append('.');
      switch (kind) {
      case 0:
        TextBuffer.appendNumber(Level.stageOf(currentLevel) + 1);
        break;
      case 1:
        TextBuffer.appendText(1644101926);
        if (Ui.levelResources[currentLevel] == 1661206967) {
          TextBuffer.appendNumber(2);
        }
        break;
      case 2:
      case 3:
      case 4:
        TextBuffer.appendText(1644101928);
        TextBuffer.appendNumber(kind - 2 + 1);
        break;
      default:
        break;
      }

      int width = Ui.charWidth << 2;
      graphics.setColor(hudColors[Ui.style]);
      graphics.fillRect(26 - width / 2, hudY, width, TextRenderer.boxHeight());
      TextRenderer.draw(graphics, hudFont, TextBuffer.text, 26, hudY, Graphics.HCENTER | Graphics.TOP);
    }
    if (gameMode != 4) {
      int width = Ui.charWidth * 6;
      graphics.setColor(hudColors[Ui.style]);
      graphics.fillRect(26 - width / 2, hudY, width, TextRenderer.boxHeight());
      TextRenderer.draw(graphics, hudFont, TextBuffer.formatNumber(levelScore), 26, hudY, Graphics.HCENTER | Graphics.TOP);
    }

    int livesWidth = Ui.charWidth << 1;
    int livesX = GameControl.canvasWidth - 1 - 26;
    graphics.setColor(hudColors[Ui.style]);
    graphics.fillRect(livesX - livesWidth / 2, hudY, livesWidth, TextRenderer.boxHeight());
    TextRenderer.draw(graphics, hudFont, TextBuffer.formatNumber(Math.max(0, lives - 1)), livesX, hudY, Graphics.HCENTER | Graphics.TOP);

    int messageX = GameControl.canvasWidth / 2 - 62;
    graphics.setColor(hudColors[Ui.style]);
    graphics.fillRect(messageX, hudY, 124, TextRenderer.boxHeight());

    if ((state > 8) && (messageDuration != -1)) {
      graphics.setClip(messageX, hudY, 124, TextRenderer.boxHeight());

      int offset = 124 - messageElapsed * 124 / 3000;
      int textX = messageX + offset;
      if (offset <= -messageWidth) {
        messageElapsed = 0;
        if (messageDuration == 0) {
          clearMessage();

          if (queuedMessageDuration != -1)
            showMessage(queuedMessageId, queuedMessageDuration);
        }
      } else if (messageId != 0) {
        TextRenderer.draw(graphics, hudFont, Resources.readChars(messageId), textX, hudY, Graphics.LEFT | Graphics.TOP);
      }

      graphics.setClip(0, 0, GameControl.canvasWidth, GameControl.canvasHeight);
      return;
    }

    if (state == 8) {
      int text = 1644101949;
      if (stageTimer <= 1000)
        text = 1644101951;
      else if (stageTimer <= 2000) {
        text = 1644101950;
      }
      TextRenderer.draw(graphics, hudFont, Resources.readChars(text), GameControl.canvasWidth / 2, hudY, Graphics.HCENTER | Graphics.TOP);
      return;
    }
    if (gameMode == 4) {
      TextRenderer.draw(graphics, hudFont, TextBuffer.formatNumber(levelScore), GameControl.canvasWidth / 2, hudY, Graphics.HCENTER | Graphics.TOP);
    }
  }

  public static int tileCell(int slot) {
    Sprite sprite = tileSprites[slot];
    if ((sprite.isActive()) && (sprite.animation != 121)) {
      return tileCells[slot];
    }

    return -1;
  }

  private static int breakablePercent()
  {
    if (breakableTotal == 0) return 0;
    return breakableLeft * 100 / breakableTotal;
  }

  public static void pause() {
    SoundPlayer.interrupted = true;

    if (((state == 9) || (state == 8)) && ((messageDuration == -1) || (messageId != 1644101999))) {
      pendingState = 8;
    }
  }

  public static void initLayout() {
    playfieldX = (GameControl.canvasWidth - 208) / 2;
    playfieldHeight = GameControl.canvasHeight - 33;

    DirtyRegionBuffer.createBuffer(208, playfieldHeight);
    System.out.println("");
    System.out.println(new StringBuffer().append("").append(playfieldHeight).toString());
    hudY = 10 - TextRenderer.fontHeight() / 2 + 3;
    panelX = playfieldX >> 1;
    panelY = 33 >> 1;
    panelWidth = 208 >> 1;
    panelRowHeight = playfieldHeight / 6;
  }

  private static void endDemo() {
    Menu.setState(44);
    SoundPlayer.play(45, 1);
    GameControl.setPendingState(1);
  }

  public static void startLevel() throws IOException {
    if (GameControl.demoMode) {
      if (((gameMode == 4) && (Ui.levelResources[level] > 1661206962)) ||
        ((GameControl.demoGameLimit != 0) && (GameCanvas.demoLevelCount >= GameControl.demoGameLimit)))
        endDemo();
      else
        GameCanvas.demoLevelCount++;
    }
    currentLevel = level;
    int theme;
    select: {
      if (gameMode == 4) {
        int world = Level.worldOf(currentLevel) + 1;
        int resource = Ui.levelResources[currentLevel];
        if (world == 1) {
          switch (resource) {
          case 1661206962:
            theme = 2;
            break select;
          case 1661206967:
            theme = 3;
            break select;
          default:
            break;
          }
        } else if (world == 5) {
          theme = "\001\002\003\004\001\002\003\004".charAt(currentLevel - Level.firstLevelOf(world - 1));
          break select;
        }
        if (world >= 5) {
          world = 4;
        }
        theme = world;
      } else {
        theme = 0;
      }
    }
    int variant = 0;
    hudFont = Ui.fonts[0];
    if (gameMode == 4) {
      if (Level.kindOf(level) == 0) {
        for (int i = Level.firstLevelOf(Level.worldOf(level)); i < level; i++) {
          if (Level.kindOf(i) == 0) {
            variant++;
          }
        }
        variant = 0 + variant % 3;
      } else {
        variant = 3;
      }
    }
    Ui.loadTheme(theme, variant);

    resumed = false;

    fullRedraw = true;

    GameControl.clearInputFlags(); GameControl.clearPendingFlags();
    trailStep = 0;
    gameTime = 0;
    lastDropTime = 0;
    nextBlinkTime = Util.random(3000);
    nextPulseTime = Util.random(3000);
    startWide = (options & 0x1) != 0;
    startShield = (options & 0x4) != 0;
    levelScore = 0;
    specialBonusCollected = false;
    livesLostInLevel = 0;
    unitCount = 0;
    scrollRows = 0;
    pendingExplosionCount = 0;
    activePortal = -1;
    paddleWidth = 0;
    ballSprite.hide();
    pointerSprite.hide();
    pulseSprite.hide();
    titleBar.setAnimation(127, 127);

    titleBarOffset = titleBar.top;
    titleBarHeight = titleBar.height();
    progressBar.setAnimation(113, 113);

    progressBar.x = 0;
    progressBar.y = playfieldHeight;
    effectSprite.setAnimation(301, 301);

    for (int i = 0; i < 30; i++)
      tileSprites[i].hide();
    for (int i = 0; i < 15; i++)
      effectPool[i].hide();
    for (int i = 0; i < 5; i++) {
      bonusSprites[i].hide();
    }
    loadLevel();

    playerSprite.y = ballSprite.y = playfieldHeight - 16 - 8;
    if (Level.mirrored) {
      pointerSprite.y = 24;
      companionSprite.y = 24;

      shieldSprite.setAnimation(309, 309);
    } else {
      companionSprite.y = pointerSprite.y = playfieldHeight - 56 - 8;

      shieldSprite.hide();
    }

    startRound();

    updateMovingTiles(false);
    if (gameMode == 4)
    {
      pendingState = 1;
      return;
    }
    startPlay();
  }
}
