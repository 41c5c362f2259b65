/*
 * Draws a set of numbered menu screens for a MIDP game into the offscreen buffer held in
 * MainMidlet's static fields: a farewell screen, a top score table, a scrolling story,
 * instructions and a name-entry screen. It also hands the display over to the title canvas or the
 * game canvas. setScreen must run first for a screen: it resets cursor, scroll and the transition
 * flag, loads the images that screen's paint branch uses, and swaps the soft-key commands.
 * handleKey then changes the screen, the scroll position or the typed name, or sets
 * transitionPending, and the next paint acts on that flag. Screen 0 starts a thread whose run
 * method ends the MIDlet after a two-second pause.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BomberCanvas extends Canvas implements Runnable{
  /**
   * The name starts as six single-letter slots, and the name-entry screen edits each slot in
   * place.
   */
  public BomberCanvas(MainMidlet midlet){
    this.midlet = midlet;
    nameChars = new String[]{
      "P", "L", "A", "Y", "E", "R"
    };
  }

  /**
   * Prepares a screen to be shown. loadText runs after screenId is assigned because it picks its
   * text by screenId, not by its argument. Screens 1, 21 and 31 reload the corner bomb and arrow
   * images, and the logo only if it is absent. Screen 4 reloads only the logo, so its bomb corners
   * rely on a bomb image still loaded by an earlier screen.
   */
  public final void setScreen(int screen)
  {
    cursor = 0;
    screenId = screen;
    scrollY = 0;
    loadText(screen);
    transitionPending = false;
    if((screenId == 1) || (screenId == 21) || (screenId == 31) ){
      try{
        // Clearing both references before createImage lets the old bitmaps be collected before the
        // new ones are allocated on a small heap.
        MainMidlet.arrowImage = null;
        MainMidlet.bombImage = null;
        MainMidlet.bombImage = Image.createImage("/SmallBomb.png");
        MainMidlet.arrowImage = Image.createImage("/LRUD.png");
        if(MainMidlet.logoImage == null){
          try{
            MainMidlet.logoImage = Image.createImage("/MainLogo.png");
          }catch(Exception e){}
        }
      }catch(Exception e){}
      
    }else if(screenId == 4){
      try{
        MainMidlet.logoImage = Image.createImage("/MainLogo.png");
      }catch(Exception e){}
    }
    // All five commands are removed first, so only the one added below is left. Screen 0 and any
    // other id end up with no command.
    removeCommand(MainMidlet.backCommand);
    removeCommand(MainMidlet.confirmCommand);
    removeCommand(MainMidlet.nextCommand);
    removeCommand(MainMidlet.noCommand);
    removeCommand(MainMidlet.yesCommand);
    if(screenId == 1)
    {
      addCommand(MainMidlet.backCommand);
    } else
    if((screenId == 21) || (screenId == 22) || (screenId == 32) || (screenId == 31))
    {
      addCommand(MainMidlet.nextCommand);
    } else
    if(screenId == 4)
    {
      addCommand(MainMidlet.confirmCommand);
    }
  }

  /**
   * Composes the whole frame into MainMidlet.offscreenGraphics and copies it to the real Graphics
   * at the end. The clip is reset at the start and again before the final border, because the
   * corner drawing leaves the clip narrowed.
   */
  public final void paint(Graphics g)
  {
    MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
    if(MainMidlet.logoImage != null)
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.logoImage, MainMidlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
    // A transition set by handleKey is carried out here, during the repaint that handleKey forces.
    // The flag is cleared first, so a repeated paint does not switch displays twice. In this
    // branch only the logo is drawn before the buffer is copied.
    if(transitionPending)
    {
      transitionPending = false;
      if(screenId == 1)
      {
        MainMidlet.arrowImage = null;
        MainMidlet.bombImage = null;
        // Both images are released before the heap is collected and control passes to
        // midlet.titleCanvas.
        System.gc();
        midlet.titleCanvas.loadAssets();
        midlet.display.setCurrent(midlet.titleCanvas);
        midlet.titleCanvas.serviceRepaints();
      } else
      if((screenId == 22) || (screenId == 32))
      {
        MainMidlet.arrowImage = null;
        MainMidlet.logoImage = null;
        System.gc();
        // The images this canvas used are dropped and collected before the board images load,
        // which keeps both sets from being in memory at once.
        BombGameCanvas.loadBoardImages();
        try
        {
          BombGameCanvas.backgroundImage = Image.createImage("/LeftRight.png");
        }
        catch(Exception _ex) { }
        // The game canvas gets the options command in place of resume and ok, because this path
        // always starts play afresh through resetLevel.
        midlet.gameCanvas.removeCommand(MainMidlet.resumeCommand);
        midlet.gameCanvas.removeCommand(MainMidlet.okCommand);
        midlet.gameCanvas.addCommand(MainMidlet.optionsCommand);
        // Screen 22 starts a new game and screen 32 the saved one.
        if(screenId == 22){
          midlet.gameCanvas.resetLevel(0);
        }else{
          midlet.gameCanvas.resetLevel(1);
        }
        midlet.gameCanvas.repaint();
        midlet.gameCanvas.serviceRepaints();
        midlet.display.setCurrent(midlet.gameCanvas);
      }
    } else
    if(screenId == 0)
    {
      MainMidlet.introSound.stop();
      MainMidlet.gameOverSound.stop();
      // exit after a short delay so the farewell screen stays visible; later paints start no
      // second exit thread
      if(thread == null){
        thread = new Thread(this);
        thread.start();
      }
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "Thanks for playing", MainMidlet.screenWidth / 2 - 1, MainMidlet.screenHeight / 2 - 25, 2, 1);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "Bomber Boy", MainMidlet.screenWidth / 2 - 1, (MainMidlet.screenHeight / 2), 3, 1);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "Powered by Pixelwave", (MainMidlet.screenWidth / 2), (MainMidlet.screenHeight / 2) + 20, 1, 1);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "www.pixelwave.example", (MainMidlet.screenWidth / 2), (MainMidlet.screenHeight / 2) + 30, 2, 1);
    } else
    if(screenId == 1)
    {
      MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
      MainMidlet.offscreenGraphics.setColor(0x93, 0xed, 0xf4);
      MainMidlet.offscreenGraphics.drawRect(7, 7, MainMidlet.screenWidth - 14, MainMidlet.screenHeight - 14);
      MainMidlet.offscreenGraphics.drawRect(9, 9, MainMidlet.screenWidth - 18, MainMidlet.screenHeight - 18);
      MainMidlet.offscreenGraphics.drawRect(11, 11, MainMidlet.screenWidth - 22, MainMidlet.screenHeight - 22);
      // Each corner shows half of the bomb image through a clip as wide as half the image. The
      // top-left corner shows the left half. The bottom-left corner draws the image at minus half
      // its width, so its right half falls inside the clip. For example, with a 20-pixel-wide bomb
      // on a 176-pixel screen, the top-right clip starts at x=169 and is 10 wide, while the image
      // is drawn at 159, so columns 10 to 19 (the right half) show. That clip reaches 3 pixels
      // past the screen edge.
      MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip((MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth() / 2)) + 3, 0, MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, (MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth()) + 3), 0, Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip(0, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, -(MainMidlet.bombImage.getWidth() / 2), MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth() / 2) + 3, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, MainMidlet.screenWidth - MainMidlet.bombImage.getWidth() / 2 + 3, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "TOP SCORE", MainMidlet.screenWidth / 2, MainMidlet.screenHeight / 2 - 60, 3, 1);
      // One row per stored entry, 15 pixels apart, starting 20 pixels above the centre. Names sit
      // left of centre and scores 50 pixels right of it.
      for(int j = 0; j < midlet.scoreBoard.comNames.length; j++)
      {
        BitmapFont.drawString(MainMidlet.offscreenGraphics, midlet.scoreBoard.comNames[j], MainMidlet.screenWidth / 2 - 20, MainMidlet.screenHeight / 2 - 20 + j * 15, 3, 1);
        BitmapFont.drawString(MainMidlet.offscreenGraphics, midlet.scoreBoard.comScores[j] + "", MainMidlet.screenWidth / 2 + 50, MainMidlet.screenHeight / 2 - 20 + j * 15, 3, 1);
      }

    } else
    if((screenId == 21) || (screenId == 31))
    {
      MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
      MainMidlet.offscreenGraphics.setColor(0x93, 0xed, 0xf4);
      MainMidlet.offscreenGraphics.drawRect(7, 7, MainMidlet.screenWidth - 14, MainMidlet.screenHeight - 14);
      MainMidlet.offscreenGraphics.drawRect(9, 9, MainMidlet.screenWidth - 18, MainMidlet.screenHeight - 18);
      MainMidlet.offscreenGraphics.drawRect(11, 11, MainMidlet.screenWidth - 22, MainMidlet.screenHeight - 22);
      MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip((MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth() / 2)) + 3, 0, MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, (MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth()) + 3), 0, Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip(0, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, -(MainMidlet.bombImage.getWidth() / 2), MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth() / 2) + 3, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, MainMidlet.screenWidth - MainMidlet.bombImage.getWidth() / 2 + 3, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "Story Line", MainMidlet.screenWidth / 2, 30, 3, 1);
      int i = (-scrollY / lineHeight) + linesPerPage;
      if(i > lines.length)
        i = lines.length;
      for(int j = -scrollY / lineHeight; j < i; j++)
        if((j != 0) && (lines[j - 1].equals("")))
          BitmapFont.drawString(MainMidlet.offscreenGraphics, lines[j], MainMidlet.screenWidth / 2, 55 + j * lineHeight + scrollY - 1, 1, 1);
        else
          BitmapFont.drawString(MainMidlet.offscreenGraphics, lines[j], MainMidlet.screenWidth / 2, 55 + j * lineHeight + scrollY, 1, 1);

      // scroll indicators
      if(scrollY < 0)
      {
        // Both arrows share one 7x7 clip. The arrow image is drawn shifted left by 14 or 21
        // pixels, so that the part of the image starting that far in shows through the clip.
        MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth / 2 - 4, MainMidlet.screenHeight - 25, 7, 7);
        MainMidlet.offscreenGraphics.drawImage(MainMidlet.arrowImage, MainMidlet.screenWidth / 2 - 4 - 14, MainMidlet.screenHeight - 25, Graphics.TOP | Graphics.LEFT);
      }
      if((-scrollY / lineHeight + linesPerPage) - 1 < lines.length - 1)
      {
        MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth / 2 - 4, MainMidlet.screenHeight - 25, 7, 7);
        MainMidlet.offscreenGraphics.drawImage(MainMidlet.arrowImage, MainMidlet.screenWidth / 2 - 4 - 21, MainMidlet.screenHeight - 25, Graphics.TOP | Graphics.LEFT);
      }
    } else
    if((screenId == 22) || (screenId == 32))
    {
      MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
      MainMidlet.offscreenGraphics.setColor(0x93, 0xed, 0xf4);
      MainMidlet.offscreenGraphics.drawRect(7, 7, MainMidlet.screenWidth - 14, MainMidlet.screenHeight - 14);
      MainMidlet.offscreenGraphics.drawRect(9, 9, MainMidlet.screenWidth - 18, MainMidlet.screenHeight - 18);
      MainMidlet.offscreenGraphics.drawRect(11, 11, MainMidlet.screenWidth - 22, MainMidlet.screenHeight - 22);
      MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip((MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth() / 2)) + 3, 0, MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, (MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth()) + 3), 0, Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip(0, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, -(MainMidlet.bombImage.getWidth() / 2), MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth() / 2) + 3, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, MainMidlet.screenWidth - MainMidlet.bombImage.getWidth() / 2 + 3, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "Instructions", MainMidlet.screenWidth / 2, 20, 3, 1);
      // Every instruction line is drawn at once, 12 pixels apart from y=40, since this screen has
      // no scrolling.
      for(int j = 0; j < lines.length; j++)
        BitmapFont.drawString(MainMidlet.offscreenGraphics, lines[j], MainMidlet.screenWidth / 2, (40 + j * lineHeight), 1, 1);

    } else
    if(screenId == 4)
    {
      MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
      MainMidlet.offscreenGraphics.setColor(0x93, 0xed, 0xf4);
      MainMidlet.offscreenGraphics.drawRect(7, 7, MainMidlet.screenWidth - 14, MainMidlet.screenHeight - 14);
      MainMidlet.offscreenGraphics.drawRect(9, 9, MainMidlet.screenWidth - 18, MainMidlet.screenHeight - 18);
      MainMidlet.offscreenGraphics.drawRect(11, 11, MainMidlet.screenWidth - 22, MainMidlet.screenHeight - 22);
      MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip((MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth() / 2)) + 3, 0, MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, (MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth()) + 3), 0, Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip(0, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, -(MainMidlet.bombImage.getWidth() / 2), MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth - (MainMidlet.bombImage.getWidth() / 2) + 3, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), MainMidlet.bombImage.getWidth() / 2, MainMidlet.bombImage.getHeight());
      MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, MainMidlet.screenWidth - MainMidlet.bombImage.getWidth() / 2 + 3, MainMidlet.screenHeight - MainMidlet.bombImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "You are known", MainMidlet.screenWidth / 2 - 1, MainMidlet.screenHeight / 2 - 60, 2, 1);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "by the people in ", MainMidlet.screenWidth / 2 - 1, MainMidlet.screenHeight / 2 - 45, 2, 1);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "their heart", MainMidlet.screenWidth / 2 - 1, MainMidlet.screenHeight / 2 - 30, 2, 1);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "Enter name", MainMidlet.screenWidth / 2 - 1, MainMidlet.screenHeight / 2 - 15, 3, 1);
      BitmapFont.drawString(MainMidlet.offscreenGraphics, "(Press Ok to accept)", MainMidlet.screenWidth / 2, MainMidlet.screenHeight / 2, 1, 1);
      MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
      MainMidlet.offscreenGraphics.setColor(244, 244, 244);
      // The highlight box sits one pixel left and two pixels above the letter in the cursor's
      // slot. Slots are 20 pixels apart, so cursor 5 puts the box 100 pixels right of slot 0.
      MainMidlet.offscreenGraphics.fillRect((MainMidlet.screenWidth / 2) - 61 + cursor * 20,
                               MainMidlet.screenHeight / 2 + 18,
                               15, 20);
      for(int j = 0; j < nameChars.length; j++){
        BitmapFont.drawString(MainMidlet.offscreenGraphics, nameChars[j],
                              (MainMidlet.screenWidth / 2) - 60 +j * 20,
                              MainMidlet.screenHeight / 2 + 20, 3, 0);
      }
    }
    MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
    // A one-pixel black frame is drawn last, on top of every screen.
    MainMidlet.offscreenGraphics.setColor(0, 0, 0);
    MainMidlet.offscreenGraphics.drawRect(0, 0, MainMidlet.screenWidth - 1, MainMidlet.screenHeight - 1);
    g.drawImage(MainMidlet.offscreenImage, 0, 0, 0);
    // Garbage is collected after every frame to keep the heap low between the image swaps above.
    System.gc();
  }

  protected final void keyPressed(int keyCode)
  {
    handleKey(keyCode);
  }

  /**
   * Handles all key input. Every path ends with repaint and serviceRepaints, so a transition
   * flagged here is carried out by paint before this method returns.
   */
  protected final void handleKey(int keyCode)
  {
    int gameAction = 0;
    try
    {
      // getGameAction throws IllegalArgumentException for a key code that is not valid. In that
      // case gameAction stays 0 and no game action matches.
      gameAction = getGameAction(keyCode);
    }
    catch(Exception _ex) { }
    // right soft key
    if(keyCode == -7)
    {
      // Only screens other than the story, instructions, name and farewell screens react to this
      // key. In practice that means the top score screen, where it flags the return to the title
      // canvas.
      if(((screenId != 21) && (screenId != 31)) && (screenId != 22) && (screenId != 32) && (screenId != 4) && (screenId != 0))
        transitionPending = true;
    } else
    // left soft key
    if(keyCode == -6)
    {
      // The story screen moves straight on to the matching instructions screen without setScreen.
      // The images, the next command and the scroll offset stay as they were, and loadText
      // replaces the lines.
      if(screenId == 21)
      {
        screenId = 22;
        loadText(22);
      }
      else if(screenId == 31)
      {
        screenId = 32;
        loadText(32);
      }
      else if((screenId == 22) || screenId == 32)
        transitionPending = true;
      else if(screenId == 4)
      {
        // Setting screen 1 also resets cursor to 0 but leaves nameChars alone, so the name read
        // below is the one just typed.
        screenId = 1;
        setScreen(1);
        boolean blank = true;
        // A slot that is empty or a space counts as blank. The loop stops at the first slot
        // holding anything else.
        for(int k = 0; k < nameChars.length; k++)
          if((nameChars[k].equals("")) || (nameChars[k].equals(" ")))
            continue;

          else
          {
            blank = false;
            break;
          }

        // an all-blank name falls back to the default
        if(blank)
          nameChars = new String[]{
            "P", "L", "A", "Y", "E", "R"
          };
        // The score from the game canvas's static field is stored under the six slots joined by
        // getName, spaces included.
        midlet.scoreBoard.addScore(BombGameCanvas.score, getName());
      }
    } else
    if((screenId == 21) || (screenId == 31))
    {
      switch(gameAction)
      {
      case UP:
        // Scrolling moves a whole page at a time: linesPerPage*lineHeight = 96 pixels. So scrollY
        // is always 0 or a negative multiple of 96, and UP stops at 0.
        if(scrollY < 0)
          scrollY += linesPerPage * lineHeight;
        break;

      case DOWN:
        // DOWN is allowed only while lines remain past the current page. With 16 lines, 0+8 < 16
        // allows one step to -96, and 8+8 < 16 then fails.
        if((-scrollY / lineHeight) + linesPerPage < lines.length)
          scrollY -= linesPerPage * lineHeight;
        break;
      }
    } else if(screenId == 4){
      // Digit keys work as multi-tap: each press moves the letter in the current slot to the next
      // letter of that key's group and wraps back. A letter from another group jumps to the
      // group's first letter. For example, slot "P" and key '2' give "A", then "B", "C" and "A"
      // again. Key '0' writes a space.
      if(keyCode == '0'){
        nameChars[cursor] = " ";
      }else
      if(keyCode == '2') {
        if(nameChars[cursor].equals("A"))
          nameChars[cursor] = "B";
        else
        if(nameChars[cursor].equals("B"))
          nameChars[cursor] = "C";
        else
          nameChars[cursor] = "A";
      } else if(keyCode == '3'){
        if(nameChars[cursor].equals("D"))
          nameChars[cursor] = "E";
        else
        if(nameChars[cursor].equals("E"))
          nameChars[cursor] = "F";
        else
          nameChars[cursor] = "D";
      }else if(keyCode == '4'){
        if(nameChars[cursor].equals("G"))
          nameChars[cursor] = "H";
        else
        if(nameChars[cursor].equals("H"))
          nameChars[cursor] = "I";
        else
          nameChars[cursor] = "G";
      }else if(keyCode == '5'){
        if(nameChars[cursor].equals("J"))
          nameChars[cursor] = "K";
        else
        if(nameChars[cursor].equals("K"))
          nameChars[cursor] = "L";
        else
          nameChars[cursor] = "J";
      }else if(keyCode == '6'){
        if(nameChars[cursor].equals("M"))
          nameChars[cursor] = "N";
        else
        if(nameChars[cursor].equals("N"))
          nameChars[cursor] = "O";
        else
          nameChars[cursor] = "M";
      }else if(keyCode == '7'){
        if(nameChars[cursor].equals("P"))
          nameChars[cursor] = "Q";
        else
        if(nameChars[cursor].equals("Q"))
          nameChars[cursor] = "R";
        else if(nameChars[cursor].equals("R"))
          nameChars[cursor] = "S";
        else
          nameChars[cursor] = "P";
      }else if(keyCode == '8'){
        if(nameChars[cursor].equals("T"))
          nameChars[cursor] = "U";
        else if(nameChars[cursor].equals("U"))
          nameChars[cursor] = "V";
        else
          nameChars[cursor] = "T";
      }else if(keyCode == '9'){
        if(nameChars[cursor].equals("W"))
          nameChars[cursor] = "X";
        else if(nameChars[cursor].equals("X"))
          nameChars[cursor] = "Y";
        else if(nameChars[cursor].equals("Y"))
          nameChars[cursor] = "Z";
        else
          nameChars[cursor] = "W";
      }else if(gameAction == LEFT) { if(cursor > 0) cursor--;
      }else if(gameAction == RIGHT){ if(cursor < nameChars.length - 1) cursor++;}
    }
    repaint();
    serviceRepaints();
  }

  /**
   * Run by the thread that the farewell screen starts. The two-second sleep keeps that screen
   * visible, and an interrupted sleep just ends the wait early before the MIDlet is destroyed and
   * reports itself done.
   */
  public final void run()
  {
    try
    {
      Thread.sleep(2000L);
    }
    catch(Exception _ex) { }
    midlet.destroyApp(false);
    midlet.notifyDestroyed();
  }

  /**
   * The text is chosen by screenId, not by the argument, so callers assign screenId first. For any
   * other screen the lines array keeps its previous contents.
   */
  public final void loadText(int i)
  {
    if((screenId == 21) || (screenId == 31))
    {
      lines = (new String[] {
        "You were called up to", "defuse bombs placed by", "terrorists. The bombs are",
        "suspected to be placed", "inside an underground tunnel", "of a very important government",
        "building. Your job is to", "find the bomb defuse kit,", "find the bomb, defuse",
        "the bomb and head to", "the next room. The", "tunnel is filled with gas ", "that makes your sense",
        "of direction difficult.", "Be careful of the traps", "set by the terrorists"
      });
    } else
    if((screenId == 22) || (screenId == 32))
    {
      lines = (new String[] {
        "Press 2(up),4(left)", "6(right) or 8(down)", "to move bomberboy.",
        "Remember all the", "keys are opposite.", "Note:If you can",
        "pass all the stages", "unharm, you will", "be rewarded with",
        "the ultimate test."
      });
    }
  }

  /**
   * Concatenates the six slots in order with no trimming. For example, "B","O","B"," "," "," "
   * gives "BOB   ".
   */
  public final String getName(){
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < nameChars.length; i++){
      sb.append(nameChars[i]);
    }
    return sb.toString();
  }

  /**
   * Thread that ends the MIDlet. It is created once on the first paint of screen 0, and later
   * paints find it set and start no other.
   */
  Thread thread;
  /**
   * Vertical offset of the story text in pixels. It is 0 at the top and grows more negative by a
   * page each time.
   */
  int scrollY;
  int screenId;
  /**
   * The story page is eight lines of 12 pixels, so one page step is 96 pixels.
   */
  int linesPerPage = 8;
  int lineHeight = 12;
  MainMidlet midlet;
  String lines[];
  /**
   * Set by handleKey and consumed by the next paint, which switches to the title or game canvas.
   */
  boolean transitionPending;
  /**
   * Six one-character slots of the player name. Each holds a letter, or a space after key '0'.
   */
  String nameChars[];
  /**
   * Index of the name slot being edited. It also places the highlight box in paint.
   */
  int cursor;
}
