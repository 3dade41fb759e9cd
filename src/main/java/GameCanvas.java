/*
 * Runs the game's screens on one J2ME Canvas as a state machine keyed by the int field state:
 * splash logo, music choice, cover, main menu, help, ranking, about, a loading sequence, play, and
 * win and fail pictures. A background thread makes a pass about every 50 ms, runs the current
 * screen's update step and requests a repaint. Key events from the platform move between screens.
 * Each switch calls setState, which drops the old screen's images, and then reloadAssets, which
 * loads the new screen's images; the ready flag makes paint skip frames in between. During play,
 * updating, drawing and keys are handed to a GameScene that the loading sequence builds.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * run is the body of gameThread, which the constructor starts, while paint and the key methods are
 * called by the platform.
 */
public final class GameCanvas extends Canvas implements Runnable {
	
    /**
     * Owning MIDlet; in this class it is used only to call quit from the last row of the main
     * menu.
     */
    GameMIDlet midlet;
        
    /**
     * Created on the first pass of the loading sequence (updateGameIntro with loadCounter 0) and
     * null before that. It is read only in state 8 once loading has progressed and in state 10,
     * after it exists.
     */
    GameScene scene;
    
    /**
     * Track player driven through play, setLoop and stop. Every play call here either is guarded
     * by musicOn or directly follows setting musicOn to true.
     */
    MusicPlayer music;
    
    /**
     * Set on the music screen and flipped from row 2 of the main menu. It chooses the on or off
     * label drawn in that row, and it gates every track change.
     */
    boolean musicOn = false;
    
    /**
     * Rebuilt with a new text each time states 2, 4 and 6 load. Help and about page through it
     * with currentPage, pageCount and showPage.
     */
    TextPager textPanel;
    
    /**
     * Record-store wrapper that supplies the ranking scores, whether a saved game exists, and that
     * save's level, score and lives.
     */
    SaveRecord records = new SaveRecord("RECORD");
    
    /**
     * Screen size, read in the constructor after full-screen mode is set. Most drawing uses fixed
     * 240 x 320 coordinates, and these two are used for items placed at the bottom or right edge.
     */
    int width;
    
    int height;
    
    Font font;
    
    /**
     * Loop condition of run. It must be true before the thread starts, or run exits on its first
     * check.
     */
    boolean running;
    
    /**
     * menuPage 0 is the six-row main list and 1 is the two-row list opened from its first row.
     * menuIndex is the highlighted row within the current page and must stay inside that page's
     * range, 0 to 5 or 0 to 1.
     */
    int menuPage;
    int menuIndex;
    /**
     * selectOffset is the 0 to 2 pixel bob of the highlighted menu row, stepped by run in state 3,
     * and cursorUp is its direction.
     */
    int selectOffset;
    boolean cursorUp;
        
    /**
     * introPhase counts splash passes up to 20 and then, on the music screen, bounces between 0
     * and 4 as a pixel offset. blinkToggle is that bounce's direction, and selection is the
     * highlighted music option, 0 or 1.
     */
    int introPhase;
    int selection; 
    boolean blinkToggle;
    /**
     * Frame counter for the blinking text on the cover screen, cycling 0 to 7 inside drawCover.
     */
    int blinkCounter = 0;
        
    // advances by 4 per tick while the game is being prepared
    int loadCounter;
    /**
     * Loading phase: 0 while the scene is built and the bar fills, then 1 while the full bar plays
     * the sprite run before play starts.
     */
    int progress;
    
    /**
     * Each image field is loaded in reloadAssets by the screens that draw it and set to null in
     * releaseAssets when such a screen is left. For example, backButton belongs to states 4, 5 and
     * 6.
     */
    Image logoImage;
    Image[] musicIcons;    
    Image coverImage;
    Image menuBackdrop;
    Image rankBackdrop;
    Image helpBackdrop;    
    Image helpTitle;
    Image aboutTitle;
    Image backButton;    
    Image failImage;
    Image winImage;
    
    /**
     * menuImages holds the highlighted label for each menu row and menuStateImages the plain
     * label, both by the same index. menuStripImages are the three row backgrounds.
     */
    Image[] menuImages;
    Image[] menuStateImages;
    Image[] menuStripImages;     

    /**
     * Static, so it can be reached without a canvas reference. It is loaded by the cover, help and
     * about screens.
     */
    static Image letterImage;    
    /**
     * Ten digit images for the ranking; bigLetters[d] is drawn for digit d in drawNumber.
     */
    Image[] bigLetters;
            
    /**
     * Ranking values, replaced from the store each time state 5 loads. drawRank draws one row per
     * array element.
     */
    long[] scores = new long[5]; 
    /**
     * The thread running run. Its object also serves as the monitor that run holds so that it can
     * wait between passes.
     */
    Thread gameThread;
    /**
     * Start time of the current pass, taken at the top of each loop iteration.
     */
    long frameTime;
    
    /**
     * False while a screen switch is under way; paint draws nothing then.
     */
    boolean ready;
    
    /**
     * Current screen: 0 logo, 1 music choice, 2 cover, 3 menu, 4 help, 5 ranking, 6 about, 8
     * loading, 10 play, 20 win picture, 30 fail picture. It changes only through setState, and
     * paint, run, keyPressed, reloadAssets and releaseAssets all switch on it.
     */
    int state;
    
    /**
     * Leaves every field at its default: no font, player or thread, and nothing loaded.
     */
    public GameCanvas() { }
    
    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        music = new MusicPlayer();

        // running has to be set before gameThread.start, since run tests it immediately.
        running = true;
        ready = true;
        
