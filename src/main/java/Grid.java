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
  private Thread thread = null;
  private Font font = null;
  private Vector messageLines = null;
  private TextPainter painter = null;
  
  private StringBuffer nameBuffer = new StringBuffer();
  private StringBuffer valueBuffer = new StringBuffer();
  private boolean cursorVisible = false;
  private String currentLetter = null;
  private String gameId = null;
  private int activeField = 0;
  public int slot = 0;
  private int charIndex = 0;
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
  private int valueLabelY = 0;
  private int valueLabelX = 0;
  private int valueFieldY = 0;
  private int valueFieldX = 0;
  private int valueFieldWidth = 0;
  private int state = 0;
  private int screenWidth = 0;
  private int screenHeight = 0;
  private int progressOffset = 0;
  private int progressX = 0;
  private int progressY = 0;
  private int progressWidth = 0;
  private int highlightColor = 16777215;
  private int blockSize = 0;
  private int tableX = 0;
  private int tableY = 0;
  private int tableWidth = 0;
  private int tableHeight = 0;
  private int tableLabelIndex = 0;
  private String[] letters = { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", " " };
  private int charsPerLine;
  private int touchedLetter = -99;
  private long lastKeyTime = 0L;
  private int[][] serverIds = null;
  private int[][] ranks = null;
  private boolean[][] ownEntries = null;
  private boolean[][] submitted = null;
  private String[][] names = null;
  private String[][] values = null;
  private int[][] scores = null;
  private static String name = "";
  private static int valueLabelIndex = 1;
  private static int submitLabelIndex = 2;
  private static int deleteLabelIndex = 3;
  private static int scoresLabelIndex = 5;
  private static int menuLabelIndex = 6;
  private static int startLabelIndex = 7;
  private static int helpLabelIndex = 8;
  private static int retryLabelIndex = 9;
  private static int okLabelIndex = 10;
  private static int sendingLabelIndex = 12;
  private static String serviceUrl = "http://www.scores.example/scoreservice.php?a=";
  private static String okResponse = "ss:OK";
  private static String errorResponse = "ss:ER";
  private int[] recordIds = null;
  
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
  
  public final boolean isQualifying(int paramInt)
  {
    return ((scores[slot][8] < paramInt) || (countOwnEntries() < 4)) && (paramInt > 0);
  }
  
  public Grid(String paramString, TextPainter paramTextPainter, Font paramFont, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
  {
    super.setFullScreenMode(true);
    try
    {
      gameId = paramString;
      painter = paramTextPainter;
      font = paramFont;
      state = 2;
      slotCount = 1;
      tableX = paramInt3;
      tableY = paramInt4;
      tableWidth = paramInt5;
      tableHeight = paramInt6;
      screenWidth = paramInt7;
      screenHeight = paramInt8;
      charsPerLine = ((screenWidth - 20) / 10);
      tableLabelIndex = okLabelIndex;
      leftSoftKey = Math.abs(paramInt1);
      rightSoftKey = Math.abs(paramInt2);
      currentLetter = "";
      blockSize = (super.getWidth() / 50 * 5);
      recordIds = new int[1];
      serverIds = new int[1][9];
      ranks = new int[1][9];
      ownEntries = new boolean[1][9];
      submitted = new boolean[1][9];
      names = new String[1][9];
      values = new String[1][9];
      scores = new int[1][9];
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
          values[0][j] = "";
          scores[0][j] = 0;
          ownEntries[0][j] = false;
          submitted[0][j] = true;
          j++;
        }
        i++;
      }
      load();
      slot = 0;
      lineHeight = (GameMidlet.gameCanvas.fontProvider.getHeight() + 6);
      setNameX(10);
      setNameY(0);
      setValueX(10);
      setValueY(nameFieldY + lineHeight + GameMidlet.gameCanvas.fontProvider.getHeight());
      // spread the two fields over the table area when there is room left
      if (valueFieldY + lineHeight < tableY + tableHeight)
      {
        i = (tableY + tableHeight - (valueFieldY + lineHeight)) / 3;
        setNameY(i);
        setValueY((i << 1) + lineHeight + GameMidlet.gameCanvas.fontProvider.getHeight());
      }
      nameFieldWidth = (screenWidth - (screenWidth >> 2));
      valueFieldWidth = (screenWidth - (screenWidth >> 2));
      progressX = (blockSize + 2);
      progressY = (screenHeight - (blockSize << 1) - 2);
      progressWidth = (screenWidth - (blockSize << 1) - 4);
      LetterPicker.computeMaxCharWidth();
      LetterPicker.setBaseY(ScreenSize.height - (GameMidlet.gameCanvas.menuButtonSprite.getHeight() << 1) - GameMidlet.gameCanvas.margin);
      return;
    }
    catch (Exception localException) {}
  }
  
  protected final void sizeChanged(int paramInt1, int paramInt2)
  {
    refresh();
  }
  
  public final void addScore(int paramInt)
  {
    if (!isQualifying(paramInt)) {
      return;
    }
    setState(0);
    String str = name;
    int j = findInsertIndex(paramInt);
    if (countOwnEntries() < 4)
    {
      // drop the lowest entry that is not the player's own to make room
      int k;
      for (k = 8; ownEntries[slot][k]; k--) {}
      for (int i = k; i < 8; i++)
      {
        serverIds[slot][i] = serverIds[slot][(i + 1)];
        ranks[slot][i] = -1;
        names[slot][i] = names[slot][(i + 1)];
        values[slot][i] = values[slot][(i + 1)];
        scores[slot][i] = scores[slot][(i + 1)];
        ownEntries[slot][i] = ownEntries[slot][(i + 1)];
        submitted[slot][i] = submitted[slot][(i + 1)];
      }
      scores[slot][8] = 0;
      j = findInsertIndex(paramInt);
    }
    if (j != -1)
    {
      for (int i = 7; i >= j; i--)
      {
        serverIds[slot][(i + 1)] = serverIds[slot][i];
        ranks[slot][(i + 1)] = ranks[slot][i];
        names[slot][(i + 1)] = names[slot][i];
        values[slot][(i + 1)] = values[slot][i];
        scores[slot][(i + 1)] = scores[slot][i];
        ownEntries[slot][(i + 1)] = ownEntries[slot][i];
        submitted[slot][(i + 1)] = submitted[slot][i];
      }
      serverIds[slot][j] = -1;
      ranks[slot][j] = (j + 1);
      names[slot][j] = str;
      values[slot][j] = "";
      scores[slot][j] = paramInt;
      ownEntries[slot][j] = true;
      submitted[slot][j] = false;
      selectedRow = j;
      boolean blnTemp = false;
      for (int i = 8; i >= 0; i--)
      {
        if ((i >= 5) && (!blnTemp) && (ownEntries[slot][i])) {
          ranks[slot][i] = -1;
        } else {
          ranks[slot][i] = (i + 1);
        }
        if (!ownEntries[slot][i]) {
          blnTemp = true;
        }
      }
    }
    setFields(names[slot][selectedRow], values[slot][selectedRow], 0);
    
    tableLabelIndex = submitLabelIndex;
  }
  
  public final void refresh()
  {
    repaint();
    serviceRepaints();
  }
  
  public final void paint(Graphics paramGraphics)
  {
    int i;
    switch (state)
    {
    case 0: 
    case 1: 
      painter.paint(paramGraphics);
      paramGraphics.setFont(font);
      i = activeField == 0 ? 1 : 0;
      paramGraphics.setColor(16777215);
      GameMidlet.gameCanvas.fontProvider.drawText(paramGraphics, nameLabelX, nameLabelY, GameMidlet.gameCanvas.messages[0]);
      painter.drawRegion(paramGraphics, nameFieldX, nameFieldY, nameFieldWidth, lineHeight);
      GameMidlet.gameCanvas.fontProvider.drawText(paramGraphics, nameFieldX + 3, nameFieldY + 3, nameBuffer.toString());
      if ((i != 0) && (cursorVisible))
      {
        int j = nameFieldX + 3 + GameMidlet.gameCanvas.fontProvider.measureWidth(nameBuffer.toString());
        paramGraphics.drawLine(j, nameFieldY + 3, j, nameFieldY + 3 + GameMidlet.gameCanvas.fontProvider.getHeight());
      }
      if (state == 1)
      {
        paramGraphics.setFont(font);
        boolean blnTemp = activeField == 1;
        paramGraphics.setColor(16777215);
        GameMidlet.gameCanvas.fontProvider.drawText(paramGraphics, valueLabelX, valueLabelY, GameMidlet.gameCanvas.messages[valueLabelIndex]);
        painter.drawRegion(paramGraphics, valueFieldX, valueFieldY, valueFieldWidth, lineHeight);
        GameMidlet.gameCanvas.fontProvider.drawText(paramGraphics, valueFieldX + 3, valueFieldY + 3, valueBuffer.toString());
        if ((blnTemp) && (cursorVisible))
        {
          i = valueFieldX + 3 + GameMidlet.gameCanvas.fontProvider.measureWidth(valueBuffer.toString());
          paramGraphics.drawLine(i, valueFieldY + 3, i, valueFieldY + 3 + GameMidlet.gameCanvas.fontProvider.getHeight());
        }
      }
      painter.drawText(paramGraphics, GameMidlet.gameCanvas.messages[submitLabelIndex]);
      painter.drawTextCentered(paramGraphics, GameMidlet.gameCanvas.messages[(charIndex == 0 ? okLabelIndex : deleteLabelIndex)]);
      
      LetterPicker.drawPicker(paramGraphics);
      break;
    case 2: 
      painter.paint(paramGraphics);
      
      drawTable(paramGraphics);
      break;
    case 3: 
    case 5: 
    case 8: 
      painter.paint(paramGraphics);
      
      drawMessage(paramGraphics);
      paramGraphics.setClip(progressX, progressY, progressWidth, blockSize);
      boolean blnTemp = true;
      paramGraphics.setColor(highlightColor);
      int k = 0;
      while (k <= screenWidth / blockSize)
      {
        if (blnTemp) {
          paramGraphics.fillRect(blockSize * k + progressOffset, progressY, blockSize, blockSize);
        }
        blnTemp = !blnTemp;k++;
      }
      break;
    case 4: 
    case 6: 
    case 7: 
      painter.paint(paramGraphics);
      
      drawMessage(paramGraphics);
      painter.drawTextCentered(paramGraphics, GameMidlet.gameCanvas.messages[submitLabelIndex]);
    }
  }
  
  private void drawMessage(Graphics paramGraphics)
  {
    int i = ScreenSize.height - (GameMidlet.gameCanvas.getMenuButtonHeight() << 1) - (GameMidlet.gameCanvas.margin << 2) - (GameMidlet.gameCanvas.margin << 1);
    int k = i - (messageLines.size() - 2) * GameMidlet.gameCanvas.fontProvider.getHeight();
    int j = k >> 1;
    int m = (GameMidlet.gameCanvas.margin << 1) + j;
    paramGraphics.setColor(GameMidlet.backgroundColor);
    for (int n = 0; n < messageLines.size() - 2; n++)
    {
      GameMidlet.gameCanvas.fontProvider.drawText(paramGraphics, screenWidth - GameMidlet.gameCanvas.fontProvider.measureWidth((String)messageLines.elementAt(n)) >> 1, m, (String)messageLines.elementAt(n));
      m += GameMidlet.gameCanvas.fontProvider.getHeight();
    }
  }
  
  public final void setNameY(int paramInt)
  {
    nameLabelY = paramInt;
    nameFieldY = (nameLabelY + GameMidlet.gameCanvas.fontProvider.getHeight());
  }
  
  public final void setNameX(int paramInt)
  {
    nameFieldX = paramInt;
    nameLabelX = (nameFieldX + 3);
  }
  
  public final void setValueY(int paramInt)
  {
    if ((ScreenSize.width == 480) && (ScreenSize.height > 360)) {
      paramInt += 20;
    }
    valueLabelY = paramInt;
    valueFieldY = (valueLabelY + GameMidlet.gameCanvas.fontProvider.getHeight());
  }
  
  public final void setValueX(int paramInt)
  {
    valueFieldX = paramInt;
    valueLabelX = (valueFieldX + 3);
  }
  
  protected final void keyPressed(int paramInt)
  {
    int i;
    switch (state)
    {
    case 0: 
    case 1: 
      lastKeyTime = 0L;
      if (lastKeyTime + 500L < System.currentTimeMillis())
      {
        i = 9999;
        if ((Math.abs(paramInt) != leftSoftKey) && (Math.abs(paramInt) != rightSoftKey)) {
          i = super.getGameAction(paramInt);
        }
        if ((charIndex == 0) && (Math.abs(paramInt) == rightSoftKey))
        {
          setState(2);
          
          refresh();
        }
        else if (Math.abs(paramInt) == rightSoftKey)
        {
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
              valueBuffer.deleteCharAt(charIndex);
            }
            break;
          }
        }
        else if ((i == RIGHT) || (Math.abs(paramInt) == KEY_NUM6))
        {
          LetterPicker.previous();
        }
        else if ((i == LEFT) || (Math.abs(paramInt) == KEY_NUM4))
        {
          LetterPicker.next();
        }
        else if ((i == FIRE) || (Math.abs(paramInt) == KEY_NUM5))
        {
          currentLetter = LetterPicker.currentLetter();
          enterLetter(activeField, true);
        }
        else if ((i == DOWN) || (Math.abs(paramInt) == KEY_NUM8))
        {
          if ((state == 1) && (activeField == 0)) {
            setFields(nameBuffer.toString(), valueBuffer.toString(), 1);
          }
        }
        else if ((i == UP) || (Math.abs(paramInt) == KEY_NUM2))
        {
          if ((state == 1) && (activeField == 1)) {
            setFields(nameBuffer.toString(), valueBuffer.toString(), 0);
          }
        }
        else if (Math.abs(paramInt) == leftSoftKey)
        {
          if (state == 1)
          {
            name = names[slot][selectedRow];
            new TurnThread(this).start();
          }
          else
          {
            state = -1;
            names[slot][selectedRow] = nameBuffer.toString();
            name = names[slot][selectedRow];
            
            setNames();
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
      if ((Math.abs(paramInt) != leftSoftKey) && (Math.abs(paramInt) != rightSoftKey)) {
        super.getGameAction(paramInt);
      }
      if (Math.abs(paramInt) == rightSoftKey) {
        return;
      }
      if (Math.abs(paramInt) == leftSoftKey)
      {
        painter.reset();
        return;
      }
      if ((paramInt == -2) || (paramInt == 98))
      {
        if (selectedRow < 8)
        {
          selectedRow += 1;
          refresh();
        }
      }
      else if ((paramInt == -1) || (paramInt == 116))
      {
        if (selectedRow > 0)
        {
          selectedRow -= 1;
          refresh();
        }
      }
      else if ((paramInt == -3) || (paramInt == 102))
      {
        if (slot > 0)
        {
          slot -= 1;
          refresh();
        }
      }
      else if (((paramInt == -4) || (paramInt == 104)) && (slot < slotCount - 1))
      {
        slot += 1;
        refresh();
      }
      break;
    case 4: 
      if (Math.abs(paramInt) == rightSoftKey)
      {
        setState(1);
        
        setFields(names[slot][selectedRow], values[slot][selectedRow], 1);
        
        refresh();
      }
      break;
    case 6: 
      if (Math.abs(paramInt) == rightSoftKey)
      {
        setState(2);
        
        refresh();
      }
      break;
    case 7: 
      if (Math.abs(paramInt) == rightSoftKey)
      {
        setState(4);
        
        refresh();
      }
      break;
    }
  }
  
  private void setFields(String paramString1, String paramString2, int paramInt)
  {
    nameBuffer = new StringBuffer(paramString1);
    valueBuffer = new StringBuffer(paramString2);
    activeField = paramInt;
    if (activeField == 0) {
      charIndex = nameBuffer.length();
    } else {
      charIndex = valueBuffer.length();
    }
  }
  
  private void enterLetter(int paramInt, boolean paramBoolean)
  {
    // at most 8 characters; past that the last one is overwritten
    if (charIndex < 8) {
      charIndex += 1;
    } else {
      paramBoolean = false;
    }
    switch (paramInt)
    {
    case 0: 
      if (paramBoolean)
      {
        nameBuffer.append(currentLetter.charAt(0));
      }
      else
      {
        try
        {
          nameBuffer.setCharAt(charIndex - 1, currentLetter.charAt(0));
        }
        catch (Exception localException)
        {
          System.out.println("prepisujeme znak");
          System.out.println("activeCharIndex: " + charIndex);
          System.out.println("charOffsetIndex: " + 0);
        }
      }
      break;
    case 1: 
      if (paramBoolean) {
        valueBuffer.append(currentLetter.charAt(0));
      } else {
        valueBuffer.setCharAt(charIndex - 1, currentLetter.charAt(0));
      }
      break;
    }
  }
  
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
        catch (Exception localException) {}
        break;
      case 3: 
      case 5: 
      case 8: 
        progressOffset += 1;
        if (progressOffset == blockSize << 1) {
          progressOffset = 0;
        }
        try
        {
          Thread.sleep(100L);
        }
        catch (Exception localException) {}
        break;
      }
    }
  }
  
  protected final void hideNotify()
  {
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
    setState(state);
  }
  
  private void setState(int paramInt)
  {
    state = paramInt;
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
      messageLines = wrapText(GameMidlet.gameCanvas.messages[menuLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
       
      thread = new Thread(this);
      thread.start();
      return;
    case 4: 
      messageLines = wrapText(GameMidlet.gameCanvas.messages[scoresLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
      
      break;
    case 5: 
      messageLines = wrapText(GameMidlet.gameCanvas.messages[retryLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
      
      thread = new Thread(this);
      thread.start();
      return;
    case 6: 
      messageLines = wrapText(GameMidlet.gameCanvas.messages[startLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
      
      break;
    case 7: 
      messageLines = wrapText(GameMidlet.gameCanvas.messages[helpLabelIndex], font, screenWidth - (GameMidlet.gameCanvas.margin << 1) * 3);
      
      break;
    case 8: 
      messageLines = new Vector();
      messageLines.addElement(GameMidlet.gameCanvas.messages[sendingLabelIndex]);
      messageLines.addElement("0");
      messageLines.addElement("0");
      thread = new Thread(this);
      thread.start();
      return;
    }
    thread = null;
  }
  
  private static Vector wrapText(String paramString, Font paramFont, int paramInt)
  {
    GameMidlet.gameCanvas.textLayout.rightAligned = true;
    GameMidlet.gameCanvas.textLayout.clear();
    GameMidlet.gameCanvas.textLayout.baseFont = paramFont;
    return GameMidlet.gameCanvas.textLayout.wrapText(paramString, paramInt);
  }
  
  private int uploadScore(int paramInt)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("add,");
    localStringBuffer.append(names[slot][paramInt]).append(",");
    localStringBuffer.append(values[slot][paramInt]).append(",");
    localStringBuffer.append(gameId + (slot > 0 ? String.valueOf(slot + 1) : ""));
    localStringBuffer.append(",");
    localStringBuffer.append(String.valueOf(scores[slot][paramInt]));
    localStringBuffer = new StringBuffer().append(serviceUrl).append(toHex(encode(localStringBuffer.toString().toCharArray())));
    
    String str = httpGet(localStringBuffer.toString(), true);
    if ((str == null) || (str.startsWith(errorResponse))) {
      return -1;
    }
    if (str.startsWith(okResponse))
    {
      try
      {
        serverIds[slot][selectedRow] = Integer.parseInt(str.substring(okResponse.length()));
      }
      catch (Exception localException) {}
      return 0;
    }
    return 1;
  }
  
  // XORs each char with the previous plain char, the first one with the length
  private static char[] encode(char[] paramArrayOfChar)
  {
    char c1 = (char)paramArrayOfChar.length;
    
    for (int i = 0; i < paramArrayOfChar.length; i++)
    {
      char c2 = paramArrayOfChar[i];
      paramArrayOfChar[i] = ((char)(c2 ^ c1));
      c1 = c2;
    }
    return paramArrayOfChar;
  }
  
  // two upper-case hex digits per char (low byte only), prefixed with "0x"
  private static String toHex(char[] paramArrayOfChar)
  {
    String str = "0x";
    for (int i = 0; i < paramArrayOfChar.length; i++) {
      for (int k = 0; k < 2; k++)
      {
        byte b = 0;
        if (k == 0) {
          b = (byte)(paramArrayOfChar[i] >> 4 & 0xF);
        } else {
          b = (byte)(paramArrayOfChar[i] & 0xF);
        }
        if (b < 10) {
          str = str + (char)(b + 48);
        } else {
          str = str + (char)(65 + (b - 10));
        }
      }
    }
    return str;
  }
  
  private int findInsertIndex(int paramInt)
  {
    for (int i = 0; i < 9; i++) {
      if (paramInt > scores[slot][i]) {
        return i;
      }
    }
    return -1;
  }
  
  private static String httpGet(String paramString, boolean paramBoolean)
  {
    InputStream localInputStream = null;
    StringBuffer localStringBuffer = new StringBuffer();
    HttpConnection localHttpConnection = null;
    try
    {
      localHttpConnection = (HttpConnection)Connector.open(paramString);
      if (localHttpConnection == null) {
        new Exception();
      }
      localHttpConnection.setRequestMethod("GET");
      localInputStream = localHttpConnection.openInputStream();
      for (int i = 0;; i++)
      {
        if ((i = localInputStream.read()) == -1) {
          break;
        }
        // without the full flag only the first 5 characters are kept
        if ((localStringBuffer.length() < 5) || (paramBoolean)) {
          localStringBuffer.append((char)i);
        }
      }
      Thread.yield();
    }
    catch (Exception localException)
    {
      return null;
    }
    finally
    {
      try
      {
        if (localInputStream != null) {
          localInputStream.close();
        }
        if (localHttpConnection != null) {
          localHttpConnection.close();
        }
      }
      catch (IOException localIOException1) {}
    }
    return localStringBuffer.toString();
  }
  
  private void load()
  {
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore("HS" + slot, false);
      RecordEnumeration localRecordEnumeration = localRecordStore.enumerateRecords(null, null, false);
      
      recordIds[slot] = localRecordEnumeration.nextRecordId();
      byte[] arrayOfByte = localRecordStore.getRecord(recordIds[slot]);
      DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(arrayOfByte));
      for (int i = 0; i < 9; i++)
      {
        serverIds[slot][i] = localDataInputStream.readInt();
        ranks[slot][i] = localDataInputStream.readInt();
        names[slot][i] = localDataInputStream.readUTF();
        values[slot][i] = localDataInputStream.readUTF();
        scores[slot][i] = localDataInputStream.readInt();
        ownEntries[slot][i] = localDataInputStream.readBoolean();
        submitted[slot][i] = localDataInputStream.readBoolean();
      }
      name = localDataInputStream.readUTF();
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException)
    {
      setNames();
    }
    finally
    {
      try
      {
        localRecordStore.closeRecordStore();
      }
      catch (Throwable localThrowable1) {}
    }
  }
  
  public final void setNames()
  {
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore("HS" + slot, true);
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      for (int i = 0; i < 9; i++)
      {
        localDataOutputStream.writeInt(serverIds[slot][i]);
        localDataOutputStream.writeInt(ranks[slot][i]);
        localDataOutputStream.writeUTF(names[slot][i]);
        localDataOutputStream.writeUTF(values[slot][i]);
        localDataOutputStream.writeInt(scores[slot][i]);
        localDataOutputStream.writeBoolean(ownEntries[slot][i]);
        localDataOutputStream.writeBoolean(submitted[slot][i]);
      }
      localDataOutputStream.writeUTF(name);
      if (recordIds[slot] == -1) {
        recordIds[slot] = localRecordStore.addRecord(localByteArrayOutputStream.toByteArray(), 0, localByteArrayOutputStream.toByteArray().length);
      } else {
        localRecordStore.setRecord(recordIds[slot], localByteArrayOutputStream.toByteArray(), 0, localByteArrayOutputStream.toByteArray().length);
      }
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException) {}
    finally
    {
      try
      {
        localRecordStore.closeRecordStore();
      }
      catch (Throwable localThrowable1) {}
    }
  }
  
  protected final void keyReleased(int paramInt) {}
  
  private void drawTable(Graphics paramGraphics)
  {
    System.out.println("kreslim score table");
    int m = tableWidth;
    int i = (painter.getLineHeight() << 1) + GameMidlet.gameCanvas.fontProvider.getHeight();
    
    int i1 = painter.getLineHeight() + GameMidlet.gameCanvas.fontProvider.measureWidth("999") + 3;
    
    int k = 0;
    if (i * (selectedRow + 1) > tableHeight) {
      k += tableHeight - i * (selectedRow + 1);
    }
    if (k > 0) {
      System.out.println("sipkaaa");
    }
    paramGraphics.translate(tableX, tableY + k);
    
    paramGraphics.setFont(font);
    
    paramGraphics.setClip(0, -k, tableWidth, tableHeight);
    boolean blnTemp = false;
    int i2 = tableWidth - painter.getLineHeight() - 3;
    for (int j = 0; j < 9; j++)
    {
      int i3 = j * i;
      // a gap in the ranks is shown as a single "..." row
      if ((blnTemp) || (j >= 8) || (
      
        (ranks[slot][(j + 1)] != -1) && (ranks[slot][(j + 1)] <= ranks[slot][j] + 1)))
      {
        painter.drawHighlight(paramGraphics, i * j, m, i, j == selectedRow);
        
        String str = String.valueOf(scores[slot][j]);
        int n = GameMidlet.gameCanvas.fontProvider.measureWidth(str);
        if (ranks[slot][j] != -1) {
          GameMidlet.gameCanvas.fontProvider.drawText(paramGraphics, i1 - 3 - GameMidlet.gameCanvas.fontProvider.measureWidth(String.valueOf(ranks[slot][j])), i3 + painter.getLineHeight(), String.valueOf(ranks[slot][j]));
        }
        GameMidlet.gameCanvas.fontProvider.drawText(paramGraphics, i1, i3 + painter.getLineHeight(), truncate(names[slot][j], i2 - n - i1));
        
        GameMidlet.gameCanvas.fontProvider.drawText(paramGraphics, i2 - GameMidlet.gameCanvas.fontProvider.measureWidth(str), i3 + painter.getLineHeight(), str);
      }
      else
      {
        painter.drawHighlight(paramGraphics, i3, m, i, j == selectedRow);
        GameMidlet.gameCanvas.fontProvider.drawText(paramGraphics, i1, i3 + painter.getLineHeight(), "...");
        blnTemp = true;
      }
    }
    paramGraphics.translate(-tableX, -tableY - k);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    painter.drawText(paramGraphics, GameMidlet.gameCanvas.messages[tableLabelIndex]);
  }
  
  private String truncate(String paramString, int paramInt)
  {
    int j = 3;
    String str = paramString;
    int k = paramString.length();
    for (int i = 0; i < k; i++)
    {
      paramString = str.substring(0, k - i);
      if (i > 0) {
        paramString = paramString.concat("...");
      }
      if (GameMidlet.gameCanvas.fontProvider.measureWidth(paramString) < paramInt) {
        return paramString;
      }
    }
    if (k < 3) {
      j = k;
    }
    return str.substring(0, j);
  }
  
  protected final void pointerReleased(int paramInt1, int paramInt2)
  {
    if (touchedLetter != -99)
    {
      currentLetter = letters[touchedLetter];
      enterLetter(activeField, true);
      
      touchedLetter = -99;
    }
  }
  
  protected final void pointerPressed(int paramInt1, int paramInt2)
  {
    if (paramInt2 > ScreenSize.height - GameMidlet.gameCanvas.getMenuButtonHeight() - GameMidlet.gameCanvas.margin) {
      if (paramInt1 < ScreenSize.width >> 1) {
        keyPressed(leftSoftKey);
      } else {
        keyPressed(rightSoftKey);
      }
    }
    if (state == 2)
    {
      if (paramInt2 < ScreenSize.height - GameMidlet.gameCanvas.getMenuButtonHeight() - GameMidlet.gameCanvas.margin)
      {
        if (paramInt2 < ScreenSize.height - GameMidlet.gameCanvas.getMenuButtonHeight() - GameMidlet.gameCanvas.margin >> 1) {
          keyPressed(KEY_NUM2);
        } else {
          keyPressed(KEY_NUM8);
        }
      }
    }
    if ((state == 1) || (state == 0)) {
      if ((paramInt2 > ScreenSize.height - (GameMidlet.gameCanvas.getMenuButtonHeight() << 1) - (GameMidlet.gameCanvas.margin << 1)) && (paramInt2 < ScreenSize.height - GameMidlet.gameCanvas.getMenuButtonHeight() - GameMidlet.gameCanvas.margin))
      {
        if (paramInt1 < ScreenSize.width / 3) {
          keyPressed(KEY_NUM4);
        } else if (paramInt1 > ScreenSize.width - ScreenSize.width / 3) {
          keyPressed(KEY_NUM6);
        } else {
          keyPressed(KEY_NUM5);
        }
      }
    }
  }
  
  static void accessSetState(Grid paramGrid, int paramInt)
  {
    paramGrid.setState(paramInt);
  }
  
  static StringBuffer getNameBuffer(Grid paramGrid)
  {
    return paramGrid.nameBuffer;
  }
  
  static StringBuffer getValueBuffer(Grid paramGrid)
  {
    return paramGrid.valueBuffer;
  }
  
  static int validate(Grid paramGrid, String paramString1, String paramString2)
  {
    String str = httpGet(new StringBuffer().append(serviceUrl).append(toHex(encode(("valid," + paramString1 + "," + paramString2).toCharArray()))).toString(), false);
    if (str == null) {
      return -1;
    }
    if (str.equals(okResponse)) {
      return 0;
    }
    return 1;
  }
  
  static String[][] getNames(Grid paramGrid)
  {
    return paramGrid.names;
  }
  
  static String[][] getValues(Grid paramGrid)
  {
    return paramGrid.values;
  }
  
  static int accessUploadScore(Grid paramGrid, int paramInt)
  {
    return paramGrid.uploadScore(paramInt);
  }
  
  static boolean[][] getSubmitted(Grid paramGrid)
  {
    return paramGrid.submitted;
  }
}
