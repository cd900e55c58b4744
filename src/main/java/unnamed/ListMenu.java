/*
 * Keeps a vertical list menu made of a shared pool of MenuItem rows, one MenuSlot record per menu
 * screen, and a window of up to visibleCount item indexes with their screen positions. init
 * allocates every array, and nothing else works before it. configureSlot loads a slot's text ids
 * into the item pool and clears the window, so setSlotItems must run after it to refill and place
 * the rows. scrollUp and scrollDown move the slot's selection and slide the window, and the two
 * paint methods draw whichever layout the slot or cell number selects. Row state (rowIndexes,
 * rowPositions, rowCount, scrollOffset) and several GameState statics are shared across all of
 * these calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.RealSteelMIDlet;

public class ListMenu
{
  /**
   * Per-screen state indexed by slot number: selection, entry count, navigation targets, title
   * text id and soft key labels; -1 marks a target, title or label as absent.
   */
  public class MenuSlot
  {
    public String label;
    /**
     * Index into items of the highlighted entry; the scroll methods keep it within 0 to valueCount
     * - 1 and wrap at either end.
     */
    public int selected;
    /**
     * Number of real entries, which is the ids given minus those passed as -1.
     */
    public int valueCount;
    public int nextMenu;
    public int backMenu;
    public int titleId;
    public int flags;
    public int actionId;
    public int offset;
    public int rightLabel;
    public int leftLabel;
    
    public MenuSlot()
    {
      reset();
    }
    
    public void reset()
    {
      label = null;
      selected = 0;
      valueCount = 0;
      nextMenu = -1;
      backMenu = -1;
      titleId = -1;
      flags = 0;
      actionId = -1;
      offset = 0;
      
      rightLabel = -1;
      leftLabel = -1;
    }
  }
  
  /**
   * One reusable row; itemId is a text table id, where -1 ends the paint loops and -2 marks that
   * configureSlot got no id array.
   */
  public class MenuItem
  {
    public String text;
    public int flags;
    public int itemId;
    public int nextMenu;
    public int backMenu;
    public int cellX;
    public int cellY;
    
    public MenuItem()
    {
      text = null;
      reset();
    }
    
    public void reset()
    {
      if (text != null)
        text = null;
      flags = 0;
      itemId = -1;
      nextMenu = -1;
      backMenu = -1;
      cellX = 0;
      cellY = 0;
    }
  }
  
  /**
   * One pool shared by every slot, so configureSlot overwrites it and it holds only the last
   * configured slot's entries.
   */
  public MenuItem[] items;
  public MenuSlot[] slots;
  public int visibleCount;
  /**
   * Window of item indexes shown top to bottom; -1 marks an empty row and stops painting.
   */
  public int[] rowIndexes;
  /**
   * Screen position per window row, not per item, so rows keep their places while the window
   * scrolls.
   */
  public Point[] rowPositions;
  
  /**
   * Only mode 0 is acted on by setSlotItems and the scroll methods; setMode accepts 0 or 1.
   */
  public int mode;
  
  public int itemCount;
  public int slotCount;
  public int rowCount;
  public Viewport bounds;
  public GameState softKeyBar;
  /**
   * Right shift applied to the padding to get the gap between rows: 1 halves it, 2 quarters it, 4
   * divides it by 16.
   */
  public int scaleShift;
  public GameScreen2 view = GameScreen2.instance;
  public static int footerY;
  
  /**
   * Extra downward offset added to every row while it slides in; paintMenu reduces it by
   * scrollStep each frame until it reaches 0.
   */
  public int scrollOffset;
  public static int scrollStep;
  public int textWidth;
  public final int rowHeight = 20;
  
  /**
   * paintMenu raises this each frame and caps it at 20; the cheat message shows only while it is
   * below 20, so setting it to 0 shows the message on the next 19 paints.
   */
  public int animFrame = 20;
  public String priceText;
  
  /**
   * Picks scaleShift from screen height, e.g. 240 gives 1, 176 gives 2 and 128 gives 4. The arrays
   * are still null here, so reset only zeroes rowCount.
   */
  public ListMenu(GameState softKeyBar)
  {
    this.softKeyBar = softKeyBar;
    items = null;
    slots = null;
    rowIndexes = null;
    rowPositions = null;
    mode = 0;
    visibleCount = 6;
    
    if (GameScreen2.screenHeight > 220)
      scaleShift = 1;
    else if (GameScreen2.screenHeight <= 220 && GameScreen2.screenHeight > 160)
      scaleShift = 2;
    else
      scaleShift = 4;
    reset();
  }
  
  /**
   * Drops all rows, items and slots; afterwards only init may be called, since every other method
   * indexes these arrays. The loops use itemCount and slotCount, which init set to the array
   * lengths.
   */
  public void destroy()
  {
    if (rowIndexes != null)
      rowIndexes = null;
    if (rowPositions != null)
    {
      for (int i = visibleCount - 1; i >= 0; i--)
        rowPositions[i] = null;
      rowPositions = null;
    }
    if (items != null)
    {
      for (int i = itemCount - 1; i >= 0; i--)
      {
        if (items[i] != null)
          items[i] = null;
      }
      items = null;
    }
    if (slots != null)
    {
      for (int i = slotCount - 1; i >= 0; i--)
      {
        if (slots[i] != null)
          slots[i] = null;
      }
      slots = null;
    }
  }
  
  /**
   * Keeps the arrays but returns each item and slot to defaults, including clearing each slot's
   * selection and navigation targets.
   */
  public void reset()
  {
    if (rowIndexes != null)
      clearRows();
    rowCount = 0;
    if (items != null)
    {
      for (int i = itemCount - 1; i >= 0; i--)
        items[i].reset();
    }
    if (slots != null)
    {
      for (int i = slotCount - 1; i >= 0; i--)
        slots[i].reset();
    }
  }
  
  /**
   * Needs init to have filled rowPositions, since it calls set on each element.
   */
  public void clearRows()
  {
    for (int i = visibleCount - 1; i >= 0; i--)
    {
      rowIndexes[i] = -1;
      rowPositions[i].set(-1, -1);
    }
    rowCount = 0;
  }
  
  /**
   * Shows entries from the top; rows past min(visibleCount, itemCount) keep their old values.
   */
  public void fillRows()
  {
    for (int i = 0; i < visibleCount && i < itemCount; i++)
      rowIndexes[i] = i;
  }
  
  /**
   * Sizes the list rectangle for count rows. Example: halfRowHeight 9 gives rowH 18, padding 7
   * gives evenSpacing 6 and margin 12, and scaleShift 1 gives gap 3; for 4 rows the height is 18*4
   * + 3*3 = 81, trimmed to the even 80.
   */
  public void layoutBounds(int count)
  {
    bounds.reset();
    if (count > visibleCount)
      count = visibleCount;
    int spacing = GameState.padding;
    int rowH = GameState.halfRowHeight << 1;
    if (rowH % 2 != 0)
      rowH++;
    int gap = spacing >> scaleShift;
    int evenSpacing = GameState.padding;
    if (evenSpacing % 2 != 0)
      evenSpacing -= 1;
    int margin = evenSpacing * 2;
    if (margin % 2 != 0)
      margin--;
    bounds.x = 0;
    bounds.width = GameScreen2.screenWidth;
    bounds.height = rowH * count + gap * (count - 1);
    if (bounds.height % 2 != 0)
      bounds.height--;
    int titleH = view.titleImage.getHeight();
    // centre the list in the space below the title image
    bounds.y = (titleH + (GameScreen2.screenHeight - titleH - margin - bounds.height >> 1));
  }
  
  /**
   * The slot's valueCount is set from the full count before the count is clamped to the window,
   * then lowered by the -1 ids among the first visible entries only. Example: count 8 with one -1
   * in the first six gives count 6, shown 5 and valueCount 7.
   */
  public void setSlotItems(int slot, int[] itemIds, int count)
  {
    fillRows();
    slots[slot].valueCount = count;
    if (count > visibleCount)
      count = visibleCount;
    if ((slot >= 0) && (slot < slotCount) && (count > 0) && (count <= itemCount))
    {
      int spacing = GameState.padding;
      int rowH = GameState.halfRowHeight << 1;
      if (rowH % 2 != 0)
        rowH++;
      int evenSpacing = GameState.padding;
      if (evenSpacing % 2 != 0)
        evenSpacing--;
      int margin = evenSpacing * 2;
      if (margin % 2 != 0)
        margin--;
      int gap = spacing >> scaleShift;
      int skipped = 0;
      if (itemIds != null)
      {
        for (int i = 0; i < count; i++)
        {
          if (itemIds[i] == -1)
            skipped++;
        }
      }
      int shown = count - skipped;
      slots[slot].valueCount -= skipped;
      switch (mode)
      {
        case 0: 
          rowCount = shown;
          int centerX = GameScreen2.halfWidth;
          int rowX = bounds.x + centerX;
          int titleH = view.titleImage.getHeight();
          int listH = rowH * rowCount + gap * (rowCount - 1);
          // Centres the rows below the title using evenSpacing as the bottom margin, unlike
          // layoutBounds, which uses margin.
          int rowY = titleH + (GameScreen2.screenHeight - titleH - evenSpacing - listH >> 1);
          
          // With skipSlideIn set, the else branch runs, so rows start at their final place with no
          // offset or spread.
          GameState.skipSlideIn = true;
          if (!GameState.skipSlideIn)
          {
            scrollOffset = (GameScreen2.screenHeight - rowY);
            scrollStep = ((GameScreen2.screenHeight - rowY) / 8);
          }
          else
          {
            scrollOffset = 0;
            GameState.rowSpread = 0;
          }
          // Rows go from rowY downward, each rowH + gap below the last. x is the screen centre
          // because the text is drawn with anchor 17, which is HCENTER | TOP.
          for (int r = 0; r < shown; r++)
          {
            items[r].cellX = rowX;
            items[r].cellY = rowY;
            rowPositions[r].x = items[r].cellX;
            rowPositions[r].y = items[r].cellY;
            rowY += rowH + gap;
          }
          break;
      }
    }
  }
  
  /**
   * Compacts the non -1 ids into items from index 0, so skipped entries leave no gap, while
   * nextMenus stays indexed by the original position. Example: ids {5, -1, 7} give items[0] = 5
   * and items[1] = 7 with valueCount 2. A null id array marks every item -2, which makes the paint
   * methods draw no rows.
   */
  public void configureSlot(int slot, int[] itemIds, int[] nextMenus, int titleId, int actionId, int count, int nextMenu, int backMenu, int leftLabel, int rightLabel)
  {
    if ((slot >= 0) && (slot < slotCount))
    {
      clearRows();
      for (int i = 0; i < itemCount; i++)
        items[i].reset();
      
      slots[slot].titleId = titleId;
      slots[slot].actionId = actionId;
      slots[slot].leftLabel = leftLabel;
      slots[slot].rightLabel = rightLabel;
      // A selection from an earlier visit is kept when it is below count; otherwise the slot opens
      // on the first entry.
      if ((slots[slot].selected < 0) || (slots[slot].selected >= count))
        slots[slot].selected = 0;
      int skipped = 0;
      if (itemIds != null)
      {
        int j = 0;
        for (int i = 0; i < count; i++)
        {
          if (itemIds[i] != -1)
          {
            items[j].itemId = itemIds[i];
            if ((nextMenus != null) && (i < nextMenus.length))
              items[j].nextMenu = nextMenus[i];
            j++;
            // Clamping j means any ids beyond the pool size keep overwriting the last item.
            if (j >= items.length)
              j = items.length - 1;
          }
          else
          {
            skipped++;
          }
        }
      }
      else
      {
        for (int j = itemCount - 1; j >= 0; j--)
          items[j].itemId = -2;
      }
      if (itemIds != null)
        slots[slot].valueCount = (count - skipped);
      else
        slots[slot].valueCount = 0;
      slots[slot].nextMenu = nextMenu;
      slots[slot].backMenu = backMenu;
    }
  }
  
  /**
   * Moves the selection down. If it passes the bottom window row, the window is rebuilt so the
   * selection sits on the bottom row, e.g. rowCount 6 and selected 6 give rows 1 to 6. Positions
   * past valueCount become -1. At the last entry it wraps to 0 and refills the window from the
   * top.
   */
  public void scrollDown(int slot)
  {
    if (mode == 0)
    {
      if (slots[slot].selected < slots[slot].valueCount - 1)
      {
        slots[slot].selected += 1;
        if (slots[slot].selected > rowIndexes[(rowCount - 1)])
        {
          int i = slots[slot].selected - (rowCount - 1);
          for (int j = 0; j < visibleCount; j++)
          {
            if (i + j < slots[slot].valueCount) {
              rowIndexes[j] = (i + j);
            } else {
              rowIndexes[j] = -1;
            }
          }
          return;
        }
        
      }
      else
      {
        slots[slot].selected = 0;
        if (slots[slot].valueCount > 0)
          fillRows();
      }
    }
  }
  
  /**
   * Moves the selection up. If it goes above the top window row, the window is rebuilt starting at
   * the selection. At entry 0 it wraps to the last entry, and if that lies below the first
   * rowCount rows, the window is filled backwards to end there, e.g. valueCount 9 and a 6-row
   * window give rows 3 to 8. With one entry or none nothing changes.
   */
  public void scrollUp(int slot)
  {
    if (mode == 0)
    {
      if (slots[slot].selected > 0)
      {
        slots[slot].selected -= 1;
        if (slots[slot].selected < rowIndexes[0])
        {
          int i = slots[slot].selected;
          for (int j = 0; j < visibleCount; j++)
          {
            if (i + j < slots[slot].valueCount) {
              rowIndexes[j] = (i + j);
            } else {
              rowIndexes[j] = -1;
            }
          }
        }
      }
      else if (slots[slot].valueCount > 1)
      {
        // wrap around to the last entry
        slots[slot].selected = (slots[slot].valueCount - 1);
        if (slots[slot].selected > rowCount - 1)
        {
          int i = slots[slot].selected;
          for (int j = visibleCount - 1; j >= 0; j--)
          {
            rowIndexes[j] = i;
            i--;
          }
          return;
        }
      }
    }
  }
  
  /**
   * True when either the selected item or the slot has a target; getNextMenu gives the item's own
   * target precedence.
   */
  public boolean hasNextMenu(int slot)
  {
    if ((items[slots[slot].selected].nextMenu != -1) || (slots[slot].nextMenu != -1)) {
      return true;
    }
    return false;
  }
  
  public boolean hasBackMenu(int slot)
  {
    if (slots[slot].backMenu != -1) {
      return true;
    }
    return false;
  }
  
  public int getNextMenu(int slot)
  {
    if (items[slots[slot].selected].nextMenu != -1) {
      return items[slots[slot].selected].nextMenu;
    }
    if (slots[slot].nextMenu != -1) {
      return slots[slot].nextMenu;
    }
    return -1;
  }
  
  public int getBackMenu(int slot)
  {
    if (slots[slot].backMenu != -1) {
      return slots[slot].backMenu;
    }
    return -1;
  }
  
  /**
   * index picks the layout: 2 draws a centred title and scroll text, 3 draws the message layout at
   * footerY, and any other index draws the list rows. -1 draws only the background and no soft
   * keys.
   */
  public void paintGameMenu(Graphics g, int index)
  {
    view.drawBackground(g);
    if (index != -1) {
      if (index == 2) {
        if (slots[index].titleId != -1)
        {
          view.fontRenderer.useFont(GameScreen2.titleFont);
          int titleWidth = view.fontRenderer.stringWidth(GameScreen2.textTable.getText(slots[index].titleId).toUpperCase());
          // Centred by subtracting half the measured width; anchor 20 is LEFT | TOP.
          view.fontRenderer.drawString(g, GameScreen2.textTable.getText(slots[index].titleId).toUpperCase(), GameScreen2.halfWidth - (titleWidth >> 1), bounds.y - 2, 20);
        }
        view.scrollText.paint(g, bounds.y + (GameState.padding << 1));
        // Resets the clip to the whole screen before the soft keys are drawn, so any clip the
        // scroll text paint left does not cut them off.
        g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
      } else if (index == 3) {
        view.fontRenderer.useFont(GameScreen2.selectedFont);
        GameScreen2.messageLayout.draw(g, 0, footerY, 17);
      } else {
        view.drawTitle(g);
        GameScreen.elapsedTicks = slots[index].selected;
        int rowCount = this.rowCount;
        // First item -2 with no text means configureSlot got no ids, so no rows are drawn.
        if ((items[0].itemId == -2) && (items[0].text == null)) {
          rowCount = 0;
        }
        // Stops at the first empty window row or at an item whose id is -1.
        for (int row = 0; (row < rowCount) && (rowIndexes[row] != -1) && (items[rowIndexes[row]].itemId != -1); row++)
        {
          int itemIdx = rowIndexes[row];
          String itemText = null;
          int anchor = 17;
          boolean skip = false;
          if (slots[index].selected == itemIdx)
          {
            view.fontRenderer.useFont(GameScreen2.selectedFont);
            // Raises the bar by half the row height less half the glyph height, made even, e.g.
            // halfRowHeight 10 and char height 13 give 10 - 6 = 4.
            int rowH = GameState.halfRowHeight - (view.fontRenderer.charHeight('R') >> 1);
            if (rowH % 2 != 0)
              rowH--;
            // The bar width comes from text 67 rather than the item text, so every highlight has
            // the same width; an odd width is rounded up here but down in paintMenu.
            textWidth = view.fontRenderer.stringWidth(GameScreen2.textTable.getText(67).toUpperCase());
            if (textWidth % 2 != 0)
              textWidth++;
            int rowX = GameScreen2.halfWidth - (textWidth >> 1);
            
            // highlight bar: left cap, tiled middle, right cap
            GameScreen2.highlightBar[0].drawAt(g, rowX - GameScreen2.highlightBar[0].width, rowPositions[row].y - rowH, 0);
            // Middle tiles repeat until they cover textWidth, so the last tile can run past it
            // before the right cap is drawn.
            for (int x = 0; x < textWidth; x += GameScreen2.highlightBar[1].width) {
              GameScreen2.highlightBar[1].drawAt(g, rowX + x, rowPositions[row].y - rowH, 0);
            }
            GameScreen2.highlightBar[2].drawAt(g, rowX + textWidth, rowPositions[row].y - rowH, 0);
          }
          else
          {
            view.fontRenderer.useFont(GameScreen2.menuFont);
          }
          // Text is drawn only for real ids, -1 and -2 excluded, looked up in the text table and
          // upper-cased.
          if ((!skip) && (((items[itemIdx].itemId != -2) || (items[itemIdx].text != null)) && (items[itemIdx].itemId != -1) && (items[itemIdx].itemId != -2)))
          {
            itemText = GameScreen2.textTable.getText(items[itemIdx].itemId);
            view.fontRenderer.drawString(g, itemText.toUpperCase(), rowPositions[row].x, rowPositions[row].y, anchor);
          }
        }
      }
      softKeyBar.drawSoftKeys(slots[index].leftLabel, slots[index].rightLabel, g);
    }
  }
  
  /**
   * cell chooses what is drawn: some cells hand off to menuScreen or view methods, the text cells
   * draw a title, scroll text and a timed message box, and the remaining cells draw the list rows
   * with the slide-in animation. Soft keys follow for every cell except 3, 4, 13, 14, 15, 17 and
   * 18.
   */
  public void paintMenu(Graphics g, int cell)
  {
    if (cell == -1)
      return;
    // Stored before the menuScreen paint calls run.
    view.menuScreen.menuIndex = cell;
    if (cell == 24) {
      view.menuScreen.paintPreview(g);
    } else if ((cell == 7) || (cell == 8) || (cell == 5) || (cell == 12) || (cell == 19)) {
      view.drawBackground(g);
      if (slots[cell].titleId != -1)
      {
        view.fontRenderer.useFont(GameScreen2.titleFont);
        int titleWidth = view.fontRenderer.stringWidth(GameScreen2.textTable.getText(slots[cell].titleId).toUpperCase());
        view.fontRenderer.drawString(g, GameScreen2.textTable.getText(slots[cell].titleId).toUpperCase(), GameScreen2.halfWidth - (titleWidth >> 1), bounds.y - 2, 20);
      }
      // Clamping writes into bounds, so the lower y stays for later paints and other users of
      // bounds.
      if (bounds.y > GameState.maxListY)
      {
        bounds.y = GameState.maxListY;
      }
      view.scrollText.paint(g, bounds.y + (GameState.padding << 1));
      g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
      
      animFrame += 1;
      if (animFrame >= 20)
        animFrame = 20;
      if ((cell == 7) && (animFrame < 20))
      {
        String text;
        if (GameState.cheatEnabled)
        {
          text = "Cheat Activated.";
        }
        else
        {
          text = "Cheat Deactivated.";
        }
        view.fontRenderer.useFont(GameScreen2.textFont);
        int boxW = view.fontRenderer.stringWidth(text) + (GameState.padding << 1);
        int boxH = GameState.padding * 3;
        // The theme picks the box palette; any other theme value draws no box but still draws the
        // text.
        if (GameScreen2.colorTheme == 0) {
          view.drawFramedBox(g, boxW, boxH, PaletteConstants.paletteDark);
        } else if (GameScreen2.colorTheme == 1) {
          view.drawFramedBox(g, boxW, boxH, PaletteConstants.paletteWarm);
        } else if (GameScreen2.colorTheme == 2) {
          view.drawFramedBox(g, boxW, boxH, PaletteConstants.paletteLight);
        }
        view.fontRenderer.drawString(g, text, GameScreen2.halfWidth, GameScreen2.halfHeight - (view.getLineHeight() >> 1), 17);
      }
    } else if (cell == 3) {
      view.menuScreen.paintPuzzleList(g);
    } else if (cell == 4) {
      view.menuScreen.paintPuzzleGrid(g);
    } else if (cell == 10) {
      view.menuScreen.paintStats(g);
    } else if (cell == 13) {
      view.paintLoadingDots(g);
    } else if (cell == 17) {
      view.paintNoNewPuzzles(g);
    } else if (cell == 15) {
      view.paintDownloadFailed(g);
    } else if (cell == 14) {
      view.paintDownloadComplete(g);
    } else if (cell == 18) {
      view.paintAllSolved(g);
    } else if ((cell == 21) || (cell == 22) || (cell == 25) || (cell == 9)) {
      view.menuScreen.paintTitle(g);
    } else {
      if (cell == 9) {
        view.fontRenderer.useFont(GameScreen2.selectedFont);
        GameScreen2.messageLayout.draw(g, 0, footerY, 17);
      } else {
        view.drawBackgroundAndTitle(g);
        GameState.selectedEntry = slots[cell].selected;
        int rowCount = this.rowCount;
        if ((items[0].itemId == -2) && (items[0].text == null)) {
          rowCount = 0;
        }
        int yOffset = 0;
        int row;
        for (row = 0; (row < rowCount) && (rowIndexes[row] != -1) && (items[rowIndexes[row]].itemId != -1); row++)
        {
          int itemIdx = rowIndexes[row];
          String itemText = null;
          int anchor = 17;
          boolean skip = false;
          if (slots[cell].selected == itemIdx)
          {
            view.fontRenderer.useFont(GameScreen2.selectedFont);
            // Highlight width comes from text 38 on cell 1, from the price line on cell 11 and
            // from text 66 elsewhere. The price line joins text 59 with the MIDlet's "price"
            // application property.
            if (cell == 1)
            {
              textWidth = view.fontRenderer.stringWidth(GameScreen2.textTable.getText(38).toUpperCase());
            }
            else if (cell == 11)
            {
              priceText = (GameScreen2.textTable.getText(59) + " " + RealSteelMIDlet.instance.getAppProperty("price"));
              textWidth = view.fontRenderer.stringWidth(priceText);
            }
            else
            {
              textWidth = view.fontRenderer.stringWidth(GameScreen2.textTable.getText(66).toUpperCase());
            }
            if (textWidth % 2 != 0)
              textWidth--;
            int rowX = GameScreen2.halfWidth - (textWidth >> 1);
            
            // highlight bar: left cap, tiled middle, right cap
            GameScreen2.highlightBar[0].drawAt(g, rowX - GameScreen2.highlightBar[0].width, rowPositions[row].y + row * GameState.rowSpread + scrollOffset, 0);
            for (int x = 0; x < textWidth; x += GameScreen2.highlightBar[1].width) {
              GameScreen2.highlightBar[1].drawAt(g, rowX + x, rowPositions[row].y + row * GameState.rowSpread + scrollOffset, 0);
            }
            GameScreen2.highlightBar[2].drawAt(g, rowX + textWidth, rowPositions[row].y + row * GameState.rowSpread + scrollOffset, 0);
          }
          else
          {
            view.fontRenderer.useFont(GameScreen2.menuFont);
          }
          if ((!skip) && (((items[itemIdx].itemId != -2) || (items[itemIdx].text != null)) && (items[itemIdx].itemId != -1) && (items[itemIdx].itemId != -2)))
          {
            // On cell 11 the first row shows the price line built when the highlight was drawn
            // instead of its table text.
            if ((cell == 11) && (row == 0)) {
              itemText = priceText;
            } else {
              itemText = GameScreen2.textTable.getText(items[itemIdx].itemId);
            }
            // Same glyph-centring offset as in paintGameMenu, but added to the text here, with the
            // bar left at the row's y.
            yOffset = GameState.halfRowHeight - (view.fontRenderer.charHeight('R') >> 1);
            if (yOffset % 2 != 0)
              yOffset--;
            view.fontRenderer.drawString(g, itemText.toUpperCase(), rowPositions[row].x, rowPositions[row].y + yOffset + row * GameState.rowSpread + scrollOffset, anchor);
          }
        }
        // blinking arrows on both sides of the second row of the main menu
        if ((RealSteelMIDlet.showMenuArrows) && (cell == 0) && (scrollOffset == 0) && (GameState.rowSpread == 0))
        {
          // Arrows sit 30 px outside a width of text 66 less 12, centred on row 1, using the
          // yOffset from the last row drawn (0 if none were drawn).
          int arrowH = 12;
          int arrowW = view.fontRenderer.stringWidth(GameScreen2.textTable.getText(66).toUpperCase()) - 12;
          int arrowMargin = 30;
          int arrowX1 = GameScreen2.halfWidth - (arrowW >> 1) - arrowMargin;
          int arrowY1 = rowPositions[1].y + yOffset + 1 * GameState.rowSpread + scrollOffset + (arrowH >> 1) - 1;
          int arrowY2 = rowPositions[1].y + yOffset + 1 * GameState.rowSpread + scrollOffset + (arrowH >> 1) - 1;
          int arrowX2 = GameScreen2.halfWidth + (arrowW >> 1) + arrowMargin;
          
          // The counter cycles 0 to 8, and arrows are drawn for 0 to 2, so they show on 3 of every
          // 9 paints.
          if (view.menuArrowBlink < 8) {
            view.menuArrowBlink += 1;
          } else {
            view.menuArrowBlink = 0;
          }
          if (view.menuArrowBlink <= 2)
          {
            g.setColor(4719106);
            // One-pixel columns of height 11, 9, 7, 5, 3 and 1 stack into a left-pointing
            // triangle; the second group mirrors it to point right.
            g.fillRect(arrowX1, arrowY1 - 5, 1, 11);
            g.fillRect(arrowX1 - 1, arrowY1 - 4, 1, 9);
            g.fillRect(arrowX1 - 2, arrowY1 - 3, 1, 7);
            g.fillRect(arrowX1 - 3, arrowY1 - 2, 1, 5);
            g.fillRect(arrowX1 - 4, arrowY1 - 1, 1, 3);
            g.fillRect(arrowX1 - 5, arrowY1, 1, 1);
            
            g.fillRect(arrowX2 + 6, arrowY2, 1, 1);
            g.fillRect(arrowX2 + 5, arrowY2 - 1, 1, 3);
            g.fillRect(arrowX2 + 4, arrowY2 - 2, 1, 5);
            g.fillRect(arrowX2 + 3, arrowY2 - 3, 1, 7);
            g.fillRect(arrowX2 + 2, arrowY2 - 4, 1, 9);
            g.fillRect(arrowX2 + 1, arrowY2 - 5, 1, 11);
          }
        }
        // Slide-in runs in two phases: scrollOffset drops by scrollStep each frame and is clamped
        // at 0, then rowSpread shrinks by 5 per frame.
        if (!GameState.skipSlideIn) {
          if (scrollOffset > 0)
          {
            scrollOffset -= scrollStep;
            if (scrollOffset < 0)
              scrollOffset = 0;
          }
          else if (GameState.rowSpread > 0)
          {
            GameState.rowSpread -= 5;
          }
        }
      }
    }
    if ((cell != 4) && (cell != 3) && (cell != 13) && (cell != 15) && (cell != 17) && (cell != 18) && (cell != 14))
      softKeyBar.drawSoftKeys(slots[cell].leftLabel, slots[cell].rightLabel, g);
  }
  
  /**
   * Values above 6 are ignored because init sizes the row arrays for 6; init also resets the count
   * to 6.
   */
  public void setVisibleCount(int count)
  {
    if (count <= 6)
      visibleCount = count;
  }
  
  public void setMode(int mode)
  {
    if ((mode < 2) && (mode >= 0))
      this.mode = mode;
  }
  
  /**
   * A zero count leaves the current state untouched. Otherwise all arrays are rebuilt at the new
   * sizes, so every earlier slot and item setting is lost.
   */
  public void init(int itemCount, int slotCount)
  {
    if ((itemCount != 0) && (slotCount != 0))
    {
      destroy();
      bounds = new Viewport();
      visibleCount = 6;
      rowIndexes = new int[visibleCount];
      rowPositions = new Point[visibleCount];
      for (int i = visibleCount - 1; i >= 0; i--)
        rowPositions[i] = new Point();
      this.itemCount = itemCount;
      items = new MenuItem[itemCount];
      for (int i = itemCount - 1; i >= 0; i--)
        items[i] = new MenuItem();
      this.slotCount = slotCount;
      slots = new MenuSlot[slotCount];
      for (int i = slotCount - 1; i >= 0; i--)
        slots[i] = new MenuSlot();
      reset();
    }
  }
}
