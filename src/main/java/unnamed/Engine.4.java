package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class Engine extends GameCanvas implements Runnable, GameCallback
{
	public static boolean needsRedraw;

	public static boolean goBack;
	private long startTime;
	private char keypadLetters[][];
	
	private int bufferIndexes[];

	private static int frameCounter2;
	
	public boolean active;
	private boolean busy;
	
	private int defaultCommand;
	private int energy;
	
	int count;

	public static Vector messageQueue;

	private MenuScreen currentScreen2;
	
	public static Engine instance;
	private boolean devMode;
	
	public static boolean soundOn;
	public static boolean vibrateOn;

	public static boolean hardMode;

	public String[] labels;

	private int mode;

	public MenuScreen activeScreen;

	private Object cacheLock;

	private Object cmdSelect;
	private Object cancelCommand;
		
	private Object audioHandle;
	private Object arrowImage;

	private int levelIndex;

	private Object backCommand;
	
	private int energyValue;
	
	public byte	soundData[][];

	public char nameChars[];

	public char descChars[];

	private char labelText[];
	
	public static Object currentScreen3;

	private Object cmdPrev;

	private Object cmdAlt;

	private int coinCount;
	
	public char textTable[][];

	private Object cachedState;
	private Object cmdExtra;

	public int animIndex;

	private boolean boolConfig;

	private int retryCount;

	private MenuScreen bannerSprite;

	private MenuScreen font;

	public boolean hasImage;

	private char[][] strings;

	private MenuScreen nextScreen;

	public int width;

	char[][] creditLines;
	
	/**
	 * Builds the menu screen for the given state id and returns it. States that build nothing
	 * return the current activeScreen unchanged: 0 and 19 when not premium, 8, the operator states
	 * 31 to 62 outside an operator community, and unknown ids. Every screen is made by initScreen,
	 * then queueMessage entries, then finishScreen; entries queued before initScreen or after
	 * finishScreen would land on the wrong screen.
	 */
	protected final MenuScreen buildState(int stateId) {
		MenuScreen currentScreen = activeScreen;
		switch(stateId)
		{
			case 0:
			{
				if(isPremium())
				{
					initScreen(stateId, -2, lookupText(182,textTable,1),
							   -2, -3, (cacheLock), arrowImage);
					
					for(int i=0; i<frameCounter2; i++)
						queueMessage(stateId, i,getToken(i),null,-1);
					
					currentScreen=finishScreen();
				}
				break;
			}

			case 1:
			{
				initScreen(stateId, -3,null, 
						   -2, -1, cmdSelect, cancelCommand);
				// The count is passed as a one-element argument array for the text to fill in;
				// which text is used depends on active.
				char[][] deltas=new char[1][];
				deltas[0]=Integer.toString(count).toCharArray();
				if(active)
					queueMessage(stateId, 0,lookupText(173,textTable,1) ,deltas,-1);
				else
					queueMessage(stateId, 0,lookupText(172,textTable,1) ,deltas,-1);
				
				currentScreen=finishScreen();
				currentScreen.setDelay(1000);
				break;
			}

			case 3:
				initScreen(stateId, -6,null,-3, -3, audioHandle, arrowImage);
				
				// Without an image an empty text still gets queued, so the screen always has entry
				// 0.
				if(!hasImage)
					queueMessage(stateId, 0,"".toCharArray(),null,-1);
				else
					queueMessage(stateId, 0,lookupText(167,textTable,1),null,-1);

				currentScreen=finishScreen();
				currentScreen.setDelay(600);
				currentScreen.setTimeout(10000);
				break;
				
			case 4:
				initScreen(stateId, -7,null,
						   -3, -3, null, arrowImage);
				if(hasImage)				
					queueMessage(stateId, 0,lookupText(167,textTable,1),null,3);
				else
					queueMessage(stateId, 0,"".toCharArray(),null,3);

				currentScreen=finishScreen();
				currentScreen.setTimeout(2000);
				break;

			case 5:	//Main menu
			{
				initScreen(stateId, -2,lookupText(184,textTable,1),
						   -2,18, cacheLock, backCommand);
				
				queueMessage(stateId, 1,lookupText(186,textTable,1),null,6);
				
				// The operator entry is hidden once busy is set; states 36 and 37 set it.
				if(isOperatorCommunity() && !busy)
				{
					if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
						queueMessage(stateId, 44,lookupText(209,textTable,1),null,44);
					else
						if(getOperatorCommunity().equals("CNG"))
							queueMessage(stateId, 44,lookupText(208,textTable,1),null,44);
						else
							queueMessage(stateId, 44,lookupText(241,textTable,1),null,44);
				}
				
    			if(isIpcMode())
    				isOperatorCommunity();

				queueMessage(stateId, 5,lookupText(171,textTable,1),null,7);

				boolean testing;
    			// getAppProperty returns null when the property is absent, so this entry appears
    			// only when the application descriptor defines it.
    			testing=((MIDlet)GameMidlet.instance).getAppProperty("UNITYGAMECATALOGURL")!=null;
    			if(testing)
    				queueMessage(stateId, 6,lookupText(175,textTable,1),null,9);
				
				queueMessage(stateId, 8,lookupText(51,strings,0),null,10);

				queueMessage(stateId, 10,lookupText(42,strings,0),null,18);
				currentScreen=finishScreen();
				break;
			}

			case 6:
				initScreen(stateId, -2,lookupText(185,textTable,1),
						   -2,5, (cacheLock), arrowImage);
			
				// In devMode entry 2 uses text 166 and appears only while gameOverFlag is false;
				// outside devMode it uses text 168 and entry 3 is added with text 166.
				if(instance.devMode)
				{
					if(instance.devMode && !BowlingGame.gameOverFlag)
						queueMessage(stateId, 2,lookupText(166,textTable,1),null,-1);
				}
				else
					queueMessage(stateId, 2,lookupText(168,textTable,1),null,-1);
				
				if(!instance.devMode)
					queueMessage(stateId, 3,lookupText(166,textTable,1),null,27);
				
				queueMessage(7, 4,lookupText(312,textTable,1),null,-1);
				
				queueMessage(stateId, 11,lookupText(187,textTable,1),null,25);
				queueMessage(stateId, 12,lookupText(272,textTable,1),null,-1);
				
				queueMessage(stateId, 7,lookupText(41,strings,0),null,5);
				currentScreen=finishScreen();
				break;

			case 7:
			{
				isIpcMode();
				initScreen(stateId, -2,lookupText(170,textTable,1),
						   -2,5, (cacheLock), arrowImage);
				
				if(isIpcMode())
					queueMessage(stateId, 0,lookupText(183,textTable,1),null,-1);				

				// Labels 52/53 and 54/55 show the current state of active and vibrateOn.
				char label[];
				if(active)
					label=lookupText(52,strings,0);
				else
					label=lookupText(53,strings,0);
				queueMessage(stateId, 1,label,null,-1);

				if(vibrateOn)
					label=lookupText(54,strings,0);
				else
					label=lookupText(55,strings,0);
				queueMessage(stateId, 2,label,null,-1);
				
				queueMessage(stateId, 5,lookupText(189,textTable,1),null,20);
				queueMessage(stateId, 3,lookupText(41,strings,0),null,5);
				currentScreen=finishScreen();
				break;
			}

			case 8:
				break;

			case 9:
	    		initScreen(stateId, -3,null,
	    				   -1,5, cmdSelect, cancelCommand);
	    		queueMessage(stateId, 0,lookupText(174,textTable,1),null,-1);
				currentScreen=finishScreen();
				break;

			// States 10 to 17 bypass the initScreen/finishScreen sequence and come straight from
			// createScreen.
			case 10:
				return createScreen(stateId, 5);
			
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				return createScreen(stateId, 10);
			
			case 18:
			{
				initScreen(stateId, -3, null,
						   -1, 5, cmdSelect, cancelCommand);
				queueMessage(stateId, 0, lookupText(197,textTable,1),null,-1);
				currentScreen=finishScreen();
				break;
			}
				
			case 19:
	    		if(isPremium())
	    		{
		    		initScreen(stateId, -2,lookupText(182,textTable,1),
	    					   -2,7, (cacheLock), arrowImage);

		    		// Token entries take ids 0 to frameCounter2-1; the closing entry uses
		    		// frameCounter2+1, so id frameCounter2 is never used.
		    		for(int i=0; i<frameCounter2; i++)
						queueMessage(stateId, i,getToken(i),null,-1);
		    		
		    		queueMessage(stateId, frameCounter2+1,lookupText(41,strings,0),null,7);
					currentScreen=finishScreen();
	    		}
	    		break;

			case 20:
			{
				initScreen(stateId, -3,null,-1,-1, cmdSelect, cancelCommand);
				queueMessage(stateId, 0,lookupText(188,textTable,1),null,-1);
				
				currentScreen=finishScreen();
				break;
			}

			case 21:
				initScreen(stateId, -3, null,
						-1, -1, audioHandle, null);
				queueMessage(stateId, 0,lookupText(337,textTable,1) ,null,-1);			
				currentScreen=finishScreen();
				break;

			case 22:
			case 23:
			{
				// The '_' is added to a copy only, so descChars stays unchanged. With 3 characters
				// and too little input, the shown text has 4 characters.
				char errorMessage[] = descChars;

				if(!hasEnoughInput())
				{
					char newFormat[] = new char[errorMessage.length+1];
					System.arraycopy(errorMessage, 0, newFormat, 0, errorMessage.length);
					newFormat[newFormat.length-1] = '_';
					errorMessage = newFormat;
				}

				// The softkeys depend on whether descChars is empty. State 23 with empty input
				// gets no second command, while state 22 gets arrowImage.
				initScreen(stateId, -4,null,
						(descChars.length!=0)	?-1:-3, -1,
						(descChars.length!=0)?cacheLock:null, (descChars.length==0)?((stateId!=23)?(arrowImage):null):cmdAlt);
				queueMessage(stateId, 0,lookupText(176,textTable,1),null,-1);
				queueMessage(stateId, 1, errorMessage,null,-1);
				currentScreen=finishScreen();
				break;
			}

			case 24:
			{
				initScreen(stateId, -3,null,
						   -2, -3, audioHandle, arrowImage);
				queueMessage(stateId, 0,lookupText(196,textTable,1),null,-1);
				currentScreen=finishScreen();
				break;
			}

			case 25:
			{
				Engine engine = this;
				initScreen(stateId, -8,lookupText(190,textTable,1),
						   -2,6, null, arrowImage);
				
				int f;
				// Percentage of slot 4 over slot 3. With slot 4 = 3 and slot 3 = 12 this gives 25.
				// Math.max keeps the divisor at least 1, so a zero slot 3 gives slot 4 times 100
				// instead of a division error.
				f = engine.getSlot(4)*100/Math.max(1, engine.getSlot(3));
				queueMessage(stateId, 0,buildStatusText(191,engine.getSlot(0)),null,-1);
				int n;
				n=engine.getSlot(2);
				// Moves slot 2 to the 12-bit fixed-point scale used by fixedDivide. For example, 3
				// becomes 12288, and slot 1 is shifted the same way before fixedAtan.
				n <<= 12;
				int ratio;
				ratio=fixedDivide(n, fixedAtan((engine.getSlot(1))<<12));
				// Drops the 12 fraction bits again, truncating the quotient to a whole number.
				ratio>>=12;    
				queueMessage(stateId, 1,buildStatusText(192,ratio),null,-1);
				queueMessage(stateId, 2,buildStatusText(193,f),null,-1);
				queueMessage(stateId, 3,buildStatusText(194,engine.getSlot(6)),null,-1);
				currentScreen=finishScreen();
				break;
			}

			case 26:
			{
				initScreen(stateId, -3,lookupText(179,textTable,1),
						   -2,27, cmdSelect, cancelCommand);
				
				// The entry id is the selected index of the screen that was active before this
				// one, so activeScreen must be non-null here.
				queueMessage(stateId, currentScreen.getSelectedIndex(),lookupText(180,textTable,1),null,-1);
				currentScreen=finishScreen();
				break;
			}

			case 27:
			{
				initScreen(stateId, -2,lookupText(327,textTable,1),
						   -2,6, (cacheLock), arrowImage);
				int rstr=-1;
				char[][] rstr2=null;
				char[] s;
				
				// The highlighted entry appears only when boolConfig is set and devMode is off.
				// State 37 clears boolConfig, which removes it.
				if(((Engine)this).boolConfig && !Engine.instance.devMode)
				{
					switch(Engine.instance.mode)
					{
						case 0:
				    		s=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(324,textTable,1)})[0];
				    		rstr=28;
							rstr2 = wrapText(font, lookupText(330,textTable,1), getWidth(), new char[][]{s});
							break;

						case 1:
				    		rstr=29;
				    		s=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(325,textTable,1)})[0];
							rstr2 = wrapText(font, lookupText(330,textTable,1), getWidth(), new char[][]{s});
							break;
				
						case 2:
				    		s=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(326,textTable,1)})[0];
							rstr2 = wrapText(font, lookupText(330,textTable,1), getWidth(), new char[][]{s});
				    		rstr=30;
							break;
					}
					// rstr2 is set only for mode 0, 1 or 2, so mode must hold one of those here.
					// States 28 to 30 write exactly those values.
					queueMessage(stateId, 0,rstr2[0],null,rstr);
				}

				char line1[]=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(324,textTable,1)})[0];
				char line2[]=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(325,textTable,1)})[0];
				char line3[]=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(326,textTable,1)})[0];

				queueMessage(stateId, 28,line1,null,-1);
				queueMessage(stateId, 29,line2,null,-1);
				queueMessage(stateId, 30,line3,null,-1);

				queueMessage(7, 3,lookupText(41,strings,0),null,6);
				currentScreen=finishScreen();
				break;
			}

			case 28:
			{
				char s[]=lookupText(324,textTable,1);
				// Returns to the main menu (5) when the previous screen had index 0 selected, and
				// to state 27 otherwise.
				int retid = ((currentScreen.getSelectedIndex()==0)?5:27);
				initScreen(stateId, -3,null,
						   -2,retid, cacheLock, arrowImage);
				
				queueMessage(stateId, 28,s,null,-1);
				// This choice is read back by state 27 the next time it is built.
				Engine.instance.mode=0;
				
				currentScreen=finishScreen();
				break;
			}

			case 29:
			{
				char s[]=lookupText(325,textTable,1);
				int retid = ((currentScreen.getSelectedIndex()==0)?5:27);
				initScreen(stateId, -3,null,
						   -2,retid, cacheLock, arrowImage);
				
				queueMessage(stateId, 29,s,null,-1);
				Engine.instance.mode=1;
				
				currentScreen=finishScreen();
				break;
			}

			case 30:
			{
				char s[]=lookupText(326,textTable,1);
				int retid = ((currentScreen.getSelectedIndex()==0)?5:27);
				initScreen(stateId, -3,null,
						   -2,retid, cacheLock, arrowImage);
				
				queueMessage(stateId, 30,s,null,-1);
				Engine.instance.mode=2;
				currentScreen=finishScreen();
				break;
			}

			default:
				//Operator specific screens
				if(isOperatorCommunity())
				{
					switch(stateId)
					{
						case 31:
						{
							int nextId=-3;
							Object tmp=null;
							// levelIndex of -1 means no second command and no follow-up id.
							if(levelIndex!=-1)
							{
								nextId=-1;
								tmp=cmdExtra;
							}
							
							initScreen(stateId, -3,null, -3, nextId, null, tmp);
							
							queueMessage(stateId, 0, lookupText(200,textTable,1), null, -1);
							currentScreen=finishScreen();
							// The screen times out after 60 seconds.
							currentScreen.setTimeout(60000);
							break;
						}

						case 32:
							initScreen(stateId, -2,lookupText(226,textTable,1),
									   -1,-3, (cacheLock), arrowImage);
							queueMessage(stateId, 0,new String(getInputText()).toCharArray(),null,-1);
							currentScreen=finishScreen();
							break;

						case 33:
						{
							initScreen(stateId, -2,lookupText(225,textTable,1),
									   -1,-3, (cacheLock), arrowImage);
							if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
								queueMessage(stateId, 0,lookupText(202,textTable,1),null,-1);
							else
								if(getOperatorCommunity().equals("CNG"))
									queueMessage(stateId, 0,lookupText(201,textTable,1),null,-1);
								else
									queueMessage(stateId, 0,lookupText(242,textTable,1),null,-1);
							
							queueMessage(stateId, 1,lookupText(227,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;
						}

						case 34:
						{
							// Same '_' marker as states 22/23, again on a copy of descChars.
							char tmp[]=descChars;
							
							// These three operators show two fields: description at entry 2 and
							// name at entry 4. Other operators show the description only and
							// select index 0.
							if(getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
							{
								if(!hasEnoughInput())
								{
									char newFormat[] = new char[tmp.length+1];
									System.arraycopy(tmp, 0, newFormat, 0, tmp.length);
									newFormat[newFormat.length-1] = '_';
									tmp = newFormat;
								}
								
								char c[]=nameChars;
								initScreen(stateId, -4,lookupText(203,textTable,1),
									   -1, -1, (descChars.length==0)?null:(cacheLock), 
									   (descChars.length==0)?(arrowImage):cmdAlt);
								queueMessage(stateId, 1,lookupText(204,textTable,1),null,-1);

								if(tmp.length==0)
									queueMessage(stateId, 2,new char[0],null,-1);
								else
									queueMessage(stateId, 2,tmp,null,-1);

								queueMessage(stateId, 3,lookupText(205,textTable,1),null,-1);

								if(c.length==0)
									queueMessage(stateId, 4,new char[0],null,-1);
								else
									queueMessage(stateId, 4,c,null,-1);
								
								currentScreen=finishScreen();
							}
							else
							{
								if(!hasEnoughInput())
								{
									char newFormat[] = new char[tmp.length+1];
									System.arraycopy(tmp, 0, newFormat, 0, tmp.length);
									newFormat[newFormat.length-1] = '_';
									tmp = newFormat;
								}
								
								initScreen(stateId, -4,lookupText(203,textTable,1),
										   -1, -1, (descChars.length==0)?null:(cacheLock), 
										   (descChars.length==0)?(arrowImage):cmdAlt);
								
								queueMessage(stateId, 1,lookupText(204,textTable,1),null,-1);
								queueMessage(stateId, 2,tmp,null,-1);
								currentScreen=finishScreen();
								currentScreen.setSelectedIndex(0);
							}
							break;
						}

						case 35:
						{
							if(getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
							{
								char c[]=nameChars;
								// The name always gets the '_' marker here, without a
								// hasEnoughInput check. An empty name therefore shows just "_",
								// and the tmp.length==0 branch below is never taken.
								char tmp[] = new char[c.length+1];
								System.arraycopy(c, 0, tmp, 0, c.length);
								tmp[tmp.length-1] = '_';				
								
								c=descChars;
								initScreen(stateId, -5,lookupText(203,textTable,1),
									   -1, -1, (nameChars.length==0)?null:(cacheLock), 
									   (nameChars.length==0)?(arrowImage):cmdAlt);
									
								queueMessage(stateId, 1,lookupText(204,textTable,1),null,-1);

								if(c.length==0)
									queueMessage(stateId, 2,new char[0],null,-1);
								else
									queueMessage(stateId, 2,c,null,-1);

								queueMessage(stateId, 3,lookupText(205,textTable,1),null,-1);

								if(tmp.length==0)
									queueMessage(stateId, 4,new char[0],null,-1);
								else
									queueMessage(stateId, 4,tmp,null,-1);

								currentScreen=finishScreen();
								// Selects index 3, next to the name entry queued at id 4.
								currentScreen.setSelectedIndex(3);
							}
							break;
						}

						case 36:
						{
							if(isOperatorCommunity())
							{
								int timeout=34;
								char tmp[]=labelText;

								// The special operator text is used when coinCount lies in -39..0
								// or soundOn is set. In that case the last queueMessage argument
								// drops from 34 to -1.
								if((coinCount <= 0 && coinCount > -40) || soundOn)
								{
									timeout=-1;
									if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
										tmp=lookupText(207,textTable,1);
									else
										if(getOperatorCommunity().equals("CNG"))
											tmp=lookupText(206,textTable,1);
										else
											tmp=lookupText(243,textTable,1);
								}

								initScreen(stateId, -3, null,
										-2, -3, audioHandle, null);
								queueMessage(stateId, 0,tmp,null,timeout);
								currentScreen=finishScreen();
								// Setting busy hides the operator entry on the main menu from now
								// on. soundOn is consumed so the next build falls back to
								// labelText.
								busy=true;
								soundOn=false;
							}
							break;
						}

						case 37:
							initScreen(stateId, -3,null, -2, -3, audioHandle,null);
							if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
								queueMessage(stateId, 0,lookupText(229,textTable,1),null,-1);
							else
								if(getOperatorCommunity().equals("CNG"))
									queueMessage(stateId, 0,lookupText(228,textTable,1),null,-1);
								else
									if(getOperatorCommunity().equals("IPC"))
										queueMessage(stateId, 0,lookupText(244,textTable,1),null,-1);
							currentScreen=finishScreen();
							// Clears boolConfig so state 27 stops showing its highlighted entry,
							// resets retryCount, and sets busy like state 36.
							boolConfig=false;
							retryCount=0;
							busy=true;
							break;

						case 38:
							initScreen(stateId, -3,null,-2, -3, audioHandle,arrowImage);
							queueMessage(stateId, 0,labelText,null,-1);
							currentScreen=finishScreen();
							break;

						case 39:
					    	// IPC queues only ids 5 to 9 (texts 245 to 249). SPR/NXT use texts 250
					    	// to 259 and other operators 230 to 239, each under ids 0 to 9.
					    	if(getOperatorCommunity().equals("IPC"))
					    	{
								initScreen(stateId, -2,lookupText(220,textTable,1),
										   -2,44, (cacheLock), arrowImage);	
								queueMessage(stateId, 5,lookupText(245,textTable,1),null,-1);
								queueMessage(stateId, 6,lookupText(246,textTable,1),null,-1);
								queueMessage(stateId, 7,lookupText(247,textTable,1),null,-1);
					    		queueMessage(stateId, 8,lookupText(248,textTable,1),null,-1);
					    		queueMessage(stateId, 9,lookupText(249,textTable,1),null,-1);				
					    	}
					    	else
					    		if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
					    		{
									initScreen(stateId, -2,lookupText(214,textTable,1),
											   -2,44, (cacheLock), arrowImage);	
					    			queueMessage(stateId, 0,lookupText(250,textTable,1),null,-1);
					    			queueMessage(stateId, 1,lookupText(251,textTable,1),null,-1);
					    			queueMessage(stateId, 2,lookupText(252,textTable,1),null,-1);
					    			queueMessage(stateId, 3,lookupText(253,textTable,1),null,-1);
					    			queueMessage(stateId, 4,lookupText(254,textTable,1),null,-1);
					    			queueMessage(stateId, 5,lookupText(255,textTable,1),null,-1);
					    			queueMessage(stateId, 6,lookupText(256,textTable,1),null,-1);
					    			queueMessage(stateId, 7,lookupText(257,textTable,1),null,-1);
					    			queueMessage(stateId, 8,lookupText(258,textTable,1),null,-1);
					    			queueMessage(stateId, 9,lookupText(259,textTable,1),null,-1);
					    		}
					    		else
					    		{
									initScreen(stateId, -2,lookupText(220,textTable,1),
											   -2,44, (cacheLock), arrowImage);	
					    			queueMessage(stateId, 0,lookupText(230,textTable,1),null,-1);
					    			queueMessage(stateId, 1,lookupText(231,textTable,1),null,-1);
					    			queueMessage(stateId, 2,lookupText(232,textTable,1),null,-1);
					    			queueMessage(stateId, 3,lookupText(233,textTable,1),null,-1);
					    			queueMessage(stateId, 4,lookupText(234,textTable,1),null,-1);
					    			queueMessage(stateId, 5,lookupText(235,textTable,1),null,-1);
					    			queueMessage(stateId, 6,lookupText(236,textTable,1),null,-1);
					    			queueMessage(stateId, 7,lookupText(237,textTable,1),null,-1);
					    			queueMessage(stateId, 8,lookupText(238,textTable,1),null,-1);
					    			queueMessage(stateId, 9,lookupText(239,textTable,1),null,-1);
					    		}

							currentScreen=finishScreen();
							// Only CNG starts with index 5 selected.
							if(getOperatorCommunity().equals("CNG"))
								currentScreen.setSelectedIndex(5);
							
							break;

						case 40:
						{
							int t;
							char[][] deltas=new char[1][];
							// Picks the text from the same ranges as state 39. With energy 5,
							// SPR/NXT get 255, IPC gets 245 (245+(5-5)) and others 235. For IPC,
							// energy 5 to 9 maps onto 245 to 249.
							t=energy;
							if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
								t+=250;
							else
								if(getOperatorCommunity().equals("IPC"))
									t=245+(t-5);
								else
									t+=230;					
							deltas[0]=lookupText(t,textTable,1);
							initScreen(stateId, -3,null,
									   -2, 39, cachedState, arrowImage);
							queueMessage(stateId, 0,lookupText(222,textTable,1),deltas,-1);
							currentScreen=finishScreen();
							break;
						}
						
						case 41:
							initScreen(stateId, -3,null,
									   -2,-3, cachedState, arrowImage);
							queueMessage(stateId, 0,lookupText(223,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;

						case 42:
							initScreen(stateId, -3,null, -2, -3, audioHandle, arrowImage);
							queueMessage(stateId, 0,lookupText(217,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;

						case 43:	//Top score screen
						{
							initScreen(stateId, -9,lookupText(216,textTable,1),
			    					   -2,44, null, arrowImage);
			    			
							// Rows use ids 1 to entryCount, and the rank line uses entryCount+1.
							// With no entries, the placeholder takes id 0 and the rank line id 1.
							if(currentScreen2.entryCount!=0)
							{
								int entries=currentScreen2.entryCount;
								for(int i=0; i<entries; i++)
								{
									char[] name=currentScreen2.entryNames[i].toCharArray();
									int score=currentScreen2.entryScores[i];
									StringBuffer buf=new StringBuffer();
									StringBuffer bufName = new StringBuffer();
									buf.append(i+1);
									buf.append(lookupText(199,textTable,1));
									buf.append(" ");
									// Names longer than 6 characters are cut to 6 and followed by
									// text 37. An empty name adds nothing, leaving the two spaces
									// around it.
									if(name.length>6)
									{
										bufName.append(name,0,6);
										bufName.append(lookupText(37,strings,0));
									}
									else if(name.length>0)
										bufName.append(name,0,name.length);

									buf.append(bufName.toString().toCharArray());
									buf.append(" ");
									buf.append(lookupText(198,textTable,1));
									buf.append(" ");
									buf.append(score);
									queueMessage(stateId, i+1, buf.toString().toCharArray(), null, -1);
								}
							}
							else
								queueMessage(stateId, 0,lookupText(224,textTable,1),null,-1);
							
							// A playerRank of 0 means no rank. Both branches also refill
							// creditLines, wrapped to width.
							if(currentScreen2.playerRank!=0)
							{
								char c1[][] = new char[1][];
								c1[0] = (""+currentScreen2.playerRank).toCharArray();
								queueMessage(stateId, currentScreen2.entryCount+1, lookupText(266,textTable,1), c1, -1);
								creditLines=wrapText(font, lookupText(260,textTable,1), width, c1);
							}
							else
							{
								queueMessage(stateId, currentScreen2.entryCount+1, lookupText(267,textTable,1), null, -1);
								creditLines=wrapText(font, lookupText(261,textTable,1), width, null);
							}

							currentScreen=finishScreen();
							break;
						}

						case 44:
					    	if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
					    		initScreen(stateId, -2,lookupText(209,textTable,1),
									   -2,5, (cacheLock), arrowImage);	
					    	else
					    		if(getOperatorCommunity().equals("CNG"))
					    			initScreen(stateId, -2,lookupText(208,textTable,1),
					    					   -2,5, (cacheLock), arrowImage);	
					    		else
									initScreen(stateId, -2,lookupText(240,textTable,1),
											   -2,5, (cacheLock), arrowImage);	
									
							queueMessage(stateId, 0,lookupText(210,textTable,1),null,-1);		
							queueMessage(stateId, 1,lookupText(214,textTable,1),null,-1);
							// SPR also gets entry 2, queued after entry 3. CNG gets entry 3 only,
							// and other operators neither.
							if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
							{
								queueMessage(stateId, 3,lookupText(212,textTable,1),null,-1);
								if(getOperatorCommunity().equals("SPR"))
									queueMessage(stateId, 2,lookupText(215,textTable,1),null,-1);				
							}
							else
								if(getOperatorCommunity().equals("CNG"))
									queueMessage(stateId, 3,lookupText(211,textTable,1),null,-1);

							queueMessage(stateId, 4,lookupText(41,strings,0),null,5);
							currentScreen=finishScreen();
							break;

						case 45:
					    	if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
					    	{
								initScreen(stateId, -3,null, -3, 44, null, arrowImage);
					    		queueMessage(46, 0,lookupText(213,textTable,1),null,-1);
					    		currentScreen=finishScreen();
					    	}
					    	break;
							
					    case 46:
					    	if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
					    	{
					    		initScreen(stateId, -3,lookupText(212,textTable,1), -3, 44, null, arrowImage);
					    		StringBuffer buffer=new StringBuffer();
					    		buffer.insert(0, lookupText(218,textTable,1));
					    		buffer.append("\n\n");
					    		// Every element of messageQueue must be a String or the cast
					    		// fails. The first item is preceded by a space and later ones by a
					    		// comma. An empty queue leaves just the header and two newlines.
					    		for(int i=0; i < messageQueue.size(); i++)
								{
									String s=(String)messageQueue.elementAt(i);
									if(i!=0)
										buffer.append(',');
									else
										buffer.append(' ');
									buffer.append(s);
								}

					    		char s[]=new char[buffer.length()];
					    		buffer.getChars(0, buffer.length(), s, 0);
					    		
					    		queueMessage(46, 0,s,null,-1);
								currentScreen=finishScreen();
					    	}
					    	break;
							
				    	case 47:
					    	if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
					    	{
					    		initScreen(stateId, -3,null, -3, 44, null, arrowImage);
					    		queueMessage(stateId, 0,lookupText(219,textTable,1),null,-1);
								currentScreen=finishScreen();
					    	}
					    	break;

						case 60:
							initScreen(stateId, -3, null,
									   -1, -1, cmdSelect, cancelCommand);
							if(getOperatorCommunity().equals("CNG"))
								queueMessage(stateId, 0,lookupText(263,textTable,1),null,-1);
							else
								queueMessage(stateId, 0,lookupText(265,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;

						case 61:
							initScreen(stateId, -3,null,-2, -3, audioHandle,null);
							queueMessage(stateId, 0,lookupText(262,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;

						case 62:
							initScreen(stateId, -3,null,-2, -3, audioHandle,null);
							// A null labelText falls back to text 264.
							if(labelText==null)
								queueMessage(stateId, 0,lookupText(264,textTable,1),null,-1);
							else
								queueMessage(stateId, 0,labelText,null,-1);
								
							currentScreen=finishScreen();
							break;

						default:
							break;
					}
				}
				break;
		}
			
		return currentScreen;
	}
}
