/*
 * Shows a full-screen high-score canvas that keeps a nine-row table per slot, lets the player type
 * a name (and, in one mode, a password) with a letter picker, keys or touch, and calls an HTTP
 * score service. A new score enters through addScore, which reorders the parallel per-row arrays
 * and switches to name entry. The soft keys then either save the table to the record store or
 * start a TurnThread with this canvas. An integer state decides what paint draws and how
 * keyPressed reacts, and setState starts or drops the background thread that blinks the cursor or
 * animates the progress bar. Rows persist in one record per slot store, and load and save share
 * one field order; static helpers at the end expose private state and operations to other classes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Grid
  extends Canvas
  implements Runnable
{
  /**
   * Worker running run(); run stops once this no longer refers to it, so replacing or nulling it
   * ends the previous loop.
   */
  private Thread thread = null;
  private Font font = null;
  /**
   * Lines shown by drawMessage; the last two elements are never drawn as text.
   */
  private Vector messageLines = null;
  private TextPainter painter = null;
  
  private StringBuffer nameBuffer = new StringBuffer();
  private StringBuffer passwordBuffer = new StringBuffer();
  private boolean cursorVisible = false;
  private String currentLetter = null;
  private String gameId = null;
  /**
   * 0 means the name field receives letters and deletions, 1 means the password field.
   */
  private int activeField = 0;
  /**
   * First index into every per-row array below; slotCount bounds it when changed by keys.
   */
  public int slot = 0;
  /**
   * Caret position, kept equal to the active buffer's length by setFields, enterLetter and
   * deletions; 0 also makes the right soft key mean going back.
   */
  private int charIndex = 0;
  /**
   * Row highlighted in the table and the row that name entry, the password prompt and the upload
   * write to.
   */
  public int selectedRow = 0;
  private int slotCount = 0;
  private int leftSoftKey = 0;
  private int rightSoftKey = 0;
  private int lineHeight = 0;
  public int nameLabelY = 0;
  private int nameLabelX = 0;
  public int nameFieldY = 0;
  private int nameFieldX = 0;
  private int nameFieldWidth = 0;
  private int passwordLabelY = 0;
  private int passwordLabelX = 0;
  private int passwordFieldY = 0;
  private int passwordFieldX = 0;
  private int passwordFieldWidth = 0;
  /**
   * 0 name entry, 1 name and password entry, 2 table, 3, 5 and 8 message with moving progress bar,
   * 4, 6 and 7 message confirmed with the right soft key.
   */
  private int state = 0;
  private int screenWidth = 0;
  private int screenHeight = 0;
  /**
   * Horizontal shift of the progress stripes, cycling from 0 to twice blockSize minus one.
   */
  private int progressOffset = 0;
  private int progressX = 0;
  private int progressY = 0;
  private int progressWidth = 0;
  /**
   * Colour of the filled progress blocks.
   */
  private int highlightColor = 16777215;
  /**
   * Side of one progress block: a width of 240 gives 240 / 50 * 5 = 20.
   */
  private int blockSize = 0;
  private int tableX = 0;
  private int tableY = 0;
  private int tableWidth = 0;
  private int tableHeight = 0;
  /**
   * Index into the message table for the label drawTable puts at the bottom.
   */
  private int tableLabelIndex = 0;
  /**
   * Letters offered to touch input, indexed by touchedLetter.
   */
  private String[] letters = { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", " " };
  private int charsPerLine;
  /**
   * -99 means no letter is waiting for pointerReleased.
   */
  private int touchedLetter = -99;
  private long lastKeyTime = 0L;
  /**
   * Each per-row array is indexed [slot][row] with 9 rows; row i of every array describes the same
   * entry.
   */
  private int[][] serverIds = null;
  /**
   * A value of -1 hides the rank number and lets drawTable collapse a gap into a "..." row.
   */
  private int[][] ranks = null;
  private boolean[][] ownEntries = null;
  /**
   * False marks a row added by addScore, which later code may still upload.
   */
  private boolean[][] submitted = null;
  private String[][] names = null;
  private String[][] passwords = null;
  private int[][] scores = null;
  /**
   * Static, so the last entered name is kept across instances and prefilled for the next score.
   */
  private static String playerName = "";
  private static int passwordLabelIndex = 1;
  private static int okLabelIndex = 2;
  private static int clearLabelIndex = 3;
  private static int passForUserLabelIndex = 5;
  private static int verifyingLabelIndex = 6;
  private static int connectErrorLabelIndex = 7;
  private static int wrongPasswordLabelIndex = 8;
  private static int sendingLabelIndex = 9;
  private static int backLabelIndex = 10;
  private static int synchroLabelIndex = 12;
  private static String serviceUrl = "http://www.scores.example/scoreservice.php?a=";
  private static String okResponse = "ss:OK";
  private static String errorResponse = "ss:ER";
  private int[] recordIds = null;
  
  /**
   * Counts the rows in the current slot flagged as the player's own, from 0 to 9.
   */
  private int countOwnEntries()
  {
    int j = 0;
    for (int i = 8; i >= 0; i--) {
      if (ownEntries[slot][i]) {
        j++;
      }
    }
    return j;
  }
  
  /**
   * A positive score qualifies if it beats the bottom row or the player owns fewer than 4 rows;
   * for example with scores[slot][8] = 120 and 3 own rows, 50 qualifies, while 0 never does.
   */
  public final boolean isQualifying(int score)
  {
    return ((scores[slot][8] < score) || (countOwnEntries() < 4)) && (score > 0);
  }
  
  public Grid(String id, TextPainter textPainter, Font textFont, int leftKey, int rightKey, int x, int y, int width, int height, int screenW, int screenH)
  {
    // Sets full-screen mode first, so the size the layout below reads is that of the full screen.
    super.setFullScreenMode(true);
    try
    {
      gameId = id;
      painter = textPainter;
      font = textFont;
      // Starts on the table view; slotCount 1 sizes every array below with a single slot.
      state = 2;
      slotCount = 1;
      tableX = x;
      tableY = y;
      tableWidth = width;
      tableHeight = height;
      screenWidth = screenW;
      screenHeight = screenH;
      charsPerLine = ((screenWidth - 20) / 10);
      tableLabelIndex = backLabelIndex;
      leftSoftKey = Math.abs(leftKey);
      rightSoftKey = Math.abs(rightKey);
      currentLetter = "";
      blockSize = (super.getWidth() / 50 * 5);
      recordIds = new int[1];
      serverIds = new int[1][9];
      ranks = new int[1][9];
      ownEntries = new boolean[1][9];
      submitted = new boolean[1][9];
      names = new String[1][9];
      passwords = new String[1][9];
      scores = new int[1][9];
      // Fills defaults, rank j+1, name " ", score 0, submitted true, which load replaces when a
      // stored record is read and which save stores otherwise.
      int i = 0;
      while (i < 1)
      {
        recordIds[0] = -1;
        int j = 0;
        while (j < 9)
        {
          serverIds[0][j] = -1;
          ranks[0][j] = (j + 1);
          names[0][j] = " ";
          passwords[0][j] = "";
          scores[0][j] = 0;
          ownEntries[0][j] = false;
          submitted[0][j] = true;
          j++;
        }
        i++;
      }
      // Must come after the defaults: a failed load saves whatever the arrays hold.
      load();
      slot = 0;
      // Field height is the font height plus 3 pixels of padding on each side, matching the +3
      // text offsets in paint.
      lineHeight = (GameMidlet.gameCanvas.fontProvider.getHeight() + 6);
      setNameX(10);
      setNameY(0);
      setPasswordX(10);
      // Password label sits one field and one label height below the name field: with a font
      // height of 12, the name field is at 12, lineHeight 18, so the password label lands at 42
      // and its field at 54.
      setPasswordY(nameFieldY + lineHeight + GameMidlet.gameCanvas.fontProvider.getHeight());
      // spread the two fields over the table area when there is room left
      if (passwordFieldY + lineHeight < tableY + tableHeight)
      {
        // Example: with the password field ending at 54 + 18 = 72 and the table bottom at 200, i =
        // (200 - 72) / 3 = 42, giving the name label y 42 and the password label y 84 + 18 + 12 =
        // 114.
        i = (tableY + tableHeight - (passwordFieldY + lineHeight)) / 3;
        setNameY(i);
        setPasswordY((i << 1) + lineHeight + GameMidlet.gameCanvas.fontProvider.getHeight());
      }
      // Both fields take three quarters of the screen width, for example 180 of 240.
      nameFieldWidth = (screenWidth - (screenWidth >> 2));
      passwordFieldWidth = (screenWidth - (screenWidth >> 2));
      progressX = (blockSize + 2);
      // Progress bar sits two blocks plus 2 pixels above the bottom and is inset one block plus 2
      // pixels at each side.
      progressY = (screenHeight - (blockSize << 1) - 2);
      progressWidth = (screenWidth - (blockSize << 1) - 4);
      // Prepares the letter picker layout, placing its row two menu-button heights and one margin
      // above the bottom.
      LetterPicker.computeMaxCharWidth();
      LetterPicker.setBaseY(ScreenSize.height - (GameMidlet.gameCanvas.menuButtonSprite.getHeight() << 1) - GameMidlet.gameCanvas.margin);
      return;
    }
    catch (Exception e) {}
  }
  
  protected final void sizeChanged(int width, int height)
  {
    // Layout is not recomputed on a size change; only a repaint is forced.
    refresh();
  }
  
  /**
   * Inserts a qualifying score into the current slot as a new own, unsubmitted row and opens name
   * entry on it.
   */
  public final void addScore(int score)
  {
    if (!isQualifying(score)) {
      return;
    }
    // Enters name entry first, which also starts the cursor-blink thread.
    setState(0);
    String entryName = playerName;
    // Position is found before any removal and searched again below if a row is removed.
    int row = findInsertIndex(score);
    if (countOwnEntries() < 4)
    {
      // drop the lowest entry that is not the player's own to make room
      int lowest;
      // With fewer than 4 own rows among 9, this scan from the bottom always stops on a row that
      // is not the player's own.
      for (lowest = 8; ownEntries[slot][lowest]; lowest--) {}
      for (int i = lowest; i < 8; i++)
      {
        serverIds[slot][i] = serverIds[slot][(i + 1)];
        ranks[slot][i] = -1;
        names[slot][i] = names[slot][(i + 1)];
        passwords[slot][i] = passwords[slot][(i + 1)];
        scores[slot][i] = scores[slot][(i + 1)];
        ownEntries[slot][i] = ownEntries[slot][(i + 1)];
        submitted[slot][i] = submitted[slot][(i + 1)];
      }
      // Zeroing the bottom score makes room for any positive score in the repeated search.
      scores[slot][8] = 0;
      row = findInsertIndex(score);
    }
    if (row != -1)
    {
      // Shifts rows row..7 down one place, so the former row 8 drops off the table.
      for (int i = 7; i >= row; i--)
      {
        serverIds[slot][(i + 1)] = serverIds[slot][i];
        ranks[slot][(i + 1)] = ranks[slot][i];
        names[slot][(i + 1)] = names[slot][i];
        passwords[slot][(i + 1)] = passwords[slot][i];
        scores[slot][(i + 1)] = scores[slot][i];
        ownEntries[slot][(i + 1)] = ownEntries[slot][i];
        submitted[slot][(i + 1)] = submitted[slot][i];
      }
      serverIds[slot][row] = -1;
      ranks[slot][row] = (row + 1);
      names[slot][row] = entryName;
      passwords[slot][row] = "";
      scores[slot][row] = score;
      ownEntries[slot][row] = true;
      submitted[slot][row] = false;
      selectedRow = row;
      // Recomputes ranks from the bottom: own rows at index 5 or below the table that come before
      // any other player's row get -1, the rest get i+1. For example with rows 6, 7 and 8 own and
      // row 5 not, ranks become 6 for row 5 and -1 for rows 6 to 8.
      boolean seenOther = false;
      for (int i = 8; i >= 0; i--)
      {
        if ((i >= 5) && (!seenOther) && (ownEntries[slot][i])) {
          ranks[slot][i] = -1;
        } else {
          ranks[slot][i] = (i + 1);
        }
        if (!ownEntries[slot][i]) {
          seenOther = true;
        }
      }
    }
    // Prefills the name field with the new row's name and puts the caret at its end.
    setFields(names[slot][selectedRow], passwords[slot][selectedRow], 0);
    
    // The table shown after entry will carry the OK label instead of Back.
    tableLabelIndex = okLabelIndex;
  }
  
  public final void refresh()
  {
    repaint();
    // serviceRepaints makes paint finish before this returns, so callers see the new frame at
    // once.
    serviceRepaints();
  }
  
  public final void paint(Graphics g)
  {
    int i;
    switch (state)
    {
    case 0: 
    case 1: 
      painter.paint(g);
      g.setFont(font);
      // i is 1 while the name field is active and only then gets the blinking caret.
      i = activeField == 0 ? 1 : 0;
      g.setColor(16777215);
      GameMidlet.gameCanvas.fontProvider.drawText(g, nameLabelX, nameLabelY, GameMidlet.gameCanvas.messages[0]);
      painter.drawRegion(g, nameFieldX, nameFieldY, nameFieldWidth, lineHeight);
      GameMidlet.gameCanvas.fontProvider.drawText(g, nameFieldX + 3, nameFieldY + 3, nameBuffer.toString());
      if ((i != 0) && (cursorVisible))
      {
        // Caret is drawn just after the last character, at the field's text offset plus the text
        // width.
        int j = nameFieldX + 3 + GameMidlet.gameCanvas.fontProvider.measureWidth(nameBuffer.toString());
        g.drawLine(j, nameFieldY + 3, j, nameFieldY + 3 + GameMidlet.gameCanvas.fontProvider.getHeight());
      }
      if (state == 1)
      {
        g.setFont(font);
        boolean passwordActive = activeField == 1;
        g.setColor(16777215);
        GameMidlet.gameCanvas.fontProvider.drawText(g, passwordLabelX, passwordLabelY, GameMidlet.gameCanvas.messages[passwordLabelIndex]);
        painter.drawRegion(g, passwordFieldX, passwordFieldY, passwordFieldWidth, lineHeight);
        GameMidlet.gameCanvas.fontProvider.drawText(g, passwordFieldX + 3, passwordFieldY + 3, passwordBuffer.toString());
        if ((passwordActive) && (cursorVisible))
        {
          i = passwordFieldX + 3 + GameMidlet.gameCanvas.fontProvider.measureWidth(passwordBuffer.toString());
          g.drawLine(i, passwordFieldY + 3, i, passwordFieldY + 3 + GameMidlet.gameCanvas.fontProvider.getHeight());
        }
      }
      painter.drawText(g, GameMidlet.gameCanvas.messages[okLabelIndex]);
      // Right label reads Back on an empty field and Clear otherwise, matching what the right soft
      // key does in keyPressed.
      painter.drawTextRight(g, GameMidlet.gameCanvas.messages[(charIndex == 0 ? backLabelIndex : clearLabelIndex)]);
      
      LetterPicker.drawPicker(g);
      break;
    case 2: 
      painter.paint(g);
      
      drawTable(g);
      break;
    case 3: 
    case 5: 
    case 8: 
      painter.paint(g);
      
      drawMessage(g);
      // Clip keeps the stripes inside the bar, since the loop draws blocks across the whole screen
      // width.
      g.setClip(progressX, progressY, progressWidth, blockSize);
      boolean filled = true;
      g.setColor(highlightColor);
      int k = 0;
      // Fills every other block, screenWidth / blockSize + 1 blocks, shifted by progressOffset so
      // the pattern appears to move right.
      while (k <= screenWidth / blockSize)
      {
        if (filled) {
          g.fillRect(blockSize * k + progressOffset, progressY, blockSize, blockSize);
        }
        filled = !filled;k++;
      }
      break;
    case 4: 
    case 6: 
    case 7: 
      painter.paint(g);
      
      drawMessage(g);
      // Only OK on the right soft key is shown, matching the right-soft-key handling of states 4,
      // 6 and 7.
      painter.drawTextRight(g, GameMidlet.gameCanvas.messages[okLabelIndex]);
    }
  }
  
  private void drawMessage(Graphics g)
  {
    // Height between two menu-button rows and six margins: with height 320, buttons of 30 and
    // margin 5, 320 - 60 - 20 - 10 = 230.
    int areaHeight = ScreenSize.height - (GameMidlet.gameCanvas.getMenuButtonHeight() << 1) - (GameMidlet.gameCanvas.margin << 2) - (GameMidlet.gameCanvas.margin << 1);
    int freeHeight = areaHeight - (messageLines.size() - 2) * GameMidlet.gameCanvas.fontProvider.getHeight();
    // Half the height left over by the lines goes above them, centring the block vertically: 3
    // lines of 12 leave 194, so drawing starts at 10 + 97 = 107.
    int topGap = freeHeight >> 1;
    int y = (GameMidlet.gameCanvas.margin << 1) + topGap;
    g.setColor(GameMidlet.backgroundColor);
    for (int i = 0; i < messageLines.size() - 2; i++)
    {
      // The subtraction binds before the shift, so x is (screenWidth - text width) / 2 and each
      // line is centred.
      GameMidlet.gameCanvas.fontProvider.drawText(g, screenWidth - GameMidlet.gameCanvas.fontProvider.measureWidth((String)messageLines.elementAt(i)) >> 1, y, (String)messageLines.elementAt(i));
      y += GameMidlet.gameCanvas.fontProvider.getHeight();
    }
  }
  
  /**
   * Moves the name label and puts its field one font height below it.
   */
  public final void setNameY(int y)
  {
    nameLabelY = y;
    nameFieldY = (nameLabelY + GameMidlet.gameCanvas.fontProvider.getHeight());
  }
  
  /**
   * Label text is indented 3 pixels inside the field's left edge.
   */
  public final void setNameX(int x)
  {
    nameFieldX = x;
    nameLabelX = (nameFieldX + 3);
  }
  
  public final void setPasswordY(int y)
  {
    // On 480-wide screens taller than 360 the password block moves 20 pixels lower.
    if ((ScreenSize.width == 480) && (ScreenSize.height > 360)) {
      y += 20;
    }
    passwordLabelY = y;
    passwordFieldY = (passwordLabelY + GameMidlet.gameCanvas.fontProvider.getHeight());
  }
  
  public final void setPasswordX(int x)
  {
    passwordFieldX = x;
    passwordLabelX = (passwordFieldX + 3);
  }
  
  /**
   * Handles keys by state; in states 0 and 1 keyPressed edits the fields, picks letters and
   * triggers saving or the TurnThread, and in state 2 it scrolls rows and slots.
   */
  protected final void keyPressed(int keyCode)
  {
    int action;
    switch (state)
    {
    case 0: 
    case 1: 
      lastKeyTime = 0L;
      if (lastKeyTime + 500L < System.currentTimeMillis())
      {
        action = 9999;
        // Soft keys keep the 9999 action, so they never match any game action below.
        if ((Math.abs(keyCode) != leftSoftKey) && (Math.abs(keyCode) != rightSoftKey)) {
          action = super.getGameAction(keyCode);
        }
        // Right soft key on an empty field leaves entry without saving.
        if ((charIndex == 0) && (Math.abs(keyCode) == rightSoftKey))
        {
          setState(2);
          
          refresh();
        }
        else if (Math.abs(keyCode) == rightSoftKey)
        {
          // Otherwise the right soft key deletes the character before the caret in the active
          // field.
          switch (activeField)
          {
          case 0: 
            if (charIndex > 0)
            {
              charIndex -= 1;
              nameBuffer.deleteCharAt(charIndex);
            }
            break;
          case 1: 
            if (charIndex > 0)
            {
              charIndex -= 1;
              passwordBuffer.deleteCharAt(charIndex);
            }
            break;
          }
        }
        else if ((action == RIGHT) || (Math.abs(keyCode) == KEY_NUM6))
        {
          // Right or 6 steps the picker backwards, left or 4 steps it forwards.
          LetterPicker.previous();
        }
        else if ((action == LEFT) || (Math.abs(keyCode) == KEY_NUM4))
        {
          LetterPicker.next();
        }
        else if ((action == FIRE) || (Math.abs(keyCode) == KEY_NUM5))
        {
          // Fire or 5 enters the letter the picker currently shows into the active field.
          currentLetter = LetterPicker.currentLetter();
          enterLetter(activeField, true);
        }
        else if ((action == DOWN) || (Math.abs(keyCode) == KEY_NUM8))
        {
          if ((state == 1) && (activeField == 0)) {
            // Down moves to the password field, keeping both texts and putting the caret at the
            // end of the password.
            setFields(nameBuffer.toString(), passwordBuffer.toString(), 1);
          }
        }
        else if ((action == UP) || (Math.abs(keyCode) == KEY_NUM2))
        {
          if ((state == 1) && (activeField == 1)) {
            setFields(nameBuffer.toString(), passwordBuffer.toString(), 0);
          }
        }
        else if (Math.abs(keyCode) == leftSoftKey)
        {
          if (state == 1)
          {
            // In name and password mode the name stored in the row is used and the work is handed
            // to a TurnThread.
            playerName = names[slot][selectedRow];
            new TurnThread(this).start();
          }
          else
          {
            state = -1;
            // In name-only mode the typed name is written into the row, remembered for next time
            // and saved before the table returns.
            names[slot][selectedRow] = nameBuffer.toString();
            playerName = names[slot][selectedRow];
            
            save();
            setState(2);
            refresh();
            GameMidlet.gameCanvas.scoreChanged = false;
          }
        }
      }
      refresh();
      
      lastKeyTime = System.currentTimeMillis();
      refresh();
      
      lastKeyTime = System.currentTimeMillis();
      break;
    case 2: 
      if ((Math.abs(keyCode) != leftSoftKey) && (Math.abs(keyCode) != rightSoftKey)) {
        super.getGameAction(keyCode);
      }
      if (Math.abs(keyCode) == rightSoftKey) {
        return;
      }
      if (Math.abs(keyCode) == leftSoftKey)
      {
        painter.reset();
        return;
      }
      // Raw key codes: -2 or 98 move the selection down and -1 or 116 up, within rows 0 to 8.
      if ((keyCode == -2) || (keyCode == 98))
      {
        if (selectedRow < 8)
        {
          selectedRow += 1;
          refresh();
        }
      }
      else if ((keyCode == -1) || (keyCode == 116))
      {
        if (selectedRow > 0)
        {
          selectedRow -= 1;
          refresh();
        }
      }
      else if ((keyCode == -3) || (keyCode == 102))
      {
        if (slot > 0)
        {
          slot -= 1;
          refresh();
        }
      }
      else if (((keyCode == -4) || (keyCode == 104)) && (slot < slotCount - 1))
      {
        slot += 1;
        refresh();
      }
      break;
    case 4: 
      if (Math.abs(keyCode) == rightSoftKey)
      {
        // Right soft key opens password entry on the selected row with its stored name and
        // password and the password field active.
        setState(1);
        
        setFields(names[slot][selectedRow], passwords[slot][selectedRow], 1);
        
        refresh();
      }
      break;
    case 6: 
      if (Math.abs(keyCode) == rightSoftKey)
      {
        setState(2);
        
        refresh();
      }
      break;
    case 7: 
      if (Math.abs(keyCode) == rightSoftKey)
      {
        // Right soft key returns to the message screen of state 4.
        setState(4);
        
        refresh();
      }
      break;
    }
  }
  
  /**
   * Replaces both buffers with new copies and sets the active field, moving the caret to the end
   * of that field's text.
   */
  private void setFields(String nameText, String passwordText, int field)
  {
    nameBuffer = new StringBuffer(nameText);
    passwordBuffer = new StringBuffer(passwordText);
    activeField = field;
    if (activeField == 0) {
      charIndex = nameBuffer.length();
    } else {
      charIndex = passwordBuffer.length();
    }
  }
  
  /**
   * Puts currentLetter into the given field; append is also forced false once the field holds 8
   * characters.
   */
  private void enterLetter(int field, boolean append)
  {
    // at most 8 characters; past that the last one is overwritten
    if (charIndex < 8) {
      charIndex += 1;
    } else {
      append = false;
    }
    switch (field)
    {
    case 0: 
      if (append)
      {
        nameBuffer.append(currentLetter.charAt(0));
      }
      else
      {
        try
        {
          // On overwrite the letter replaces the character just before the caret; a failure here
          // is only logged and the field stays unchanged.
          nameBuffer.setCharAt(charIndex - 1, currentLetter.charAt(0));
        }
        catch (Exception e)
        {
          System.out.println("prepisujeme znak");
          System.out.println("activeCharIndex: " + charIndex);
          System.out.println("charOffsetIndex: " + 0);
        }
      }
      break;
    case 1: 
      if (append) {
        passwordBuffer.append(currentLetter.charAt(0));
      } else {
        passwordBuffer.setCharAt(charIndex - 1, currentLetter.charAt(0));
      }
      break;
    }
  }
  
  /**
   * Loops while this thread is the current worker, repainting each pass; entry states toggle the
   * caret every 20 ms and progress states move the stripes every 100 ms.
   */
  public final void run()
  {
    for (;;)
    {
      if (thread != Thread.currentThread()) {
        break;
      }
      Thread.yield();
      refresh();
      switch (state)
      {
      case 0: 
      case 1: 
        cursorVisible = (!cursorVisible);
        try
        {
          Thread.sleep(20L);
        }
        catch (Exception e) {}
        break;
      case 3: 
      case 5: 
      case 8: 
        progressOffset += 1;
        // Wrapping at two blocks keeps the on/off stripe pattern seamless: with blockSize 20 the
        // offset runs 0 to 39.
        if (progressOffset == blockSize << 1) {
          progressOffset = 0;
        }
        try
        {
          Thread.sleep(100L);
        }
        catch (Exception e) {}
        break;
      }
    }
  }
  
  protected final void hideNotify()
  {
    // In state 3 the worker keeps running while the canvas is hidden.
    if (state == 3) {
      return;
    }
    thread = null;
  }
  
  protected final void showNotify()
  {
    if (state == 3) {
      return;
    }
    // Re-entering the current state restarts the worker or rebuilds the message lines dropped
    // while hidden.
    setState(state);
  }
  
  /**
   * States 0, 1, 3, 5 and 8 start a fresh worker thread, replacing any earlier one; the others
   * fall through to nulling thread, which ends run.
   */
  private void setState(int newState)
  {
    state = newState;
    switch (state)
    {
    case 0: 
    case 1: 
      thread = new Thread(this);
      thread.start();
      return;
    case 2: 
      break;
    case 3: 
      // Message width leaves three doubled margins: with width 240 and margin 5, lines wrap at 210
      // pixels.
      messageLines = wrapText(GameMidlet.gameCanvas.messages[verifyingLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
       
      thread = new Thread(this);
      thread.start();
      return;
    case 4: 
      messageLines = wrapText(GameMidlet.gameCanvas.messages[passForUserLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
      
      break;
    case 5: 
      messageLines = wrapText(GameMidlet.gameCanvas.messages[sendingLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
      
      thread = new Thread(this);
      thread.start();
      return;
    case 6: 
      messageLines = wrapText(GameMidlet.gameCanvas.messages[connectErrorLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
      
      break;
    case 7: 
      messageLines = wrapText(GameMidlet.gameCanvas.messages[wrongPasswordLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
      
      break;
    case 8: 
      // Builds the lines by hand: one message line and two "0" entries, which drawMessage does not
      // draw.
      messageLines = new Vector();
      messageLines.addElement(GameMidlet.gameCanvas.messages[synchroLabelIndex]);
      messageLines.addElement("0");
      messageLines.addElement("0");
      thread = new Thread(this);
      thread.start();
      return;
    }
    thread = null;
  }
  
  /**
   * Resets the canvas's shared text layout before wrapping, so earlier settings and content do not
   * carry over.
   */
  private static Vector wrapText(String text, Font textFont, int maxWidth)
  {
    GameMidlet.gameCanvas.textLayout.rightAligned = true;
    GameMidlet.gameCanvas.textLayout.clear();
    GameMidlet.gameCanvas.textLayout.baseFont = textFont;
    return GameMidlet.gameCanvas.textLayout.wrapText(text, maxWidth);
  }
  
  /**
   * Sends the row as add,name,password,game id,score, with the game id suffixed by slot + 1 for
   * slots above 0; returns -1 on no reply or an error reply, 0 on OK and 1 otherwise.
   */
  private int uploadScore(int row)
  {
    StringBuffer request = new StringBuffer();
    request.append("add,");
    request.append(names[slot][row]).append(",");
    request.append(passwords[slot][row]).append(",");
    // Example: gameId "G" in slot 1 is sent as "G2", in slot 0 as "G".
    request.append(gameId + (slot > 0 ? String.valueOf(slot + 1) : ""));
    request.append(",");
    request.append(String.valueOf(scores[slot][row]));
    // The request text is encoded and hex-written before it is appended to the service address.
    request = new StringBuffer().append(serviceUrl).append(toHex(encode(request.toString().toCharArray())));
    
    String response = httpGet(request.toString(), true);
    if ((response == null) || (response.startsWith(errorResponse))) {
      return -1;
    }
    if (response.startsWith(okResponse))
    {
      try
      {
        // The text after the OK marker is parsed as the server id and stored in the selected row's
        // entry; a bad number is ignored and the call still returns 0.
        serverIds[slot][selectedRow] = Integer.parseInt(response.substring(okResponse.length()));
      }
      catch (Exception e) {}
      return 0;
    }
    return 1;
  }
  
  // XORs each char with the previous plain char, the first one with the length
  private static char[] encode(char[] chars)
  {
    // Example: "add" has length 3, so 'a' (97) ^ 3 gives 98, 'd' (100) ^ 97 gives 5, and 'd' ^ 'd'
    // gives 0.
    char key = (char)chars.length;
    
    for (int i = 0; i < chars.length; i++)
    {
      char plain = chars[i];
      chars[i] = ((char)(plain ^ key));
      key = plain;
    }
    return chars;
  }
  
  // two upper-case hex digits per char (low byte only), prefixed with "0x"
  private static String toHex(char[] chars)
  {
    String hex = "0x";
    for (int i = 0; i < chars.length; i++) {
      for (int half = 0; half < 2; half++)
      {
        byte digit = 0;
        if (half == 0) {
          // A char 0x62 gives "62"; a digit of 10 to 15 becomes 'A' to 'F'.
          digit = (byte)(chars[i] >> 4 & 0xF);
        } else {
          digit = (byte)(chars[i] & 0xF);
        }
        if (digit < 10) {
          hex = hex + (char)(digit + 48);
        } else {
          hex = hex + (char)(65 + (digit - 10));
        }
      }
    }
    return hex;
  }
  
  /**
   * Returns the first row whose score the new score beats, or -1: with scores 500, 400, 300 and so
   * on, 350 gives 2.
   */
  private int findInsertIndex(int score)
  {
    for (int i = 0; i < 9; i++) {
      if (score > scores[slot][i]) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Fetches url with GET and returns the body, reading one byte per char; any exception gives
   * null.
   */
  private static String httpGet(String url, boolean full)
  {
    InputStream in = null;
    StringBuffer response = new StringBuffer();
    HttpConnection connection = null;
    try
    {
      connection = (HttpConnection)Connector.open(url);
      if (connection == null) {
        new Exception();
      }
      connection.setRequestMethod("GET");
      in = connection.openInputStream();
      for (int i = 0;; i++)
      {
        // i is replaced by each byte read, so the loop counter only serves to hold the byte.
        if ((i = in.read()) == -1) {
          break;
        }
        // without the full flag only the first 5 characters are kept
        if ((response.length() < 5) || (full)) {
          response.append((char)i);
        }
      }
      Thread.yield();
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      // Stream and connection are closed whether or not reading succeeded.
      try
      {
        if (in != null) {
          in.close();
        }
        if (connection != null) {
          connection.close();
        }
      }
      catch (IOException e) {}
    }
    return response.toString();
  }
  
  /**
   * Reads the slot's first record into the arrays in the same field order save writes, ending with
   * the player name.
   */
  private void load()
  {
    RecordStore store = null;
    try
    {
      // The store is opened without creating it, so a missing store lands in the catch.
      store = RecordStore.openRecordStore("HS" + slot, false);
      RecordEnumeration records = store.enumerateRecords(null, null, false);
      
      // The record id is kept so later saves overwrite this record.
      recordIds[slot] = records.nextRecordId();
      byte[] record = store.getRecord(recordIds[slot]);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
      for (int i = 0; i < 9; i++)
      {
        serverIds[slot][i] = in.readInt();
        ranks[slot][i] = in.readInt();
        names[slot][i] = in.readUTF();
        passwords[slot][i] = in.readUTF();
        scores[slot][i] = in.readInt();
        ownEntries[slot][i] = in.readBoolean();
        submitted[slot][i] = in.readBoolean();
      }
      playerName = in.readUTF();
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      // Any failure writes the current arrays out, which creates the store on first run.
      save();
    }
    finally
    {
      try
      {
        store.closeRecordStore();
      }
      catch (Throwable t) {}
    }
  }
  
  /**
   * Writes 9 rows of server id, rank, name, password, score, own and submitted flags, then the
   * player name, as one record; errors are silently dropped.
   */
  public final void save()
  {
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore("HS" + slot, true);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < 9; i++)
      {
        out.writeInt(serverIds[slot][i]);
        out.writeInt(ranks[slot][i]);
        out.writeUTF(names[slot][i]);
        out.writeUTF(passwords[slot][i]);
        out.writeInt(scores[slot][i]);
        out.writeBoolean(ownEntries[slot][i]);
        out.writeBoolean(submitted[slot][i]);
      }
      out.writeUTF(playerName);
      // The first save adds a record and remembers its id; later saves replace that record.
      if (recordIds[slot] == -1) {
        recordIds[slot] = store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
      } else {
        store.setRecord(recordIds[slot], bytes.toByteArray(), 0, bytes.toByteArray().length);
      }
      store.closeRecordStore();
    }
    catch (Exception e) {}
    finally
    {
      try
      {
        store.closeRecordStore();
      }
      catch (Throwable t) {}
    }
  }
  
  protected final void keyReleased(int keyCode) {}
  
  /**
   * Draws the nine rows of the current slot inside the table area, scrolled so the selected row
   * stays visible, then the bottom label.
   */
  private void drawTable(Graphics g)
  {
    System.out.println("kreslim score table");
    int rowWidth = tableWidth;
    // Row height is the font height plus padding above and below; names start after room for a
    // three-digit rank.
    int rowHeight = (painter.getRowPadding() << 1) + GameMidlet.gameCanvas.fontProvider.getHeight();
    
    int nameX = painter.getRowPadding() + GameMidlet.gameCanvas.fontProvider.measureWidth("999") + 3;
    
    int scrollY = 0;
    // When the selected row's bottom passes the table, the content shifts up so that bottom meets
    // the table's bottom: rowHeight 20, selectedRow 7, tableHeight 120 gives scrollY -40.
    if (rowHeight * (selectedRow + 1) > tableHeight) {
      scrollY += tableHeight - rowHeight * (selectedRow + 1);
    }
    if (scrollY > 0) {
      System.out.println("sipkaaa");
    }
    g.translate(tableX, tableY + scrollY);
    
    g.setFont(font);
    
    // In translated coordinates the clip starts at -scrollY, keeping it fixed on the table area on
    // screen.
    g.setClip(0, -scrollY, tableWidth, tableHeight);
    boolean gapShown = false;
    int scoreRight = tableWidth - painter.getRowPadding() - 3;
    // The first row followed by a hidden rank or a rank jump of more than one is drawn as "...",
    // and every row after it is drawn normally.
    for (int j = 0; j < 9; j++)
    {
      int rowY = j * rowHeight;
      // a gap in the ranks is shown as a single "..." row
      if ((gapShown) || (j >= 8) || (
      
        (ranks[slot][(j + 1)] != -1) && (ranks[slot][(j + 1)] <= ranks[slot][j] + 1)))
      {
        painter.drawHighlight(g, rowHeight * j, rowWidth, rowHeight, j == selectedRow);
        
        String scoreText = String.valueOf(scores[slot][j]);
        int scoreWidth = GameMidlet.gameCanvas.fontProvider.measureWidth(scoreText);
        if (ranks[slot][j] != -1) {
          GameMidlet.gameCanvas.fontProvider.drawText(g, nameX - 3 - GameMidlet.gameCanvas.fontProvider.measureWidth(String.valueOf(ranks[slot][j])), rowY + painter.getRowPadding(), String.valueOf(ranks[slot][j]));
        }
        // Name is shortened to fit between the name column and the right-aligned score.
        GameMidlet.gameCanvas.fontProvider.drawText(g, nameX, rowY + painter.getRowPadding(), truncate(names[slot][j], scoreRight - scoreWidth - nameX));
        
        GameMidlet.gameCanvas.fontProvider.drawText(g, scoreRight - GameMidlet.gameCanvas.fontProvider.measureWidth(scoreText), rowY + painter.getRowPadding(), scoreText);
      }
      else
      {
        painter.drawHighlight(g, rowY, rowWidth, rowHeight, j == selectedRow);
        GameMidlet.gameCanvas.fontProvider.drawText(g, nameX, rowY + painter.getRowPadding(), "...");
        gapShown = true;
      }
    }
    // Undoes the translation and clip before the bottom label is drawn in screen coordinates.
    g.translate(-tableX, -tableY - scrollY);
    g.setClip(0, 0, screenWidth, screenHeight);
    painter.drawText(g, GameMidlet.gameCanvas.messages[tableLabelIndex]);
  }
  
  /**
   * Tries the full text, then ever shorter prefixes ending in "...", returning the first narrower
   * than maxWidth; "ABCDE" tries "ABCDE", "ABCD...", down to "A...". If none fits, up to the first
   * 3 characters come back, and an empty text gives "".
   */
  private String truncate(String text, int maxWidth)
  {
    int shortLength = 3;
    String original = text;
    int length = text.length();
    for (int i = 0; i < length; i++)
    {
      text = original.substring(0, length - i);
      if (i > 0) {
        text = text.concat("...");
      }
      if (GameMidlet.gameCanvas.fontProvider.measureWidth(text) < maxWidth) {
        return text;
      }
    }
    if (length < 3) {
      shortLength = length;
    }
    return original.substring(0, shortLength);
  }
  
  protected final void pointerReleased(int x, int y)
  {
    // A pending touched letter is entered into the active field on release, then cleared.
    if (touchedLetter != -99)
    {
      currentLetter = letters[touchedLetter];
      enterLetter(activeField, true);
      
      touchedLetter = -99;
    }
  }
  
  /**
   * Turns touches into key presses: the bottom strip halves act as the soft keys, handled first,
   * so the later checks see any state they set.
   */
  protected final void pointerPressed(int x, int y)
  {
    if (y > ScreenSize.height - GameMidlet.gameCanvas.getMenuButtonHeight() - GameMidlet.gameCanvas.margin) {
      if (x < ScreenSize.width >> 1) {
        keyPressed(leftSoftKey);
      } else {
        keyPressed(rightSoftKey);
      }
    }
    if (state == 2)
    {
      if (y < ScreenSize.height - GameMidlet.gameCanvas.getMenuButtonHeight() - GameMidlet.gameCanvas.margin)
      {
        // The shift binds after the subtraction, so the area above the menu strip is split at its
        // half into presses of 2 and 8.
        if (y < ScreenSize.height - GameMidlet.gameCanvas.getMenuButtonHeight() - GameMidlet.gameCanvas.margin >> 1) {
          keyPressed(KEY_NUM2);
        } else {
          keyPressed(KEY_NUM8);
        }
      }
    }
    if ((state == 1) || (state == 0)) {
      // In entry states the band one button row above the bottom strip acts as 4, 5 and 6 by
      // thirds of the width, stepping the picker or entering its letter.
      if ((y > ScreenSize.height - (GameMidlet.gameCanvas.getMenuButtonHeight() << 1) - (GameMidlet.gameCanvas.margin << 1)) && (y < ScreenSize.height - GameMidlet.gameCanvas.getMenuButtonHeight() - GameMidlet.gameCanvas.margin))
      {
        if (x < ScreenSize.width / 3) {
          keyPressed(KEY_NUM4);
        } else if (x > ScreenSize.width - ScreenSize.width / 3) {
          keyPressed(KEY_NUM6);
        } else {
          keyPressed(KEY_NUM5);
        }
      }
    }
  }
  
  /**
   * Static helpers below give other classes access to private state and operations; the buffers
   * and arrays returned are the live objects, so writes through them change this canvas.
   */
  static void accessSetState(Grid grid, int newState)
  {
    grid.setState(newState);
  }
  
  static StringBuffer getNameBuffer(Grid grid)
  {
    return grid.nameBuffer;
  }
  
  static StringBuffer getPasswordBuffer(Grid grid)
  {
    return grid.passwordBuffer;
  }
  
  /**
   * Sends valid,user,password and keeps only the first 5 characters of the reply; returns -1 with
   * no reply, 0 when that equals the OK marker and 1 otherwise.
   */
  static int validate(Grid grid, String userName, String password)
  {
    String response = httpGet(new StringBuffer().append(serviceUrl).append(toHex(encode(("valid," + userName + "," + password).toCharArray()))).toString(), false);
    if (response == null) {
      return -1;
    }
    if (response.equals(okResponse)) {
      return 0;
    }
    return 1;
  }
  
  static String[][] getNames(Grid grid)
  {
    return grid.names;
  }
  
  static String[][] getPasswords(Grid grid)
  {
    return grid.passwords;
  }
  
  static int accessUploadScore(Grid grid, int row)
  {
    return grid.uploadScore(row);
  }
  
  static boolean[][] getSubmitted(Grid grid)
  {
    return grid.submitted;
  }
}