        // This font is used for all text and for TextPager layout.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        
        // The thread starts while state is still the default 0, so updateSplash may count a pass
        // before setState(0) and reloadAssets below load the logo.
        gameThread = new Thread(this);        
        gameThread.start();            

        setState(0);
        reloadAssets();
        // Width and height are read after switching to full screen, so they cover the whole
        // display. The state 0 load above uses neither, so assigning them afterwards is enough.
        setFullScreenMode(true);
        width = getWidth();
        height  = getHeight();

    }    
    
    protected final void showNotify() { }
    
    protected final void hideNotify() { }

    /**
     * Returns null instead of throwing when Image.createImage fails, for example for a path absent
     * from the JAR, and prints a fixed message to standard output. Callers therefore get null
     * entries for missing files.
     */
    public static Image loadImage(String s) {
        Image image = null;
        try {
            image = Image.createImage(s);
        }catch(Exception exception) {
            System.out.println("Load Image is error!");
        }

        return image;
    }
    
    /**
     * Loads what the current state draws, and every caller runs it right after setState. States
     * without a case here, 8 and 10, load nothing; for them the call only turns ready back on.
     */
    public final void reloadAssets() {
        
        // setState has already released the images of the screen left. paint runs on another
        // thread and returns at once while ready is false, so no frame draws half-loaded images.
        // ready is set back to true after the switch even when loading throws.
        ready = false;
        
        try {
            switch(state) {
                case 0:
                    logoImage = loadImage("/logo/logo.png");
                    break;
                    
                case 1:
                    musicIcons = new Image[3];                    
                    for(int i = 0; i < musicIcons.length; i++)
                        musicIcons[i] = loadImage("/logo/music_" + String.valueOf(i) + ".png");
                    break;
                    
                case 2:
                    textPanel = new TextPager();                                        
                    // height has already been read by the time state 2 loads, because the
                    // constructor itself loads only state 0.
                    textPanel.layout("Naqmite  klaviwu  5", font, 240, 320, 42, height - 30, 27, 33);
                    letterImage = loadImage("/letter.png");
                    coverImage = loadImage("/backdrop/cover.png");
                    
                    break;
                    
                case 3:
                    menuBackdrop = loadImage("/backdrop/menubackdrop.png");
                    // The label arrays have 11 slots and the strip array 3; drawMenu reads label
                    // indexes up to 9 and strip indexes up to 2.
                    menuImages = new Image[11];
                                        
                    for(int i = 0; i < menuImages.length; i++) 
                        menuImages[i] = loadImage("/menustate/" + "menu" + String.valueOf(i) + ".png");
                    
                    menuStateImages = new Image[11];                    
                    for(int i = 0; i < menuStateImages.length; i++)
                        menuStateImages[i] = loadImage("/menustate/" + "menu_" + String.valueOf(i) + ".png");
                    
                    menuStripImages = new Image[3];                    
                    for(int i = 0; i < menuStripImages.length; i++)
                        menuStripImages[i] = loadImage("/menustate/" + String.valueOf(i) + ".png");
                    
                    break;
                    
                case 4:
                    textPanel = new TextPager();                    
                    textPanel.layout("Pered vami manual k igre.Poqalujsta,posmotrite ego.$Kratko ob igre: $Igrok dolgen provesti vsex moskitov v urovne... Posle togo kak vy soberete ih vsexh,vy pobedite! No pomnite: vaw quk imeet malo qiznej (3)  $Upravlenie: $2/vverx $8/vniz $4/vlevo $6-vpravo $5-bomba $Pravij soft: Pauza $Predmet: $Burgery- mnogo bonusov. $Kristally i monety: effekt kak i ot burgerov. $Bomby: vse ruwat. $Otmy4ki: neobhodimy sundukam $Truby: po nim vaw personaq moget peredvigaca sam. $", font, 240, 320, 15, 36, 26, 35);
                    letterImage = loadImage("/letter.png");
                    helpTitle = loadImage("/menustate/menu1.png");
                    backButton = loadImage("/menustate/back.png");
                    helpBackdrop = loadImage("/backdrop/help.png");
                    
                    break;
                
                case 5:
                    // Scores are read from the store on every visit to the ranking, so the list
                    // shows the store's contents at that moment.
                    scores = records.loadScores();       
                    rankBackdrop = loadImage("/backdrop/rank.png");
                    backButton = loadImage("/menustate/back.png");
                    
                    // Digit images 0 to 9, matched to digit values by drawNumber.
                    bigLetters = new Image[10];                    
                    for (int i = 0; i < bigLetters.length; i++)
                        bigLetters[i] = loadImage("/letterBig/" + String.valueOf(i ) + ".png");
                    
                    break;
                    
                case 6:
                    textPanel = new TextPager();                                        
                    textPanel.layout("Studija Example Games, perevod na russkij ot example_user. Horowej igry ! 2009 god", font, 240, 320, 15, 36, 26, 35);
                    letterImage = loadImage("/letter.png");
                    aboutTitle = loadImage("/menustate/menu4.png");
                    backButton = loadImage("/menustate/back.png");
                    helpBackdrop = loadImage("/backdrop/help.png");
                    
                    break;
                    
                case 20:
                    winImage = loadImage("/backdrop/win.png");
    		    // With music on, the win and fail tracks loop until a key sends the screen to the
    		    // ranking, where keyPressed starts the menu track.
    		    if (musicOn) {
                        this.music.play("/Win.mid");
                        this.music.setLoop(true);
                    }
                    
                    break;
                    
                case 30:
                    failImage = loadImage("/backdrop/fail.png");
    		    if (musicOn) {
                        this.music.play("/Lose.mid");
                        this.music.setLoop(true);
                    }
                    
                    break;
            }
                        
        } catch (Exception exception) {
            // An exception from the store, the text layout or the player ends the current case
            // early; the message carries the state number to show which load failed.
            System.out.println("GameState===" + state); 
        }
        ready = true;
    }
    
    /**
     * Drops references to the current state's images so the collector can reclaim them before the
     * next screen's images are created. textPanel, scores and scene are left in place, and states
     * 8 and 10 clear nothing here.
     */
    private void releaseAssets() {
        switch(state) {
            case 0:
                logoImage = null;
                break;
                
            case 1:
                musicIcons = null;
                break;
                
            case 2:
                // Each screen that loads letterImage clears it again on exit: states 2, 4 and 6.
                letterImage = null;
                coverImage = null;
                
                break;
                
            case 3:
                menuBackdrop = null;
                menuImages = null;
                menuStateImages = null; 
                menuStripImages = null;
                
                break;
                
            case 4:
                letterImage = null;
                helpTitle = null;
                backButton = null;
                helpBackdrop = null;
                
                break;
            
            case 5:
                rankBackdrop = null;                       
                backButton = null;
                bigLetters = null;
                
                break;
                
            case 6:
                letterImage = null;
                aboutTitle = null;
                backButton = null;
                helpBackdrop = null;
                
                break;
                
            case 20:
                winImage = null;
                
                break;
                
            case 30:
                failImage = null;
                
                break;
        }
        
        // Requests a collection right away, so that the freed images can be reclaimed before the
        // next screen allocates its own.
        System.gc();
    }
    
    public final void setState(int newState) {
        // ready stays false until reloadAssets has loaded the new screen's images, and the screen
        // being left releases its own, since releaseAssets acts on the current value of state.
        ready = false;
        releaseAssets();
        state = newState;
    }
    
    public final void keyPressed(int keyCode) {
        // Math.abs folds negative key codes onto positive ones, so -n and n act the same. The
        // small values 1 to 7 are matched alongside the number keys' KEY_NUM codes.
        int option = Math.abs(keyCode);
        switch(state) {
            // Keys are ignored while the logo shows; the splash ends on its own timer in
            // updateSplash.
            case 0: break;
                
            case 1:
                    moveSelection(option);
                    break;
                    
            case 2:
                    // Any key on the cover screen opens the main menu.
                    setState(3);
                    reloadAssets();
                    
                    break;
               
            case 3:
                handleMenuKey(option);
                break;
                
            case 4:
                // Code 7 returns to the menu with menuPage and menuIndex unchanged, so the row
                // that opened help stays highlighted.
                if (option == 7) {
                    setState(3);
                    reloadAssets();
                    
                    break;
                }

                // Paging is clamped to 1 and pageCount, and showPage is called even at the ends.
                // With pageCount 3, moving right from page 3 stays at 3, and moving left from page
                // 1 stays at 1.
                if (option == KEY_NUM4 || option == 3) {                    
                    textPanel.currentPage = textPanel.currentPage > 1 ? textPanel.currentPage - 1 : 1;
                    textPanel.showPage(textPanel.currentPage); 
                    
                } else if (option == KEY_NUM6 || option == 4) {                    
                    textPanel.currentPage = textPanel.currentPage < textPanel.pageCount ? textPanel.currentPage + 1 : textPanel.pageCount;
                    textPanel.showPage(textPanel.currentPage);                     
                }                
                
                break;
                
                
            case 5:
                // On the ranking screen only code 7 has an effect, and it returns to the menu.
                if (option == 7) {
                    setState(3);
                    reloadAssets();
                            
                    break;
                }
                
                break;
                
                
            case 6:
                if (option == 7) {
                    setState(3);
                    reloadAssets();
                            
                    break;
                }
                
                // Same clamped paging as help, applied to the about text.
                if (option == KEY_NUM4 || option == 3) {                    
                    textPanel.currentPage = textPanel.currentPage > 1 ? textPanel.currentPage - 1 : 1;
                    textPanel.showPage(textPanel.currentPage);                     
                    
                } else if (option == KEY_NUM6 || option == 4) {                    
                    textPanel.currentPage = textPanel.currentPage < textPanel.pageCount ? textPanel.currentPage + 1 : textPanel.pageCount;
                    textPanel.showPage(textPanel.currentPage);
                    
                }
                
                break;
                
            case 10:
                // During play the folded key code is passed straight to the scene.
                scene.keyPressed(option);
                break;
                
            case 20:
                // From the win or fail picture any key opens the ranking. The menu is reset to the
                // top of the main list first, so leaving the ranking with code 7 lands on row 0 of
                // page 0.
                menuPage = 0;
                menuIndex = 0;

                setState(5);
                reloadAssets();
                
                if (musicOn) {
                    this.music.play("/Menu.mid");
                    this.music.setLoop(true);
                }
                    break;
                
            case 30:
                menuPage = 0;
                menuIndex = 0;
                    
                setState(5);
                reloadAssets();   
                
                if (musicOn) {
                    this.music.play("/Menu.mid");
                    this.music.setLoop(true);
                }
                
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        // Key releases matter only during play; in every other state they are dropped.
        int option = Math.abs(keyCode);
        switch (state) {            
            case 10:
                this.scene.keyReleased(option);            
        }
        
    }
    
    public final void paint(Graphics g) {
        
        // Skipping the frame here keeps paint away from image fields that setState has just set to
        // null.
        if (!ready) 
            return;
        
        // Clears a fixed 240 x 320 area to black before each screen draws; screens that fill or
        // cover the area paint over it.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        
        g.setFont(font);

        switch(state) {
            case 0:
                drawSplash(g);
                return;

            case 1:
                drawMusicSelect(g);
                return;

            case 2:
                drawCover(g);
                return;

            case 3:
                drawMenu(g);
                return;

            case 4:
                drawHelp(g);
                return;

            case 5:
                drawRank(g);
                return;
            
            case 6:
                drawAbout(g);
                return;

            // In state 8, scene is read only once progress reaches 1, and by then the first
            // loading pass has created it.
            case 8:
                drawGameIntro(g);
                return;

            case 10:
                this.scene.draw(g);
                return;

            case 20:
                drawWin(g);
                return;

            case 30:
                drawFail(g);
        }
        
    }
    
    public final void run() {

        // wait(50) may only be called while holding gameThread's monitor, which is why the whole
        // loop sits in this synchronized block. The pause gives roughly 20 passes a second, plus
        // the time each pass takes.
        synchronized(gameThread) {
            while(running) {
                // Exceptions from any update step, and an interrupt during the wait, are caught at
                // the bottom of each pass, so the loop keeps running.
                try {
                    frameTime = System.currentTimeMillis();                    
                    // States 2, 4, 5, 6, 20 and 30 have no update step here; for them a pass only
                    // requests a repaint.
                    switch(state) {
                        case 0:
                            updateSplash();
                            break;
                                
                        case 1:
                            updateCursor();
                            break;
                            
                        case 3:
                            // selectOffset bounces between 0 and 2. Starting from 0 with cursorUp
                            // false, it reads 0, 0, 1, 2, 2, 1, 0, 0, 1 and so on, because the
                            // pass that flips cursorUp leaves the offset unchanged. The break
                            // inside leaves only the switch, so repaint still runs on that pass.
                            if(cursorUp) {
                                if(selectOffset == 2) {
                                    cursorUp = false;
                                    
                                    break;
                                }
                                
                                selectOffset++;
                                
                            } else {
                                if(selectOffset == 0) {
                                    cursorUp = true;
                                
                                    break;
                                }
                            
                                selectOffset--;
                            }
                                    
                            break;
                            
                        case 8:
                            updateGameIntro();
                            break;
                            
                        case 10:
                            scene.update();
                    }                   
                    
                    // A repaint is requested on every pass, even when nothing changed.
                    repaint();                    
                    gameThread.wait(50);
                } catch(Exception e) {
                    
                }
            }
        }
    }

    /**
     * Draws a non-negative number of up to six digits, placing the leading digit at x and each
     * following digit frameWidth further right, using image[d] for digit d. Negatives and values
     * of one million or more draw nothing. For 305 with frameWidth 20 it draws image[3] at x,
     * image[0] at x + 20 and image[5] at x + 40, so image must have indexes 0 to 9.
     */
    public static void drawNumber(Graphics g, Image image[], int number, int x, int y, int frameWidth) {
        if (number < 0)
            return;
        
        if (number < 10) {
            g.drawImage(image[number], x, y, 0);
            
            return;
            
        } else if (number < 100 && number >= 10) {
                g.drawImage(image[number / 10], x, y, 0);
                g.drawImage(image[number % 10], x + frameWidth, y, 0);
                
                return;
                
            } else if (number < 1000 && number >= 100) {
                    g.drawImage(image[number / 100], x, y, 0);
                    g.drawImage(image[number % 100 / 10], x + frameWidth, y, 0);
                    g.drawImage(image[number % 100 % 10], x + frameWidth * 2, y, 0);                    
                    
                    return;
                    
                } else if (number < 10000 && number >= 1000) {
                        // The chained remainders pick one digit each. For 1234 they give 1234 /
                        // 1000 = 1, then 234 / 100 = 2, then 34 / 10 = 3, then 4.
                        g.drawImage(image[number / 1000], x, y, 0);
                        g.drawImage(image[number % 1000 / 100], x + frameWidth, y, 0);
                        g.drawImage(image[number % 1000 % 100 / 10], x + frameWidth * 2, y, 0);
                        g.drawImage(image[number % 1000 % 100 % 10], x + frameWidth * 3, y, 0);
                        
                        return;
                    
                    } else if (number < 100000 && number >= 10000) {
                            g.drawImage(image[number / 10000], x, y, 0);
                            g.drawImage(image[number % 10000 / 1000], x + frameWidth, y, 0);
                            g.drawImage(image[number % 10000 % 1000 / 100], x + frameWidth * 2, y, 0);
                            g.drawImage(image[number % 10000 % 1000 % 100 / 10], x + frameWidth * 3, y, 0);
                            g.drawImage(image[number % 10000 % 1000 % 100 % 10], x + frameWidth * 4, y, 0);

                            return;
                            
                        } else if (number < 1000000 && number >= 100000) {
                                g.drawImage(image[number / 100000], x, y, 0);
                                g.drawImage(image[number % 100000 / 10000], x + frameWidth, y, 0);
                                g.drawImage(image[number % 100000 % 10000 / 1000], x + frameWidth * 2, y, 0);
                                g.drawImage(image[number % 100000 % 10000 % 1000 / 100], x + frameWidth * 3, y, 0);
                                g.drawImage(image[number % 100000 % 10000 % 1000 % 100 / 10], x + frameWidth * 4, y, 0);
                                g.drawImage(image[number % 100000 % 10000 % 1000 % 100 % 10], x + frameWidth * 5, y, 0);
        
                            }
        
    }
    
    private void drawSplash(Graphics g) {        
        
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        
        // The logo shows while introPhase is 0 to 19. At 20 the frame is plain white, and the next
        // updateSplash moves on.
        if(introPhase < 20) {
            // The logo is centred on (120, 160), the middle of the 240 x 320 area.
            g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);                
        }
        
    }
    
    /**
     * Counts 20 passes, about one second at the 50 ms wait, and switches on the pass after that.
     * introPhase is reset to 0 before the switch because the music screen reuses it as a bounce
     * offset that must start at 0.
     */
    private void updateSplash() {
        if(introPhase < 20)
            introPhase++;
        
        else {
            
            introPhase = 0;            
            setState(1);
            reloadAssets();
        }
            
    }
    
    private void drawMusicSelect(Graphics g) {

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        
        // introPhase bounces from 0 to 4 in updateCursor, so this icon moves between y 102 and y
        // 106.
        g.drawImage(musicIcons[0], 11, 102 + introPhase, 0);
                
        g.drawImage(musicIcons[1], 133, 139, 0);
        
        // The cursor sits at x 139 for option 0 and at x 175 for option 1, 36 pixels apart.
        g.drawImage(musicIcons[2], 139 + selection * 36, 162, 0);        
    }
    
    /**
     * Bounces introPhase over 0 to 4, with blinkToggle as the direction, in the same way as the
     * menu bob. A pass that finds introPhase at an end only flips the direction, so 0 and 4 each
     * last two passes.
     */
    private void updateCursor() {
        if(blinkToggle) {
            if(introPhase == 4) {
                blinkToggle = false;
            
                return;
            }

            introPhase++;
            
        } else {
            if(introPhase == 0) {
                blinkToggle = true;
            
                return;
            }
                
            introPhase--;
        }
        
    }

    private void moveSelection(int option) {
        // With only options 0 and 1, both the up/left group and the down/right group move to the
        // other option: up from 0 wraps to 1, and down from 1 wraps to 0.
        if (option == KEY_NUM2 || option == 1|| option == KEY_NUM4 || option == 3) {
            if (selection > 0) {
                selection--;
                
            } else selection = 1;
            
        } else
            if (option == KEY_NUM8 || option == 2 || option == KEY_NUM6 || option == 4) {
                if (selection < 1) {                
                    selection++;
                    
                } else selection = 0;
                
            } else
                if (option == KEY_NUM5 || option == 5 || option == 6) {
                    if (selection == 0) {
                        if (!this.musicOn) {
                            this.musicOn = true;
                            this.music.play("/Menu.mid");
                            this.music.setLoop(true);
                        }
                        setState(2);
                        reloadAssets();
                        
                        // The music screen's counters are cleared after leaving it, so whichever
                        // screen reads them next starts from zero.
                        selection = 0;
                        blinkToggle = false;
                        introPhase = 0;
                        
                    } else if (selection == 1) {
                        if (this.musicOn) {
                            this.musicOn = false;
                            this.music.stop();
                        }
                        setState(2);
                        reloadAssets();
                        
                        selection = 0;
                        blinkToggle = false;
                        introPhase = 0;
                    }
                }
    }
    
    private void drawCover(Graphics g) {
        g.drawImage(coverImage, 0, 0, 0);

        // blinkCounter advances once per paint, not once per run pass, so the blink speed follows
        // how often the platform paints. After the step, its values run 1 to 7 and then 0. The
        // text shows when the value mod 4 is 0 or 1, that is at 0, 1, 4 and 5, giving two frames
        // on and two frames off.
        if (blinkCounter < 7) blinkCounter++; else blinkCounter = 0;
        
        if (blinkCounter % 4 == 0 || blinkCounter % 4 ==1) {
            g.setColor(255, 255, 255);
            // The white bar is drawn first, so textPanel.paint draws over it; both appear and
            // vanish together.
            g.fillRect(41, height - 31, 158, 11);
            textPanel.paint(g);
            
        }
    }
    
    /**
     * Page 0 draws six strips at y 50 plus 45 per row, each with its label 11 pixels lower, and
     * uses strip images 0, 1, 2, 1, 0, 0 from top to bottom. The highlighted row, menuIndex, takes
     * its label from menuImages and moves down by selectOffset together with its strip; every
     * other row uses menuStateImages.
     */
    private void drawMenu(Graphics g) {
        g.drawImage(menuBackdrop, 0, 0, 0);
        switch (menuPage) {            
            // Page 1 draws two rows at the positions of main rows 1 and 2, with labels 8 and 9 and
            // the same highlight rule.
            case 1:
                switch(menuIndex) {
                    case 0:
                        g.drawImage(menuStripImages[2], 120, 95 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 140, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuImages[8], 120, 106 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[9], 120, 151, Graphics.HCENTER | Graphics.TOP);
                        
                        break;
                    
                    case 1:
                        g.drawImage(menuStripImages[2], 120, 95, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 140 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[8], 120, 106, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuImages[9], 120, 151 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        
                        break;
                }
                
                break;
                
                
            case 0:
                switch(menuIndex) {
                    case 0:
                        g.drawImage(menuStripImages[0], 120, 50 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 95, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[2], 120, 140, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 185, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 230, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 275, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuImages[0], 120, 61 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[1], 120, 106, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[2], 105, 151, Graphics.HCENTER | Graphics.TOP);
                        
                        // The second label in row 2 is image 6 when musicOn is true and image 7
                        // when it is false. Only when row 2 is highlighted do both of its labels
                        // come from menuImages and bob.
                        if (this.musicOn) {
                            g.drawImage(menuStateImages[6], 143, 151, Graphics.HCENTER | Graphics.TOP);
                    
                        } else
                            g.drawImage(menuStateImages[7], 143, 151, Graphics.HCENTER | Graphics.TOP);
                         
                        g.drawImage(menuStateImages[3], 120, 196, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[4], 120, 241, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[5], 120, 286, Graphics.HCENTER | Graphics.TOP);
                        
                        break;
                        
                    case 1:
                        g.drawImage(menuStripImages[0], 120, 50, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 95 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[2], 120, 140, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 185, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 230, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 275, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[0], 120, 61, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuImages[1], 120, 106 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[2], 105, 151, Graphics.HCENTER | Graphics.TOP);
                        
                        if (this.musicOn) {
                            g.drawImage(menuStateImages[6], 143, 151, Graphics.HCENTER | Graphics.TOP);
                    
                        } else
                            g.drawImage(menuStateImages[7], 143, 151, Graphics.HCENTER | Graphics.TOP);
                         
                        g.drawImage(menuStateImages[3], 120, 196, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[4], 120, 241, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[5], 120, 286, Graphics.HCENTER | Graphics.TOP);
                        
                        break;
                        
                    case 2:
                        g.drawImage(menuStripImages[0], 120, 50, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 95, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[2], 120, 140 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 185, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 230, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 275, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[0], 120, 61, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[1], 120, 106, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuImages[2], 105, 151 + selectOffset, Graphics.HCENTER | Graphics.TOP);

                        if (this.musicOn) {
                            g.drawImage(menuImages[6], 143, 151 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                    
                        } else
                            g.drawImage(menuImages[7], 143, 151 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                         
                        g.drawImage(menuStateImages[3], 120, 196, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[4], 120, 241, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[5], 120, 286, Graphics.HCENTER | Graphics.TOP);
                        
                        break;
                        
                    case 3:
                        g.drawImage(menuStripImages[0], 120, 50, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 95, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[2], 120, 140, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 185 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 230, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 275, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[0], 120, 61, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[1], 120, 106, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[2], 105, 151, Graphics.HCENTER | Graphics.TOP);
                        
                        if (this.musicOn) {
                            g.drawImage(menuStateImages[6], 143, 151, Graphics.HCENTER | Graphics.TOP);
                    
                        } else
                            g.drawImage(menuStateImages[7], 143, 151, Graphics.HCENTER | Graphics.TOP);
                            
                        g.drawImage(menuImages[3], 120, 196 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[4], 120, 241, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[5], 120, 286, Graphics.HCENTER | Graphics.TOP);
                        
                        break;
                        
                    case 4:
                        g.drawImage(menuStripImages[0], 120, 50, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 95, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[2], 120, 140, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 185, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 230 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 275, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[0], 120, 61, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[1], 120, 106, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[2], 105, 151, Graphics.HCENTER | Graphics.TOP);
                        
                        if (this.musicOn) {
                            g.drawImage(menuStateImages[6], 143, 151, Graphics.HCENTER | Graphics.TOP);
                    
                        } else
                            g.drawImage(menuStateImages[7], 143, 151, Graphics.HCENTER | Graphics.TOP);
                            
                        g.drawImage(menuStateImages[3], 120, 196, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuImages[4], 120, 241 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[5], 120, 286, Graphics.HCENTER | Graphics.TOP);
                        
                        break;
                        
                    case 5:
                    	g.drawImage(menuStripImages[0], 120, 50, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 95, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[2], 120, 140, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[1], 120, 185, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 230, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStripImages[0], 120, 275 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[0], 120, 61, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[1], 120, 106, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[2], 105, 151, Graphics.HCENTER | Graphics.TOP);
                        
                        if (this.musicOn) {
                            g.drawImage(menuStateImages[6], 143, 151, Graphics.HCENTER | Graphics.TOP);
                    
                        } else
                            g.drawImage(menuStateImages[7], 143, 151, Graphics.HCENTER | Graphics.TOP);
                         
                        g.drawImage(menuStateImages[3], 120, 196, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuStateImages[4], 120, 241, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(menuImages[5], 120, 286 + selectOffset, Graphics.HCENTER | Graphics.TOP);
                        
                        break;
                }
            
                break;
            
            
           
        }
        
    }
    
    public final void drawHelp(Graphics g) {
        g.drawImage(helpBackdrop, 0, 0, 0);
        g.drawImage(helpTitle, 120, 5, Graphics.HCENTER | Graphics.TOP);
        // The back button is anchored to the bottom-right corner by subtracting its own size from
        // the screen size.
        g.drawImage(backButton, width - backButton.getWidth(), height - backButton.getHeight(), 0);
        textPanel.paint(g);
        
    }
    
    private void drawRank(Graphics g) {
        g.drawImage(rankBackdrop, 0, 0, 0);
        for (int i = 0; i < scores.length; i++) {
        	// Each score is centred in the 200-pixel span from x 40 to x 240, at 20 pixels per
        	// digit. For 305, which has 3 digits, x = 40 + (200 - 60) / 2 = 110, so it spans 110
        	// to 170 around 140. Rows start at y 86 and are 42 apart, so five scores occupy y 86
        	// to 254. Each long score is cast to int first.
        	drawNumber(g, bigLetters, (int) scores[i], 40 + (200 - 20 * digitCount((int) scores[i])) / 2, 86 + i * 42, 20);            
        }
        g.drawImage(backButton, width - backButton.getWidth(), height - backButton.getHeight(), 0);
        
    }
    
    /**
     * Returns 1 for any value below 10, negatives included, and 9 for anything from 100,000,000
     * up; 305 gives 3. drawRank passes it the same value it gives drawNumber, so centring matches
     * the drawn digits for 0 to 999,999.
     */
    private static int digitCount(int value) {
        int count = 0;
        
        if (value < 10) {
            count = 1;
            
        } else if (value < 100) {
            count = 2;
            
           } else if (value < 1000) {
                count = 3;
            
                } else if (value < 10000) {
                    count = 4;
                
                    } else if (value < 100000) {
                    	count = 5;
                    
                        } else if (value < 1000000) {
                        	count = 6;
                        
                            } else if (value < 10000000) {
                            	count = 7;
                            
                                } else if (value < 100000000) {
                                	count = 8;
                                
                                } else count = 9;
        
        return count;
    }
    
    private void drawAbout(Graphics g) {
        // Reuses the help backdrop and back-button placement, with the about title at the top.
        g.drawImage(helpBackdrop, 0, 0, 0);
        g.drawImage(aboutTitle, 120, 5, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(backButton, width - backButton.getWidth(), height - backButton.getHeight(), 0);
        textPanel.paint(g);
        
    }
    
    private void drawWin(Graphics g) {
        // The picture is drawn at the top-left corner over paint's black clear.
        g.drawImage(winImage, 0, 0, 0);
        
    }
    
    private void drawFail(Graphics g) {
        g.drawImage(failImage, 0, 0, 0);
        
    }
    
    private void drawGameIntro(Graphics g) {
        
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        
        // Phase 0 fills a cyan bar loadCounter pixels wide, from 0 to 240, inside a white outline
        // that starts 11 pixels above the bottom edge. The caption is centred at x 120, 50 pixels
        // above the bottom.
        switch(progress) {
            case 0:
                g.setColor(0, 255, 255);
                g.fillRect(0, height - 10, loadCounter, 4);
                g.setColor(255, 255, 255);
                g.drawRect(0, height - 11, width - 1, 5);
                g.setColor(0, 255, 0);
                g.drawString("ЗАГРУЗКА", 120, height - 50, Graphics.HCENTER | Graphics.TOP);                
                
                return;
                
            case 1:
                g.setColor(0, 255, 255);
                g.fillRect(0, height - 10, 239, 4);
                g.setColor(255, 255, 255);
                g.drawRect(0, height - 11, width - 1, 5);
            
                // Phase 1 shows the full bar and draws the scene's pointer 16 pixels ahead of
                // loadCounter and two marker copies 16 and 32 behind it, 20 pixels above the bar.
                // loadCounter climbs by 4 per pass, so the group crosses the screen from left to
                // right, and nextFrame is called once per paint.
                scene.pointer.draw(g, loadCounter + 16, height - 10 - 20);
                scene.pointer.nextFrame();

                scene.marker.draw(g, loadCounter - 16, height - 10 - 20);
                scene.marker.draw(g, loadCounter - 32, height - 10 - 20);
                scene.marker.nextFrame();
                
                break;
        }
        
    }
    
    /**
     * Phase 0 spreads scene construction over the bar's fill. The first pass creates the scene and
     * chooses its start values; then, as loadCounter climbs by 4, the thresholds 40, 80, 120, 160,
     * 200 and 232 each run one loading step, in that order. Every threshold is a multiple of 4
     * starting from 0, so each is hit exactly once; a step that does not divide them would skip
     * loading steps. Each phase takes 60 climbing passes plus one switching pass, about three
     * seconds.
     */
    private void updateGameIntro() {
        
        switch(progress) {
            case 0:
            	
                if (loadCounter < 240) {
                    if (loadCounter == 0) {                                            
                        // The menu track stops as loading begins, if music is on.
                        if (this.musicOn) this.music.stop();
                        scene = new GameScene(this);

                        // A save is resumed only when one exists and row 1 of the start list was
                        // chosen (menuIndex 1). Otherwise play starts at level 1 with score 0 and
                        // 8 lives.
                        if (records.hasSave() && menuIndex == 1) {
                            scene.startLevel = records.savedLevel();
                            scene.startScore = (int) records.savedScore();
                            scene.startLives = records.savedLives();
                            
                        } else {
                            scene.startLevel = 1;
                            scene.startScore = 0;
                            scene.startLives = 8;
                        }
                    }

                    loadCounter += 4;

                    if(loadCounter == 40)
                        scene.loadGatesAndKeys();
                    
                    else if(loadCounter == 80) {
                            scene.loadEnemies();
                            scene.loadBombsAndTiles();
                        }
                            
                            else if(loadCounter == 120)
                                    scene.loadLevel(scene.startLevel);
                                
                                else if(loadCounter == 160)
                                        scene.startRound();
                                    
                                    else if(loadCounter == 200)
                                            scene.initWorld();
                                        
                                        else if(loadCounter == 232)
                                                scene.loadTransition();
                    
                } else {
                    // loadCounter restarts at 0 so that phase 1 sweeps the same 0 to 240 range for
                    // the sprite run.
                    loadCounter = 0;
                    progress = 1;

                    scene.pointer.setAnimation(4, 0);
                    
                }
                
                break;
                
            case 1:
                if(loadCounter < 240) {
                    loadCounter += 4;

                } else {
                    // The scene starts at the level chosen in phase 0, before state 10 hands it
                    // the update, draw and key calls.
                    scene.beginPlay(scene.startLevel);

                    setState(10);
                    reloadAssets();
                    
                    if (musicOn) {
                        // The track name comes from levelHeader(2); a return of 3 gives
                        // "/Game3.mid".
                        this.music.play("/Game" + String.valueOf(scene.levelHeader(2)) + ".mid");
                        this.music.setLoop(true);
                    }
                }

                break;
        }
        
    }

    /**
     * Up and down move menuIndex with wrap-around inside the page: 0 to 5 on page 0 and 0 to 1 on
     * page 1. Confirm acts on the highlighted row, and code 7 on page 1 returns to the first row
     * of page 0.
     */
    private void handleMenuKey(int option) {        
        if (option == KEY_NUM2 || option == 1) {
            switch(menuPage) {
                case 0:
                    if (menuIndex > 0) {
                        --menuIndex;
                        
                    } else
                        menuIndex = 5;
                        
                    break;
                    
                case 1:
                    if (menuIndex > 0) {
                        --menuIndex;
                        
                    } else
                        menuIndex = 1;
                    
                    break;
            }
            
        } else
            if (option == KEY_NUM8 || option == 2) {
                switch(menuPage) {
                    case 0:
                        if (menuIndex < 5) {
                            ++menuIndex;
                        
                        } else menuIndex = 0;

                        break;
                        
                    case 1:
                        if (menuIndex < 1) {
                            ++menuIndex;
        
                        } else menuIndex = 0;
        
                        break;

                }
                
            } else
                if (option == KEY_NUM5 || option == 5 || option == 6) {
                    switch(menuPage) {
                        case 0:
                            switch(menuIndex) {
                                case 0:
                                    // menuIndex stays 0, which is also a valid first row on page
                                    // 1, since row 0 is the one confirmed.
                                    menuPage = 1;
                                    break;
                                    
                                case 1:
                                    setState(4);
                                    reloadAssets();
                                    
                                    break;
                                
                                case 2:
                                    // Row 2 toggles music in place, without leaving the menu.
                                    this.musicOn = !musicOn;

                                    if (this.musicOn) {
                                        this.music.play("/Menu.mid");
                                        this.music.setLoop(true);

                                    } else this.music.stop();
                                    
                                    break;
                                    
                                case 3:
                                    setState(5);
                                    reloadAssets();
                                    
                                    break;
                                
                                case 4:
                                    setState(6);
                                    reloadAssets();
                                	
                                	break;
                                    
                                case 5:
                                    // Returns right after asking the MIDlet to quit, skipping the
                                    // breaks below.
                                    midlet.quit();
                                    return;
                            }
                                
                            break;
                        
                        case 1:
                            switch(menuIndex) {
                                case 0:
                                	System.out.println("????????");
                                    // progress and loadCounter are zeroed before entering state 8,
                                    // so updateGameIntro begins with scene creation. Whether a
                                    // save is resumed is decided there from menuIndex and
                                    // records.hasSave.
                                    progress = 0;
                                    loadCounter = 0;
                                    setState(8);
                                    reloadAssets();
                                    
                                    break;
                                
                                case 1:
                                	// Both branches enter loading in the same way; with no save,
                                	// updateGameIntro falls back to level 1, score 0 and 8 lives.
                                	if (records.hasSave()) {
                                		System.out.println("??????");
                                        progress = 0;
                                        loadCounter = 0;                                                        
                                        setState(8);
                                        reloadAssets();
                                        
                                	} else {
                                		System.out.println("???????");
                                        progress = 0;
                                        loadCounter = 0;
                                        setState(8);
                                        reloadAssets();
	                                }
	                                
	                                break;
		                }
			            
                    	break;
                        
                    }
                    
        } else if(option == 7  && menuPage==1) {
                    menuPage = 0;
                    menuIndex = 0;
                    
               }
        
    }

    // maps a character to its glyph index in the letter image
    public static int charIndex(char c) {
        // A character with no case, a space for example, keeps index 0, the same glyph as code 48.
        int index = 0;
        switch (c) {
            // Codes 48 to 57, the digits, give 0 to 9; codes 65 to 90 give 10 to 35 and codes 97
            // to 122 give 36 to 61, each run in code order. For example, 67 gives 12 and 99 gives
            // 38.
            case 48: index = 0; break;            
            case 49: index = 1; break;            
            case 50: index = 2; break;            
            case 51: index = 3; break;            
            case 52: index = 4; break;
            case 53: index = 5; break;            
            case 54: index = 6; break;            
            case 55: index = 7; break;            
            case 56: index = 8; break;            
            case 57: index = 9; break;
                
            case 65: index = 10; break; case 97: index = 36; break;            
            case 66: index = 11; break; case 98: index = 37; break;            
            case 67: index = 12; break; case 99: index = 38; break;            
            case 68: index = 13; break; case 100: index = 39; break;            
            case 69: index = 14; break; case 101: index = 40; break;            
            case 70: index = 15; break; case 102: index = 41; break;
            case 71: index = 16; break; case 103: index = 42; break;
            case 72: index = 17; break; case 104: index = 43; break;
            case 73: index = 18; break; case 105: index = 44; break;
            case 74: index = 19; break; case 106: index = 45; break;            
            case 75: index = 20; break; case 107: index = 46; break;
            case 76: index = 21; break; case 108: index = 47; break;
            case 77: index = 22; break; case 109: index = 48; break;            
            case 78: index = 23; break; case 110: index = 49; break;            
            case 79: index = 24; break; case 111: index = 50; break;            
            case 80: index = 25; break; case 112: index = 51; break;            
            case 81: index = 26; break; case 113: index = 52; break;
            case 82: index = 27; break; case 114: index = 53; break;
            case 83: index = 28; break; case 115: index = 54; break;            
            case 84: index = 29; break; case 116: index = 55; break;            
            case 85: index = 30; break; case 117: index = 56; break;            
            case 86: index = 31; break; case 118: index = 57; break;            
            case 87: index = 32; break; case 119: index = 58; break;            
            case 88: index = 33; break; case 120: index = 59; break;            
            case 89: index = 34; break; case 121: index = 60; break;            
            case 90: index = 35; break; case 122: index = 61; break;
                
            // The remaining cases use each index from 62 to 78 once, in an order that does not
            // follow the character codes.
            case 44: index = 62; break;    case 46: index = 63; break;        
            case 58: index = 66; break;    case 63: index = 65; break;
            case 33: index = 64; break;    case 64: index = 69; break;
            
            case 40: index = 67; break;    case 41: index = 68; break;
            case 91: index = 70; break;    case 93: index = 71; break;
            case 42: index = 74; break;    case 45: index = 78; break;
            case 47: index = 77; break;    case 126: index = 72; break;
            case 61: index = 75; break;    case 62: index = 76; break;
            case '\u2018': index = 73; break;
        }
        
        return index;
    }
}
