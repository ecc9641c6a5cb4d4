/*
 * Runs the game's front-end menus as one shared scene object. It builds a tree of menu nodes whose
 * items carry numeric indices, draws whichever node is current, and routes keys to navigation,
 * option changes or the team-name editor. The active node calls back handle(MenuItem), which
 * switches on the item index to show help text, toggle sound, change locale, or start a demo,
 * practice or tournament match. onUpdate advances the cursor blink and the shake and slide
 * animations that paint reads, and loads any city preview flagged by requestPreviewRefresh. While
 * the shared Main.Paused flag is set by onPause or onSizeChanged, updates and key presses do
 * nothing and paint shows only a rotate message.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sports.goalenglizi.Main;

public final class Screens extends SceneAdapter implements Listener, KeyHandler {

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static Screens inst;

	public static Screens getInstance() {
		if (inst == null) {
			inst = new Screens();
		}

		return inst;
	}

	// --- UI Components ---
	private Font font;
	private int fontHeight;
	/**
	 * Computed in onShow and used as the height of any value item without a fixed height, which
	 * here leaves only matchTimeItem.
	 */
	private int itemHeight; // For value items

	// --- State ---
	private int scrollOffset = 0;
	/**
	 * True while a shake or slide runs. While it is set, onKeyPressed ignores input and paint
	 * hides the option arrows and the command bar.
	 */
	private volatile boolean animating = false;
	private long frameCount;
	/**
	 * The cursor flips every 4 updates, so it shows for 4 updates and hides for 4.
	 */
	final private int BLINKING_TIME = 4;
	private boolean cursorBlinkOn = false;
	/**
	 * Starts at half the screen width and drops by SHAKE_WIDTH on each update. With a 240 px
	 * screen it starts at 120 and reaches 0 after 12 updates.
	 */
	private int shakeAmount;
	final private int SHAKE_WIDTH = 10;
	/**
	 * Starts at 32, one logo step, and drops by 4 on each update, so a slide lasts 8 updates. It
	 * is multiplied by slideDirection (+1 or -1).
	 */
	private int slideAmount;
	final private int SLIDE_WIDTH = 4;

	private int slideDirection;
	// --- Menu Structure ---
	private MenuNode mainMenu;
	/**
	 * paint compares these nodes by identity to pick the header title. The team, attributes and
	 * match nodes form the match-setup chain.
	 */
	private MenuNode teamMenu;
	private MenuNode attributesMenu;
	private MenuNode matchMenu;
	private MenuNode gameMenu;
	private MenuNode languageMenu;
	private MenuNode helpMenu;
	private MenuNode aboutMenu;

	// --- Menu Items (ValueItems, etc.) ---
	private ValueItem logoItem;
	/**
	 * The indices given to these constructors (11 to 16) are the values handle switches on.
	 * Confirming index 11 or 12 starts the match.
	 */
	private ValueItem numPlayersItem;
	private ValueItem matchTimeItem;
	private EditableText teamNameItem;
	private ValueItem uniformItem;
	private ValueItem homeCityItem;
	private MenuItem resumeItem;

	// --- Data and Resources ---
	private Vector helpLines;
	/**
	 * Equals the wrapped help or about line count times the font height, and bounds downward
	 * scrolling in onKeyPressed.
	 */
	private int contentHeight;
	private boolean scrollable;
	/**
	 * 0 means demo, 1 practice and 2 tournament. It is set when a game-menu item is chosen and
	 * read when the match node is confirmed.
	 */
	private int matchMode;

	private LevelData teamData; // Team and level data
	private MidiSound menuTheme; // Menu music
	/**
	 * Records whether sound was enabled at show or pause time, so onHide knows whether to
	 * re-enable it and replay the theme.
	 */
	private static boolean musicWasOn; // Saves the audio state

	// --- Assets and Buffers ---
	private GameImage cachedImage; // for uniformItem
	/**
	 * Set to null while a refresh is pending, and paint skips drawing it while null.
	 */
	private GameImage previewImage; // for homeCityItem
	/**
	 * Set by requestPreviewRefresh and cleared by onUpdate. Several option changes before the next
	 * update therefore cause only one level load.
	 */
	private boolean needsPreviewRefresh;
	private int logoHeight;

	private Screens() {
		teamData = LevelData.getInstance();

		numPlayersItem = new ValueItem(this, 11, "NUM_PLAYERS");
		matchTimeItem = new ValueItem(this, 12, "MATCH_TIME");
		teamNameItem = new EditableText(this, 13, "TEAM_NAME");
		uniformItem = new ValueItem(this, 15, "UNIFORM");
		homeCityItem = new ValueItem(this, 16, "HOME_CITY");
		logoItem = new ValueItem(this, 14, "TEAM_LOGO");

		// create the menu structure
		teamMenu = new MenuNode(this);
		attributesMenu = new MenuNode(this);
		matchMenu = new MenuNode(this);
		// Wire up team composition menu
		homeCityItem.setTarget(attributesMenu);
		teamNameItem.setTarget(attributesMenu);
		teamMenu.addItem(homeCityItem);
		teamMenu.addItem(teamNameItem);
		attributesMenu.addItem(logoItem);
		logoItem.setTarget(matchMenu);
		attributesMenu.addItem(uniformItem);
		uniformItem.setTarget(matchMenu);
		matchMenu.addItem(numPlayersItem);
		matchMenu.addItem(matchTimeItem);

		// create the game menu

		mainMenu = new MenuNode(this);
		mainMenu.setWrapAround(true);
		gameMenu = new MenuNode(this);
		gameMenu.setWrapAround(true);
		gameMenu.addNewItem(this, 7, "PRACTICE", teamMenu);
		gameMenu.addNewItem(this, 8, "TOURNAMENT", teamMenu);

		MenuItem demo = new MenuItem(this, 9, "PLAY_DEMO");
		gameMenu.addItem(demo);
		// Kept as a field so onShow can enable it only when a saved tournament exists.
		MenuItem item = resumeItem = new MenuItem(this, 10, "RESUME_TOURNAMENT");
		gameMenu.addItem(item);
		mainMenu.addNewItem(this, 0, "START_GAME", gameMenu);
		// The label key follows the stored sound flag, the same way handle case 1 relabels the
		// item after toggling.
		String switchLabel = MidiSound.loadEnabled() ? "TURN_SND_ON" : "TURN_SND_OFF";
		mainMenu.addItem(new MenuItem(this, 1, switchLabel));

		// Create language menu
		languageMenu = new MenuNode(this);
		languageMenu.setWrapAround(true);
		// Locale i gets index 23 + i, above every fixed index. handle's default branch maps it
		// back with i + 1 + 22; for example, the third locale gets 25.
		for (int i = 0; i < LocaleManager.getLocaleCount(); i++) {
			String localeName = LocaleManager.getLocaleName(i);
			languageMenu.addItem(new MenuItem(this, i + 23, localeName));
		}
		helpMenu = new MenuNode(this);
		aboutMenu = new MenuNode(this);
		mainMenu.addNewItem(this, 22, "LANGUAGE", languageMenu);
		mainMenu.addNewItem(this, 3, "HELP", helpMenu);
		mainMenu.addNewItem(this, 5, "ABOUT", aboutMenu);
		mainMenu.addItem(new MenuItem(this, 6, "QUIT"));
		mainMenu.setSelectedIndex(0);

		logoItem.setOptions(teamData.getTeamCount(), teamData.getTeamCount() / 2);
		uniformItem.setOptions(teamData.getTeamCount(), teamData.getTeamCount() / 2);
		homeCityItem.setOptions(teamData.getLevelCount(), teamData.getLevelCount() / 2);
		// Four player options are shown as 2 to 5 players. Three time options become 3, 6 and 9
		// minutes.
		numPlayersItem.setOptions(4, 1);
		matchTimeItem.setOptions(3, 1);
		teamNameItem.setText("Player");
		int l, u, h, p, t;
		String n;
		// Restores the last-used choices from PrefsStore, falling back to option 0 and an empty
		// name. These replace the defaults set just above.
		l = PrefsStore.getInstance().getInt("recentLogo", 0);
		u = PrefsStore.getInstance().getInt("recentUniform", 0);
		h = PrefsStore.getInstance().getInt("recentLocation", 0);
		p = PrefsStore.getInstance().getInt("recentNumPlayers", 0);
		t = PrefsStore.getInstance().getInt("recentTime", 0);
		n = PrefsStore.getInstance().getString("recentName", "");
		logoItem.setOptions(teamData.getTeamCount(), l);
		uniformItem.setOptions(teamData.getTeamCount(), u);
		homeCityItem.setOptions(teamData.getLevelCount(), h);
		numPlayersItem.setOptions(4, p);
		matchTimeItem.setOptions(3, t);
		teamNameItem.setText(n);
	}

	/**
	 * Loads assets, fonts and the menu theme, then sets the starting state. The loads run before
	 * the lines below that read Assets.teamLogos and Assets.suitSheet.
	 */
	public final void onShow() {
		musicWasOn = MidiSound.loadEnabled();
		resumeItem.setEnabled(TournamentScreen.hasSavedTournament());
		GameScreen.getInstance().setProgress(0);
		Assets.loadMenu();
		Assets.loadTeam();
		logoHeight = Assets.teamLogos.image.getHeight();
		font = Font.getFont("f1");
		fontHeight = font.getHeight();
		// Logo height plus two font lines plus 5. For example, a 32 px logo and a 14 px font give
		// 32 + 28 + 5 = 65.
		itemHeight = logoHeight + (fontHeight << 1) + 5;
		GameScreen.getInstance().setProgress(0);
		try {
			// A failed load leaves menuTheme null. The play call below sits in a try that discards
			// any exception.
			menuTheme = MidiSound.createFromResource("/menu_theme.mid");
		} catch (AudioLoadException e) {
			e.printStackTrace();
		}
		GameScreen.getInstance().setProgress(0);
		// Trigger initial animations and state
		startShake(); // To bring menu items into view
		loadMatchForm(); // Pre-cache the uniform
		requestPreviewRefresh(); // Pre-cache the map preview
		frameCount = 0;
		GameScreen.getInstance().setProgress(100);
		if (musicWasOn) {
			try {
				menuTheme.play();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Saves the current sound flag and then disables sound globally. onHide uses the saved flag to
	 * restore it.
	 */
	public final void onPause() {
		Main.Paused = true;
		if (MidiSound.loadEnabled()) {
			musicWasOn = true;
		} else
			musicWasOn = false;
		MidiSound.setEnabled(false);
	}

	/**
	 * Clears the pause flag and, when sound was on before, re-enables it and restarts the theme if
	 * one was loaded.
	 */
	public final void onHide() {
		Main.Paused = false;
		if (musicWasOn) {
			MidiSound.setEnabled(true);
			if (menuTheme != null)
				menuTheme.play();
		}
	}

	public final long getDelay() {
		return 40;

	}

	public final void onUpdate() {
		if (Main.Paused)
			return;
		// --- Load the map preview requested by requestPreviewRefresh() ---
		if (needsPreviewRefresh) {
			// Loads the chosen level and takes teamData.sceneBuffer as the preview. Doing this
			// here keeps the level load out of the key handler.
			teamData.loadLevel(teamData.getLevelName(homeCityItem.getValue()), true);
			previewImage = teamData.sceneBuffer;
			needsPreviewRefresh = false;
		}

		// --- Handle blinking and intrinsic animations ---
		frameCount++;
		// frameCount only grows, so the cursor toggles on every fourth update.
		if (frameCount % BLINKING_TIME == 0) {
			cursorBlinkOn = !cursorBlinkOn;
		}

		// Either animation clears the flag when it reaches zero, and any overshoot is clamped to
		// 0. For example, a 236 px screen gives a shake of 118 that steps down 108 and so on to 8,
		// then -2, which becomes 0, so the items end exactly at rest.
		if (animating) {
			if (this.shakeAmount > 0) {
				shakeAmount -= SHAKE_WIDTH;
				if (shakeAmount <= 0) {
					animating = false;
					shakeAmount = 0;
				}
			}
			if (this.slideAmount > 0) {
				slideAmount -= SLIDE_WIDTH;
				if (slideAmount <= 0) {
					slideAmount = 0;
					animating = false;
				}
			}
		}
	}

	public final void paint(Painter g) {
		// While paused, paint fills the screen white and wraps the rotate message to two thirds of
		// the width on each call, storing the lines in Main.landScapeMSG.
		if (Main.Paused) {
			// drawing landscape message here
			g.setColor(ColorUtil.WHITE);
			g.fillRect(0, 0, GameScreen.getInstance().getWidth(), GameScreen.getInstance().getHeight());
			g.setColor(ColorUtil.BLACK);
			Main.landScapeMSG = TextWrapper.wrap(null,
					LocaleManager.getString("LANDE_SCAPE_MSG").toUpperCase(),
					(GameScreen.getInstance().getWidth()
							- GameScreen.getInstance().getWidth() / 3),
					font);
			for (int i = 0; i < Main.landScapeMSG.size(); i++) {

				// Each line is centered horizontally. Its y is height/2 + lineHeight*i -
				// lineHeight/2, so the first line starts half a line above the middle.
				g.drawString(Main.landScapeMSG.elementAt(i).toString().toUpperCase(),
						GameScreen.getInstance().getWidth() / 2
								- font.stringWidth(Main.landScapeMSG
										.elementAt(i).toString().toUpperCase()) / 2,
						GameScreen.getInstance().getHeight() / 2
								+ (font.getHeight() * i)
								- (font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// Draw the main background
			Main.getInstance().drawMenuBackground(g);

			// Part 1: Drawing the Static Header/Separator
			// This section is for the part of the UI that does not scroll.
			g.drawImage(Assets.menuTitle, GameScreen.getScreenWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER);

			// getRoot is the node being shown. mainMenu and gameMenu match none of these nodes, so
			// no title strip is drawn for them.
			MenuNode root = mainMenu.getRoot();
			String title = null;
			if (root == teamMenu)
				title = LocaleManager.getString("TEAM_CONFIG");
			else if (root == attributesMenu)
				title = LocaleManager.getString("TEAM_ATTRIBUTES");
			else if (root == matchMenu)
				title = LocaleManager.getString("MATCH_CONFIG");
			else if (root == helpMenu)
				title = LocaleManager.getString("HELP");
			else if (root == languageMenu)
				title = LocaleManager.getString("LANGUAGE");
			else if (root == aboutMenu)
				title = LocaleManager.getString("ABOUT");

			if (title != null) {
				g.drawImage(Assets.menuTitleImage, 0, 43, 0);
				g.setFont(font);
				g.drawOutlinedString(ColorUtil.WHITE, ColorUtil.BLACK, title,
						GameScreen.getScreenWidth() / 2, 43, Graphics.TOP | Graphics.HCENTER, 0);
			}

			// --- Draw the List of Menu Items (if a menu is active) ---
			final int y = 43;
			// The title band sits at y = 43 and the list starts 16 px below it. The visible list
			// height is the screen height minus 43, 20 and 16; for example, 320 gives 241.
			final int listTop = y + 16;
			final int w = GameScreen.getScreenWidth();
			final int h = GameScreen.getScreenHeight() - y - 20 - 16;

			root = mainMenu.getRoot();
			int itemCount = root.getItemCount();
			// A node with no items is the help or about screen. handle fills helpLines for index 3
			// or 5 before that screen is shown.
			if (itemCount == 0) {
				// --- Drawing in HELP/ABOUT screen (wrapped text) ---
				int lineCount = helpLines.size();
				g.setFont(font);
				g.setColor(ColorUtil.WHITE);
				g.setClip(0, listTop, w, h);

				int yPos = 0; // Start drawing below the scroll
				int lineNum;
				// Lines are spaced one font height apart and shifted up by scrollOffset. Only
				// lines inside the band are drawn, and the clip set above trims the rest.
				for (lineNum = 0; lineNum < lineCount; lineNum++) {
					// Check if the line is visible before drawing
					if ((yPos + listTop - this.scrollOffset) > 0 && (yPos - this.scrollOffset) < h) {
						g.drawString((String) helpLines.elementAt(lineNum),
								GameScreen.getInstance().getWidth() >> 1,
								yPos + listTop - this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
					}
					yPos += font.getHeight();
				}

				GameScreen.getInstance().clearBackground(g);

			} else {
				// Items are stacked by adding each drawn item's height. Once the offset passes h,
				// no later item is drawn, and scrollOffset is not applied here.
				int itemYOffset = 0;
				for (int i = 0; i < itemCount; i++) {
					// Check if the item is visible
					if (itemYOffset >= 0
							&& itemYOffset <= h) {
						MenuItem item = root.getItem(i);
						boolean isSelected = (i == root.getSelectedIndex());
						boolean isEnabled = item.isEnabled();
						// Logo rows are 65 px tall, uniform and player rows 60. The city row is a
						// 53 px preview plus two font lines, the name field is 53, and plain items
						// take one font line.
						int currentItemHeight = itemHeight; // Default for ValueItem
						if (item == this.logoItem) {
							currentItemHeight = 65;
						} else if (item == this.uniformItem) {
							currentItemHeight = 60;
						} else if (item == this.numPlayersItem) {
							currentItemHeight = 60;
						} else if (item == this.homeCityItem) {
							currentItemHeight = 53 + font.getHeight() + fontHeight;
						} else if (!(item instanceof ValueItem)) {
							if (item instanceof EditableText)
								currentItemHeight = 53;
							else if (item instanceof SubmenuItem || item instanceof MenuItem)
								currentItemHeight = fontHeight;
							else
								currentItemHeight = 20;
						}
						g.setFont(font);
						if (isEnabled)
							g.setColor(ColorUtil.WHITE);
						else
							g.setColor(10066329); // Disabled color

						// While animating, items shake alternately to the right and left
						int xOffset = 0;
						// Even items shift right and odd items shift left by the shrinking shake,
						// so neighbours start apart and close into one column.
						if (animating) {
							if (i % 2 == 0)
								xOffset = shakeAmount;
							else
								xOffset = -shakeAmount;
						}
						int itemY = listTop + itemYOffset;

						// --- Special Drawing for EditableText, ValueItem, etc. ---
						if (item instanceof EditableText) {
							EditableText etItem = (EditableText) item;
							final String text = etItem.getText();

							int textY;
							g.setFont(font);
							g.drawString(etItem.getLabel(), xOffset + w / 2, itemY + 4, Graphics.TOP | Graphics.HCENTER);

							// Centers the text in the item. For example, itemY 59, height 53 and a
							// 14 px font give 59 + 26 - 7 = 78.
							textY = itemY + currentItemHeight / 2
									- font.getHeight() / 2;
							if (isSelected) {
								// Draw text on the left side of the box
								g.drawString(text, xOffset + 20, textY, Graphics.TOP | Graphics.LEFT);
							} else {
								// Draw text in the center for unfocused state
								g.drawString(text, xOffset + w / 2, textY, Graphics.TOP | Graphics.HCENTER);
							}

							// Draw blinking cursor when focused
							if (isSelected && cursorBlinkOn) {
								// Placed right after the text, which starts at x = 20 while the
								// field is selected.
								int cursorX = xOffset + 20 + font.stringWidth(text);
								int cursorY = textY;
								g.drawLine(cursorX, cursorY + 1, cursorX, cursorY + font.getHeight());
							}
							// Draw a border around the focused item
							if (isSelected) {
								g.setColorRGB(128, 128, 128); // Gray color
								g.drawRect(xOffset + 10, textY - 1,
										GameScreen.getScreenWidth() - 20, font.getHeight() + 2);
							}

						} else if (item instanceof ValueItem) {
							ValueItem itemValue = (ValueItem) item;
							String label = itemValue.getLabel();
							int count = itemValue.getCount();
							int value = itemValue.getValue();

							g.setFont(font);
							g.drawString(label, xOffset + w / 2, itemY, Graphics.TOP | Graphics.HCENTER);
							if (itemValue == this.logoItem) {

								// Centers the chooser image in the area under the label: itemY +
								// fontHeight + (65 - fontHeight)/2 - chooserHeight/2.
								int logoY = itemY + (fontHeight + (currentItemHeight - fontHeight) / 2
										- Assets.logoChooser.image.getHeight() / 2);

								GameImage logoFrame = Assets.teamLogos;
								GameImage chooser = Assets.logoChooser;
								// The current logo is centered using the sheet width, and its
								// neighbours follow at 32 px steps.
								int drawX = xOffset
										+ ((GameScreen.getScreenWidth() - Assets.teamLogosSheet.getWidth()) >> 1);

								if (chooser != null) {
									g.drawImage(chooser, xOffset, logoY, 0);
								}
								// Shift the strip while a logo change slides in

								if (isSelected) {
									// After an increase, the strip starts shifted 32 px right, so
									// the old logo appears at the center first. The strip then
									// glides 4 px per update until the new logo is centered; a
									// decrease mirrors this.
									drawX += slideAmount * slideDirection;
								}
								// Draw the strip of logos
								drawScrollable(g, Assets.teamLogosSheet, drawX, logoY + 8, value, -1);

								// Draw previous items
								for (int j = 0; j < value; j++) {
									// Earlier logos go left in 32 px steps and stop once they
									// would start left of xOffset + logoHeight. Later logos mirror
									// this up to the right edge minus twice logoHeight.
									int itemDrawX = drawX - (value - j) * 32;
									if (itemDrawX >= xOffset + logoHeight)
										drawScrollable(g, Assets.teamLogosSheet, itemDrawX, logoY + 8, j, -1);
								}
								// Draw next items
								for (int j = count - 1; j > value; j--) {
									int itemDrawX = drawX + (j - value) * 32;
									if (itemDrawX <= xOffset + GameScreen.getScreenWidth() - (logoHeight << 1))
										drawScrollable(g, Assets.teamLogosSheet, itemDrawX, logoY + 8, j, -1);
								}
								// Draw the selection arrows
								if (isSelected && !animating) {
									int arrowX = GameScreen.getScreenWidth() - 16;
									drawPageArrows(g, arrowX, logoY + 8 + logoFrame.image.getHeight() / 2, value,
											count);
								}
							} else if (itemValue == this.uniformItem) {
								// Centers the cached uniform in the part of the row below the
								// label.
								int imageY = fontHeight + ((currentItemHeight - fontHeight) / 2);
								g.drawImage(this.cachedImage, xOffset + w / 2,
										itemY + imageY, Graphics.HCENTER | Graphics.VCENTER);
								if (isSelected && !animating) {
									// The arrows sit 4 px outside each side of the uniform image.
									int arrowRowWidth = this.cachedImage.image.getWidth() + 8;
									int arrowY = itemY + imageY;
									drawPageArrows(g, arrowRowWidth, arrowY, value, count);
								}
							} else if (itemValue == this.homeCityItem) {
								// Clips the preview to a 53 px band under the label and draws it
								// vertically centered, 26 px into that band.
								g.setClip(0, itemY + fontHeight, GameScreen.getScreenWidth(), 53);
								if (this.previewImage != null) {
									g.drawImage(previewImage, xOffset,
											itemY + fontHeight + 26, Graphics.VCENTER | Graphics.LEFT);
								}
								GameScreen.getInstance().clearBackground(g);

								g.setFont(font);
								// The name background sits just below the 53 px band, and the name
								// is drawn bottom-aligned one font height into it.
								int captionY = fontHeight + 53;
								String name = teamData.getLevelName(value);

								g.drawImage(Assets.locNameBg,
										xOffset,
										itemY
												+ captionY,
										0);
								g.drawOutlinedString(ColorUtil.BLACK, ColorUtil.WHITE, name,
										xOffset
												+ w / 2,
										itemY + captionY + font.getHeight(),
										Graphics.BOTTOM | Graphics.HCENTER, 0);

								if (isSelected && !animating) {

									int arrowY = itemY + captionY +
											Assets.locNameBg.image.getHeight() / 2;
									// (width/2 - 8) << 1 equals width - 16, so the arrows sit 8 px
									// inside each screen edge.
									drawPageArrows(g,
											(GameScreen.getScreenWidth()
													/ 2
													- 8)
													<< 1,
											arrowY, value, count);
								}
							} else if (itemValue == this.numPlayersItem) {
								// Four options map to 2..5 players. The match starts in
								// handle must use the same +2.
								int valueToDraw = value + 2;
								g.setFont(font);
								int playerY = fontHeight + ((currentItemHeight - fontHeight) / 2)
										- font.getHeight() / 2;
								g.drawOutlinedString(ColorUtil.WHITE, ColorUtil.BLACK, valueToDraw + "",
										xOffset + w / 2, itemY + playerY,
										Graphics.TOP | Graphics.HCENTER, 0);
								if (isSelected && !animating) {
									// Puts each arrow 16 px from the center, on either side of the
									// number.
									int arrowRowWidth = 32;
									int arrowY = itemY + playerY + font.getHeight() / 2;
									drawPageArrows(g, arrowRowWidth, arrowY, value, count);
								}
							} else if (itemValue == this.matchTimeItem) {
								// Options 0, 1 and 2 become 3, 6 and 9 minutes, shown as "03:00",
								// "06:00" and "09:00". handle uses the same formula.
								int matchTime = value * 3 + 3;
								g.setFont(font);
								String str = "0" + matchTime + ":00";
								int timeY = fontHeight + ((currentItemHeight - fontHeight) / 2);

								g.drawOutlinedString(ColorUtil.WHITE, ColorUtil.BLACK, str,
										xOffset + w / 2, itemY + timeY,
										Graphics.TOP | Graphics.HCENTER, 0);
								if (isSelected && !animating) {
									int arrowRowWidth = font.stringWidth(str) + 8;
									int arrowY = itemY + timeY + font.getHeight() / 2;
									drawPageArrows(g, arrowRowWidth, arrowY, value, count);
								}
							}
						} else {
							// --- Standard MenuItem Drawing ---

							g.drawString(item.getLabel(),
									xOffset + w / 2, itemY,
									Graphics.TOP | Graphics.HCENTER);
							// Arrows are drawn only after the shake ends. offSet is half the label
							// width plus 4, so the arrows frame the label.
							if (isSelected) {
								if (shakeAmount == 0) {
									final int arrowSpacing = 4;
									int offSet = font.stringWidth(item.getLabel()) / 2 + arrowSpacing;
									int drawY = itemY + (currentItemHeight / 2);

									g.drawImage(Assets.arrowRight, GameScreen.getScreenWidth() / 2 - offSet,
											drawY, Graphics.VCENTER | Graphics.RIGHT);
									g.drawImage(Assets.arrowLeft, GameScreen.getScreenWidth() / 2 + offSet,
											drawY, Graphics.VCENTER | Graphics.LEFT);

								}
							}
						}
						itemYOffset += currentItemHeight;
					}
				}
			}
			// --- Part 2: Drawing the Footer/Command Bar ---
			if (!animating) {
				int commandHeight = Assets.commandsSheet.getFrameHeight(0);
				// Help and about nodes have no active item, which matches the item-is-null branch
				// in onKeyPressed.
				if (mainMenu.getActiveItem() != null) {
					// --- Draw the left command ---
					int frameX = 0;
					int textY = GameScreen.getScreenHeight() - commandHeight;
					Assets.commandsSheet.paint(g, 0, textY, frameX);
				}
				int cmd1Height = Assets.commandsSheet.getFrameHeight(1);
				int cmd1Width = Assets.commandsSheet.getFrameWidth(1);
				if (mainMenu.getRoot() != mainMenu) {
					// --- Draw the right command (back) ---

					int frameY = 1;
					int textY = GameScreen.getScreenHeight() - cmd1Height;
					int textX = GameScreen.getScreenWidth() - cmd1Width;

					Assets.commandsSheet.paint(g, textX, textY, frameY);
				}

				if (scrollable) {
					// --- Draw the scroll command in the middle ---
					int frameY = 2;
					int textX = (GameScreen.getScreenWidth() / 2) - (Assets.commandsSheet.getFrameWidth(frameY) / 2);
					int textY = GameScreen.getScreenHeight() - Assets.commandsSheet.getFrameHeight(frameY);

					Assets.commandsSheet.paint(g, textX, textY, frameY);

				}
			}
		}
	}

	/**
	 * Ignored while paused or animating, so no new navigation starts until a shake or slide
	 * finishes.
	 */
	public final void onKeyPressed(int keyCode) {
		if (Main.Paused)
			return;
		if (this.animating)
			return;
		MenuNode root = mainMenu.getRoot();
		MenuItem item = mainMenu.getActiveItem();

		// --- 1. Cast to EditableText if possible for cleaner code below ---
		EditableText etItem = null;
		if (item instanceof EditableText) {
			etItem = (EditableText) item;
		}

		// --- 2. Convert Key Code to a standard Game Action ---
		int action;

		// While the name is being edited the key code is kept raw for the editor. Otherwise it is
		// mapped to a negative game action.
		if (etItem != null && etItem.isEditing()) {
			// Editing: keep the typed key
			action = SheetSprite.normalizeKeyCode(keyCode);
		} else {
			// Navigating: Use game actions
			action = SheetSprite.toGameAction(keyCode);
		}

		// --- 3. Menu Navigation Logic ---
		if (item == null) {

			// This branch covers the help and about text. Up and down scroll 16 px at a time, and
			// back reactivates the node with a shake.
			switch (action) {
				// --- Confirm ---

				case -6:
				case -5:

					root.handleDefaultAction(0);
					return; // Stop processing other keys

				// --- Vertical Scrolling ---
				case -1:
					// scrollOffset only moves in 16 px steps from 0, so this check keeps it from
					// going below 0.
					if (scrollOffset > 0) {
						scrollOffset -= 16; // Scroll by a small step
						return;
					}
					break;

				case -2:
					// For example, 30 lines of 14 px give 420 - (320 - 63) + 14 = 177 on a 320 px
					// screen.
					int maxScroll = contentHeight - (GameScreen.getScreenHeight() - 43 - 20) + font.getHeight();
					if (this.scrollOffset < maxScroll) {
						scrollOffset += 16; // Scroll by a small step
						return;

					}
					break;

				// --- Back/Exit action for HELP/ABOUT screens ---
				case -9:
				case -7:

					root.activate();
					startShake();
					this.scrollable = false;
					break;

			}

			return;

		}

		switch (action) {

			// --- Back ---
			case -9:
			case -7:
				// Back sends MenuCommand(1) to the current node, except on the main menu.
				if (root != mainMenu) {

					root.dispatchAction(new MenuCommand(1));
					startShake();
					this.scrollable = false;
					return; // Stop processing
				}
				break;
			case -8:
				root.dispatchAction(new MenuCommand(8));
				return; // Stop processing other keys
			// --- Confirm ---
			case -6:
			case -5:
				root.handleDefaultAction(0);
				return; // Stop processing other keys

			// --- Cursor up ---
			case -1:

				root.selectPrevious();
				return; // Stop processing other keys

			// --- Cursor down ---
			case -2:

				root.selectNext();
				return; // Stop processing other keys

			case -4:
				// The slide animation runs only for the logo and only when increase returns
				// true. The uniform reload and preview request below run either way.
				if (item instanceof ValueItem) {

					if (((ValueItem) item).increase()) {

						if (item == this.logoItem)
							startSlide(1);
					}
				}
				// These run whether or not the value changed: the uniform is recolored and the
				// city preview is reloaded on the next update.
				if (item == uniformItem)
					loadMatchForm();

				if (item == homeCityItem)
					requestPreviewRefresh();
				break;
			case -3:
				// On the name field, this key clears the text instead of moving. Value items step
				// down, and only the logo slides.
				if (item instanceof EditableText) {
					((EditableText) item).setText("");
				} else if (item instanceof ValueItem) {
					if (((ValueItem) item).decrease()) {
						if (item == this.logoItem)
							startSlide(-1);
					}
				}

				if (item == uniformItem)
					loadMatchForm();

				if (item == homeCityItem)
					requestPreviewRefresh();
				break;

			default:
				// If we are editing text, dispatch the key to the editor
				if (etItem != null && etItem.isEditing()) {
					// Any other key goes to the text editor, but only while editing.
					etItem.editor.handleKey(action);
				}
				break;
		}

	}

	/**
	 * Only teamNameItem is an EditableText here, so its editor is the one reset.
	 */
	public final void onKeyReleased(int keyCode) {
		if (mainMenu.getActiveItem() == null)
			return;
		// Only process key up events if we are actively editing text
		if (mainMenu.getActiveItem() instanceof EditableText) {
			teamNameItem.editor.clearNumericPending();
		}
	}

	/**
	 * Repeats go to the name editor when the field is active; otherwise they act as new presses,
	 * so holding a direction keeps stepping.
	 */
	public final void onKeyRepeated(int keyCode) {

		// Only process key repeat events if we are actively editing text
		if (mainMenu.getActiveItem() != null) {
			if (mainMenu.getActiveItem() instanceof EditableText) {
				teamNameItem.editor.handleNumericKey(keyCode);
				return;
			}
		}
		onKeyPressed(keyCode);
	}

	/**
	 * Closes the theme and drops the reference so nothing plays it later.
	 */
	public final void onDestroy() {
		if (menuTheme != null)
			menuTheme.close();
		menuTheme = null;
	}

	// Listener Callback
	public final void handle(MenuItem item) {
		int action = item.getIndex();
		boolean requiredStrigger = false;
		// Shakes only when entering a submenu that has items; help and about are empty and open
		// without it.
		if (item instanceof SubmenuItem) {
			requiredStrigger = ((SubmenuItem) item).getTarget() != null
					&& ((SubmenuItem) item).getTarget().getItemCount() > 0;
		}
		if (requiredStrigger)
			startShake();
		switch (action) {

			case 3: // help
			case 5: // about
				String text = "";
				switch (action) {
					case 3:
						text = LocaleManager.getString("HELP_TEXT");
						break;
					case 5:
						text = LocaleManager.getString("ABOUT_TEXT");
						break;
				}
				// Wraps the text to the full screen width. The text scrolls when it is taller than
				// the screen minus 63, which also shows the middle command.
				this.helpLines = TextWrapper.wrap(null, text, GameScreen.getScreenWidth(), font);
				contentHeight = helpLines.size() * font.getHeight();
				scrollOffset = 0;
				scrollable = contentHeight > GameScreen.getScreenHeight() - 43 - 20;
				break;
			case 6: // quit
				GameScreen.getInstance().stop();
				break;
			case 7: // practice
				matchMode = 1;
				break;
			case 8: // tournament
				matchMode = 2;
				break;

			case 9: // demo match
				matchMode = 0;
				// Teams 0 and 1 play at a level picked by the millisecond clock mod 10; Math.abs
				// after the mod keeps the index in 0 to 9.
				TeamInfo home = LevelData.getInstance().getTeam(0);

				TeamInfo away = LevelData.getInstance().getTeam(1);
				int rand = Math.abs((int) System.currentTimeMillis() % 10);
				Main.getInstance().startStadiumMatch(home,
						away,
						teamData.getLevelName(rand),
						numPlayersItem.getValue() + 2,
						matchTimeItem.getValue() * 3 + 3,
						this, true);
				break;

			case 10: // resume tournament
				if (item.isEnabled()) {
					TournamentScreen.getInstance().loadSavedTournament();
					GameScreen.getInstance().setNextScene(TournamentScreen.getInstance());
				}
				break;
			case 11:
			case 12:

				// Both index 11 and index 12 land here. Players are value + 2 and minutes are
				// value * 3 + 3, as paint displays them.
				if (matchMode == 2) {
					// Start Tournament
					TournamentScreen.getInstance().startTournament(buildMatchInfo(), numPlayersItem.getValue() + 2,
							matchTimeItem.getValue() * 3 + 3);
					GameScreen.getInstance().setNextScene(TournamentScreen.getInstance());

				} else if (matchMode == 1) {
					// Start Trial match against a team with another logo and uniform
					TeamInfo wayTeer = buildMatchInfo();
					// Draws teams by clock mod 10 until one differs in both logo and uniform. The
					// index changes only as the clock advances.
					do {
						rand = (int) Math.abs(System.currentTimeMillis() % 10L);
						away = LevelData.getInstance().getTeam(rand);

					} while (wayTeer.logo == away.logo || away.uniform.compareTo(wayTeer.uniform) == 0);
					Main.getInstance().startStadiumMatch(wayTeer,
							away,
							wayTeer.home,
							numPlayersItem.getValue() + 2,
							matchTimeItem.getValue() * 3 + 3,
							this, false);

				}
				break;
			case 1: // sound toggle
				// Flips the stored sound flag and relabels the item to match.
				MidiSound.setEnabled(!MidiSound.loadEnabled());
				item.setLabel(MidiSound.loadEnabled() ? "TURN_SND_ON" : "TURN_SND_OFF");
				break;

			default:// locale switchers
				// Locale items only: index 24 gives i = 1. Passing -9 to onKeyPressed then acts as
				// back to leave the language menu.
				for (int i = 0; i < LocaleManager.getLocaleCount();) {
					if (action == (i + 1 + 22)) {
						LocaleManager.setLocale(i);
						onKeyPressed(-9);
						return;

					}
					i++;
				}
		}
	}

	public final void onSizeChanged(int width, int height) {

		// Pauses whenever the size differs from the MIDlet dimensions, and resumes once it matches
		// again.
		if (width == Main.MIDLET_WIDTH && height == Main.MIDLET_HEIGHT) {
			Main.Paused = false;
			System.err.println("game resume");
		} else if (width != Main.MIDLET_WIDTH || height != Main.MIDLET_HEIGHT) {
			Main.Paused = true;
			System.err.println("size changed the game must be paused w=" + width + " h=" + height);
		}
	}

	// --- Helper Methods ---

	private void loadMatchForm() {
		// The uniform option indexes a team, and that team's uniform names the palette loaded into
		// suitSheet before a snapshot is cached.
		TeamInfo info = teamData.getTeam(uniformItem.getValue());
		try {
			Assets.suitSheet.replacePalette("/form/" + info.uniform + ".act");
		} catch (Exception ignored) {
		}
		// Taken even when replacePalette failed, so it shows whatever suitSheet last held.
		cachedImage = Assets.suitSheet.toImage();
	}

	private void requestPreviewRefresh() {
		// This quickly clears the preview and flags it to be loaded by onUpdate()
		this.previewImage = null;
		this.needsPreviewRefresh = true;
	}

	private void startShake() {
		// A wider screen gives a longer shake: 10 px per update from half the width.
		shakeAmount = GameScreen.getScreenWidth() / 2;
		animating = true;
	}

	private void startSlide(int dir) {
		slideDirection = dir;
		// 32 matches the logo spacing, so one slide moves the strip one logo.
		slideAmount = 32;
		animating = true;
	}

	public final void returnToRoot() {
		mainMenu.releaseParent();

	}

	private TeamInfo buildMatchInfo() {
		TeamInfo info = new TeamInfo();
		info.name = teamNameItem.getText();
		info.logo = logoItem.getValue();
		// Stores the uniform as the option plus one, as a string. Skills are fixed at 60, and the
		// practice loop compares both logo and uniform against the opponent's.
		info.uniform = (uniformItem.getValue() + 1) + "";
		info.home = teamData.getLevelName(homeCityItem.getValue());
		info.fightSkill = 60;
		info.accuracy = 60;
		info.passSkill = 60;
		return info;
	}

	/**
	 * Skips frames outside the sheet, so the neighbour loops can pass any index. The half-alpha
	 * overlay appears only when selectedIndex equals frm, and every call here passes -1.
	 */
	private static void drawScrollable(Painter g, SheetSprite spr, int x, int y, int frm, int selectedIndex) {

		if (frm < 0 || frm >= spr.getFrameCount())
			return;
		spr.paint(g, x, y, frm);

		if (selectedIndex == frm)
			g.fillAlphaRect(x, y + 2, spr.getWidth(), spr.getHeight(), 0x80, 0);
	}

	/**
	 * Arrows sit w apart around the screen center. The left arrow needs value > 0 and the right
	 * needs value < count - 1, so a single option shows none.
	 */
	private static void drawPageArrows(Painter g, int w, int y, int value, int count) {
		int centerX = GameScreen.getScreenWidth() / 2;
		if (value > 0)
			g.drawImage(Assets.arrowLeft, centerX - (w / 2), y, Graphics.VCENTER | Graphics.RIGHT);
		if (value < count - 1)
			g.drawImage(Assets.arrowRight, centerX + (w / 2), y, Graphics.VCENTER | Graphics.LEFT);
	}

}
