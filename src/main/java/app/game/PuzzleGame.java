/*
 * Runs the puzzle app's screens: the constructor decodes the packed level list into
 * TileCache.packs, builds the fixed dialogs and registers with billing. onTick runs once per clock
 * tick: it refills hint credits, advances the Notifier request queue, updates the current screen
 * chosen by currentState, and then animates the top dialog in dialogStack, removing it once it is
 * idle. States 6, 8, 9, 11, 12 and 14 are transitions: screenChanger moves through phases 1 to 3
 * while the old screen, then the new one, is updated, and its phase 0 sets the next screen.
 * Touches and the back key go to the top dialog first, then to the screen. Store purchases arrive
 * through the volatile itemPurchased flag, which onTick applies.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import app.engine.BaseActivity;
import app.engine.GameScene;
import app.engine.Utils;
import app.lib.engine.ads.AdConfig;
import app.lib.engine.ads.AdInitListener;
import app.engine.clock.Clock;
import app.lib.engine.ads.InterstitialLoadTask;
import app.lib.engine.ads.InterstitialShowTask;
import app.engine.core.net.Notifier;
import app.animation.interpolator.PropertyAnimator;
import app.animation.interpolator.Tween;
import app.audio.MusicManager;
import app.audio.SoundManager;
import app.font.FontStore;
import app.font.TextLabel;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;
import app.lib.engine.gui.ActionButton;
import game.menu.item.BaseWidget;
import game.menu.item.Button;
import game.menu.item.Label;
import game.menu.item.MenuBuilder;
import game.menu.item.MenuGroup;
import game.menu.item.MenuItem;
import app.util.HttpFetcher;
import app.util.Log2;
import app.billing.AppConfig;
import app.billing.AppState;
import app.billing.BillingManager;
import app.billing.GuiIds;
import app.billing.ReconnectTask;
import app.billing.StatsReporter;
import app.menu.CardTile;
import app.menu.LevelHeader;
import app.menu.MenuScreen;
import app.menu.PackHeader;
import app.menu.ScreenChanger;
import app.menu.TitleScreen;
import app.menu.Transition;
import app.puzzle.tiles.PackImages;
import app.puzzle.tiles.TileCache;
import games.puzzle.mixed.app.UiTaskRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.List;

import mobi.nullkm.mixedpuzzles.R;
import mobi.teldebex.gamelib.GLView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main scene controller. The current screen number is read from currentState, and the next screen is
 * set by writing pendingState. Ticks, touches and the back key are routed by that number. Any open
 * dialog in dialogStack takes input before the screen does.
 */
public class PuzzleGame extends GameScene implements BaseWidget.Listener, Clock.Listener, MenuGroup.Host, Notifier.Listener, AdConfig.Callback, BillingManager.PurchaseListener, ActionButton.Listener {
   public BaseActivity activity;

   public static boolean isTrial;
   public static boolean isFirstRun;

   /**
    * The shared billing manager from AppState. The constructor makes this object its listener, and
    * it drives checkOwned and both purchase-dialog builders.
    */
   public final BillingManager rateManager;
   public final UiTaskRunner uiTaskRunner;
   /**
    * True when the app starts on hint tier 0. onTick waits for the SKU details to load, calls
    * TileCache.checkOwned once and then clears the flag.
    */
   public boolean showRateFlag;
   /**
    * Two-line status text (loading or downloading, plus part/total) for the pack preparation in
    * state 6. It is reset to null at the start of every preparation step.
    */
   public TextLabel statusLabel;
	public TitleScreen titleScreen;
	public PuzzleSelectScreen packList;
	public LevelGroupPanel bankList;
	public LevelBoard board;
	public PuzzleBoard levelScene;
	public MenuScreen buttonBar;

	/**
	 * Set to true by finishLevel only when a solved level brings the current pack to 100 %.
	 */
	public boolean packCompleted;
	/**
	 * Copied from adConfig in state 2. State 19 waits until it is positive before configuring ads.
	 */
	public int userAge;
	/**
	 * The ok flag of the last finishLevel call. State 11 reads it to pick the ad placement and
	 * clears it afterwards.
	 */
	public boolean levelSolved;
	/** Set by the billing listener when the store reports a purchase; onTick applies it. */
	public volatile boolean itemPurchased;
   
   /**
    * While this is null or visible, screen touches are ignored and onBack falls through to false.
    */
   public Label loadingLabel;
   /**
    * Age-entry button with action id 1111, pushed onto dialogStack in state 2 when no age is
    * stored yet.
    */
   public ActionButton ageDialog;

	/**
	 * Drives the screen transitions: its state is read as phases 1 (old screen leaving), 2
	 * (preparing the new screen until open() is called), 3 (new screen entering) and 0 (done).
	 */
	public ScreenChanger screenChanger;
   
   /**
    * Card index of the level being played. State 9 matches it against cardIndex, and state 11
    * passes it to board.refresh.
    */
   public int selectedLevel;
	/**
	 * Index into TileCache.packs. It also names the two-digit image folder of the pack.
	 */
	public int packIndex;
	/**
	 * Step counter of the pack preparation in state 6, with two image steps per level. It only
	 * advances once a step succeeds.
	 */
	public int partIndex;
	/**
	 * Counts the levels left through state 11. Even values trigger an interstitial attempt.
	 */
	public int adCounter;
	/**
	 * Set to runTime / 1000, the seconds since the current refill period began, or 0 when no
	 * refill is pending.
	 */
	public int hintSecondsLeft;
   
   
   /**
    * Ordered stack of dialogs. Only firstItem is laid out, animated and given input, and items and
    * itemIds are removed together from index 0.
    */
   public final MenuGroup dialogStack;
   /**
    * Dialog 300 with two buttons, closable, pushed by the back key on the pack list.
    */
   public final MenuBuilder exitConfirmDialog;
   /**
    * Dialog 301, offered after a level when no interstitial was shown and the rate counter has
    * reached 2.
    */
   public final MenuBuilder rateDialog;
   /**
    * Dialog 304, pushed when the logo's tap area reports action 2006.
    */
   public final MenuBuilder developerPageDialog;


	public Resources resources;

  /**
   * Loads the hint preferences once per process and decodes the level list into TileCache.packs.
   * It then builds the fixed dialogs and takes over the billing listener. A failure to decode or
   * parse the level data ends the constructor with an exception, so no scene is created.
   */
  public PuzzleGame(BaseActivity activity, int viewWidth, int viewHeight, int sceneWidth, int sceneHeight, Context context) {
		super(viewWidth, viewHeight, sceneWidth, sceneHeight);
		
		packIndex = 0;
		packCompleted = false;
		levelSolved = false;
		adCounter = 0;
		userAge = 0;

		partIndex = 0;

		this.activity = activity;
		resources = context.getResources();
		// Screen 0 does nothing but request screen 1 on the first tick.
		pendingState = 0;
      dialogStack = new MenuGroup(this, null, AppConfig.buttonStyleNormal);

		// Initialize game parameters
		MenuItem.defaultTextSize = 6f;
		// These layout ratios are static and shared by every MenuItem. They must be set before any
		// dialog is measured in onTick.
		MenuBuilder.defaultSpacing = 0.06f;
		MenuItem.marginRatio = MenuItem.paddingRatio = 1f / 100f;
		MenuItem.ascentRatio = MenuItem.descentRatio = 1.5f / 100f;
		MenuItem.spacingRatio = 1f / 100f;
		MenuBuilder.defaultPadding = 1f / 10f;

		// Key "n" holds the hint credits and defaults to the full capacity of the current tier.
		// Key "t" holds the start of the running refill period, where 0 means no refill is
		// pending.
		if (TileCache.prefs == null) {
			TileCache.prefsEditor = (TileCache.prefs = AppState.context.getSharedPreferences("hint", 0)).edit();
			TileCache.credits = TileCache.prefs.getInt("n", TileCache.sizes[TileCache.ready]);
			TileCache.startTime = TileCache.prefs.getLong("t", 0L);
		}

		// The level list is stored XOR-masked with a fixed key
		byte[] data=Utils.loadAssetBytes("Content/d",0);
		// The asset is read as 32-bit big-endian words. Any trailing bytes past the last whole
		// word are not part of the IntBuffer.
		ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
		IntBuffer decrypted = byteBuffer.asIntBuffer();
		int arr[] = new int[decrypted.remaining()];
		decrypted.get(arr);
		int i = 0;
		// The expression keeps the bits set in exactly one of tt and the constant, so it equals tt
		// ^ constant. Applying it again would restore the stored word.
		for (int tt: arr) arr[i++] = (~(tt & 0x6d7b457f)) & (tt|0x6d7b457f);
		// ByteBuffer.allocate is big-endian by default, so the decoded words are written back in
		// the same byte order they were read in.
		ByteBuffer bb = ByteBuffer.allocate(arr.length * 4);
		IntBuffer ib2 = bb.asIntBuffer();
		ib2.put(arr);
		byte[] data2 = bb.array();
		String jsonStr = null;
		try {
			jsonStr = new String(data2,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			int b = 1/0;
		}
		JSONArray jArr = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			jArr = jsonObj.getJSONArray("data");
			// Each pack is stored at its own packId rather than its position in the array. Ids
			// must therefore lie in 0..length-1, and a repeated id overwrites an earlier pack and
			// leaves another slot null.
			TileCache.packs = new TileCache.Pack[jArr.length()];
			for (i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				TileCache.Pack pp= new TileCache.Pack(jObj);
				TileCache.packs[pp.packId]=pp;
			}
		} catch (JSONException e) {
			int b=1/0;
		}

		// Setup menu dialogs
		
		MenuBuilder menu = new MenuBuilder(300);
		menu.setTitle(FontStore.exitConfirm, -1);
		menu.setFont(FontStore.no);
		menu.setSubFont(FontStore.yes);
		menu.closable = true;
		exitConfirmDialog = menu;
		
		MenuBuilder finished = new MenuBuilder(301);
		finished.setTitleStyled(GuiIds.rateitTitle, 0xFF00FF00, 2, 0xFF808080);
		finished.setText(GuiIds.rateitMsg1, 6f, 0xFFF0F000);
		finished.setText(GuiIds.rateitMsg2, 6f, 0xFFD0D000);
		finished.addSeparator(2, 0xFF808080);
		finished.setText(GuiIds.rateitMsg3, 6f, 0xFFFFFF00);
		finished.setTitle(GuiIds.rateitMsg4, 0xFF80FF80);
		finished.setText(GuiIds.rateitMsg5, 5f, 0xFFC0C0C0);
		finished.setFont(FontStore.ok);
		finished.setSubFont(FontStore.later);
		rateDialog = finished;
		rateDialog.style = AppConfig.buttonStyleWarning;

		MenuBuilder exit = new MenuBuilder(304);
		exit.setText(FontStore.toMarketTitle, 7f, 0xFFFFFF00);
		exit.setIcon("Gui/logo_glow2", 1, -1, 0.3f, 0.2f, false);
		exit.setText(FontStore.toMarketMsg1, 5f, -1);
		exit.setText(FontStore.toMarketMsg2, 5f, 0xFFFFFF00);
		exit.setSubFont(FontStore.cancel);
		exit.setFont(FontStore.open);
		developerPageDialog = exit;

		// Registering as listener routes purchase reports here, where they set itemPurchased.
		rateManager = AppState.instance.billing;
		rateManager.listener = this;
		uiTaskRunner = new UiTaskRunner(activity);
		// On tier 0, ownership is checked again once the SKU details arrive (see the end of
		// onTick).
		showRateFlag = TileCache.ready == 0;
   }

	/**
	 * Draws the label twice. The first pass uses blend (ZERO, ONE_MINUS_SRC_ALPHA) at the offset
	 * position, which darkens the destination by the text's alpha whatever the color. The second
	 * pass draws the label normally with alpha blending, which stays enabled after the call.
	 */
	public static void drawShadowedText(TextLabel label, float x, float y, float shadow, int color) {
		GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLView.MyStringDrawLinesAll(label.handle, x + shadow, y + shadow, color);

		AtlasManager.enableAlphaBlend();
		GLView.MyStringDrawLinesAll(label.handle, x, y, color);
	}
   
   //	Handle user actions
   
   @Override
   public void onAction(BaseWidget widget, int action) {
      // Only button actions are handled, and only 2006 does anything. Repeated taps each push the
      // dialog again.
      if (widget instanceof Button) {
         // the logo's tap area offers the developer's page (dialog 304)
         if (action == 2006)
            dialogStack.addItem(developerPageDialog);
      }
   }


	/**
	 * With result 1 and a valid response code, this opens the view intent and stores rateItDone,
	 * so the rate prompt in onTick is never offered again. Any other response code pushes an error
	 * dialog instead. Either way loadingLabel must already be set.
	 */
	@Override
	public void onDataReceived(Notifier notifier, int requestId, int responseCode, byte[] data) {
		// Only request 1 is handled. On success it opens a view intent for the stored package; on
		// failure it pushes a no-connection dialog. Both paths end by hiding loadingLabel.
		if (requestId == 1) {
			Notifier.decode(data);
			boolean ok = Notifier.isSuccess(responseCode);
			if (ok) {
				// The ten fragments are appended in order and the whole builder is then reversed,
				// so the prefix reads back to front compared with the literals. The stored package
				// name is appended after it.
				StringBuilder sb = new StringBuilder(16);
				for (int i = 0; i < 10; i++) {
					switch (i) {
						case 0:
							sb.append("=d");
							break;
						case 1:
							sb.append("i?");
							break;
						case 2:
							sb.append("sl");
							break;
						case 3:
							sb.append("ia");
							break;
						case 4:
							sb.append("te");
							break;
						case 5:
							sb.append("d/");
							break;
						case 6:
							sb.append("/:");
							break;
						case 7:
							sb.append("te");
							break;
						case 8:
							sb.append("kr");
							break;
						case 9:
							sb.append("am");
							break;
					}
				}
				sb.reverse();
				BaseActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(sb.toString() + StatsReporter.storedPackageName)));
				// Kept in memory and in preferences, so state 11 never asks again, in this run or
				// later ones.
				AppState.instance.rateItDone = true;
				AppState.prefsEditor.putBoolean("rateItDone", true);
				AppState.prefsEditor.commit();
			} else {
				int action_id;
				// The error dialog's id alternates: if the top dialog is already 302 the new one
				// gets 303, otherwise 302. For example, a retry from an open 302 dialog stacks a
				// 303 dialog above it.
				if (dialogStack.empty) {
					action_id = -1;
				} else
					action_id = dialogStack.firstItem.actionCode;
				if (action_id == 302)
					action_id = 303;
				else
					action_id = 302;
				MenuBuilder dlg = new MenuBuilder(action_id);
				dlg.setTitleStyled(FontStore.noInetTitle, 0xFFF00040, 2, 0xFF808080);
				dlg.setText(FontStore.noInetMsg1, 7f, 0xFFFFFF00);
				dlg.setFont(FontStore.yes);
				dlg.setSubFont(FontStore.later);
				dlg.style = AppConfig.buttonStyleAccent;
				dialogStack.addItem(dlg);
				SoundManager.playSound(1);
			}
			loadingLabel.visible = false;
		}
	}

	/**
	 * Offers premium for a reason. When TileCache.ready is not 1, states 0, 1 and 2 show the
	 * no-ads, out-of-hints or upgrade offer, with the state in menu.data. When ready is 1,
	 * only state 1 shows a dialog, state 2 just plays a sound, and other states do nothing.
	 */
	public void onUpdate(int state) {
		if (TileCache.ready !=1) {
			// Every tier other than 1 uses dialog id 110. The reason goes into menu.data so the
			// dialog's buttons can tell the three offers apart.
			MenuBuilder menu = new MenuBuilder(110);
			switch (state) {
				case 0:
					menu.setTitle(GuiIds.dlgIapPremiumReasonHideAds, 0xFF00FFD0);
					break;

				case 1:
					SoundManager.playSound(5);
					menu.setTitle(GuiIds.dlgIapPremiumReasonNoHints1, 0xFFFFF0F0);
					menu.setText(GuiIds.dlgIapPremiumReasonNoHints2, 5.5f, 0xFFC0B0B0);
					menu.addSeparator(2, 0xFF808080);
					menu.setTitle(GuiIds.dlgIapPremiumReasonNoHints3, 0xFF00FFD0);
					break;
				case 2:
					SoundManager.playSound(21);
					menu.setText(GuiIds.dlgIapPremiumReasonUpgrade, 8f, 0xFF00FFD0);
					break;
				default:
					int b = 1 / 0;
					return;
			}
			menu.data = state;
			menu.setSubFont(FontStore.no);
			menu.setFont(GuiIds.btnMoreInfo);
			dialogStack.addItem(menu);
			return;
		}
		else {
			switch (state) {
				case 1:
					SoundManager.playSound(5);
					// Tier-1 users cannot buy more, so running out of hints shows the
					// information-only dialog 207 with a single OK button.
					MenuBuilder menu = new MenuBuilder(207);
					menu.setTitleStyled(GuiIds.msgHintsNotAvailable1, 0xFFFFFF00, 2, 0xFF808080);
					menu.setText(GuiIds.msgHintsNotAvailable2, 6f, 0xFFFFFFFF);
					menu.setText(GuiIds.msgHintsNotAvailable3, 6f, 0xFFFFFF00);
					menu.setFont(FontStore.ok);
					dialogStack.addItem(menu);
					break;
				case 2:
					SoundManager.playSound(21);
					break;
			}
		}
	}
   
	/**
	 * Returns whether the touch was consumed. An open dialog takes every touch, clears any held
	 * puzzle piece and passes the touch to its widgets only while fully shown (state 2). An idle
	 * dialog reports false and one that is still animating reports true.
	 */
	@Override
	public boolean onFirstPointer(int pid, float x, float y) {
   	boolean touched = false;
		if (!dialogStack.empty) {
			// Dropping the held piece means a dialog opening in the middle of a drag leaves no
			// piece stuck to the pointer.
			if (levelScene!=null) levelScene.heldPiece=null;
			if (!dialogStack.empty) {
				MenuItem item = dialogStack.firstItem;
				if (item.isIdle())
					touched = false;
				else if (item.state == 2)
					touched = item.onTouch(pid, x, y);
				else
					touched = true;
			}
			return touched;
		}
		// Screen touches are handled only when loadingLabel exists and is hidden. Unknown screens
		// return false.
		if (loadingLabel != null && !loadingLabel.visible) {
			touched = true;
			switch (currentState) {
				case 5: {
					PuzzleSelectScreen menu = packList;
					// The pack list reacts only in its interactive state 1, and the shared button
					// bar gets first chance at the touch.
					if (menu.currentState == 1) {
						if (!menu.host.buttonBar.onTouch(pid, x, y)) {
							boolean headerTouched = false;
							for (PackHeader header : menu.items) {
								// y is shifted by panelHeight and the scroll offset passed negated,
								// so headers are hit-tested in list coordinates.
								if (header.onTouch(pid, x, y - menu.panelHeight, 0.0f, -menu.scrollOffset)) {
									headerTouched = true;
									break;
								}
							}
							touched = headerTouched;
							// The scroller sees the touch even after a header took it, so a drag
							// that starts on a header can still scroll the list.
							if (menu.scroller != null)
								touched |= menu.scroller.onTouch(pid, x, y - menu.panelHeight);
						}
					} else
						touched = false;
					break;
				}
				case 7: {
					// In the board's interactive state 1 the back button, the bank button, the
					// cards and the button bar are tried in that order. The touch counts as
					// consumed only if one of them accepts it.
					if (board.state == 1) {
						if (!board.backButton.onTouch(pid, x, y) && !board.bankButton.onTouch(pid, x, y)) {
							boolean cardTouched = false;
							for (CardTile card : board.cards) {
								if (card.onTouch(pid, x, y)) {
									cardTouched = true;
									break;
								}
							}
							if (!cardTouched && !board.game.buttonBar.onTouch(pid, x, y))
								touched = false;
						}
					} else {
						// A tap during the card intro (state 0) snaps the state-20 card animations.
						// They jump to animationTime while animating, otherwise every track is
						// finished.
						if (board.state == 0) {
							// Skip or finish the card intro animations
							for (CardTile card : board.cards) {
								if (card.state == 20) {
									if (board.animating) {
										card.currentAnim.update(board.animationTime);
									} else {
										PropertyAnimator animator = card.currentAnim;
										for (int i = 0; i < PropertyAnimator.count; i++) {
											if (animator.interpolators[i] != null)
												animator.interpolators[i].finish();
										}
									}
								}
							}
							if (board.animating)
								board.selector.reset(true);
							board.animating = false;
							SoundManager.playSound(15);
						}
						touched = false;
					}
					break;
				}
				case 10: {
					PuzzleBoard scene = levelScene;
					if (scene.host.dialogStack.empty) {
						int sceneState = scene.state;
						// In scene states 3 and 5 the two racks are skipped, but the buttons are
						// still tried before the board gets the touch.
						boolean locked = sceneState == 3 || sceneState == 5;
						if ((locked || !scene.bottomRack.onTouch(pid, x, y, 0.0f, 0.0f) && !scene.bankRack.onTouch(pid, x, y, 0.0f, 0.0f))
								&& !scene.host.buttonBar.onTouch(pid, x, y)
								&& !scene.bankButton.onTouch(pid, x, y) && !scene.previewButton.onTouch(pid, x, y)
								&& !scene.switchButton.onTouch(pid, x, y) && !scene.checkButton.onTouch(pid, x, y)) {
							// The board touch is handed to the GL thread through queueEvent and
							// handled there by PointerRunnable. touched stays true.
							GLView.instance.queueEvent(new PointerRunnable(scene, locked, pid, x, y));
						}
					} else
						touched = false;
					break;
				}
				case 13: {
					LevelGroupPanel panel = bankList;
					if (panel.currentState == 1) {
						if (!panel.host.buttonBar.onTouch(pid, x, y)) {
							boolean headerTouched = false;
							for (LevelHeader header : panel.columns) {
								if (header.onTouch(pid, x, y - panel.panelHeight, 0.0f, -panel.scrollOffset)) {
									headerTouched = true;
									break;
								}
							}
							touched = headerTouched;
							if (panel.scroller != null)
								touched |= panel.scroller.onTouch(pid, x, y - panel.panelHeight);
						}
					} else
						touched = false;
					break;
				}
				case 2:
				case 19:
				case 4:
					// the title screens show the logo's glow; its tap area reports action 2006
					touched = titleScreen.owner.tapArea.onTouch(pid, x, y);
					break;
				default:
					// Unknown screens report the touch as not consumed.
					return false;
			}
		}
	   return touched;
   }
   
	@Override
	public boolean onSecondPointer(int pid, float x, float y) {
		// Always returns false. It only releases the held piece on the game board while a dialog
		// is open.
		boolean touched = false;
		switch (currentState) {
			case 10: //game board
				if (!dialogStack.empty)
				levelScene.heldPiece=null;
				break;
		}
		return touched;
	}

	/**
	 * The back key closes the top dialog first. Otherwise it acts on the current screen and
	 * reports the key as handled whenever loadingLabel is hidden.
	 */
	@Override
	public boolean onBack() {
		// Closing the top dialog takes priority over every screen.
		if (!dialogStack.empty) {
			dialogStack.firstItem.close();
			return true;
		}
		if (loadingLabel != null && !loadingLabel.visible) {
			switch (currentState) {
				case 5:
					// On the pack list the back key asks to exit and does not leave directly.
					dialogStack.addItem(exitConfirmDialog);
					SoundManager.playSound(23);
					break;
				case 7:
					board.onBack();
					break;
				case 10: {
					PuzzleBoard scene = levelScene;
					// Leaving while parts are still unchecked needs confirmation in dialog 103.
					// With no unchecked parts the level is left at once with leaveLevel(false).
					if (scene.counts.leftUnchecked + scene.counts.rightUnchecked > 0) {
						SoundManager.playSound(14);
						MenuBuilder quit = new MenuBuilder(103);
						quit.setText(GuiIds.dlgHasUncheckedPartsTitle, 12f, 0xFFFFD0D0);
						quit.addSeparator(2, 0xFF808080);
						quit.setText(GuiIds.dlgHasUncheckedPartsMsg1, 7f, 0xFFFF8080);
						quit.setText(GuiIds.dlgHasUncheckedPartsMsg2, 5f, 0xFFC0C0FF);
						quit.setIcon("Gui/elems", 2, -1, 0.2f, 0.15f, false);
						quit.addSeparator(2, 0xFF808080);
						quit.setTitle(GuiIds.dlgHasUncheckedPartsMsg3, 0xFFC0FFC0);
						quit.setFont(FontStore.yes);
						quit.setSubFont(FontStore.no);
						quit.closable = true;
						quit.style = AppConfig.buttonStyleAccent;
						scene.host.dialogStack.addItem(quit);
					} else {
						scene.leaveLevel(false);
					}
					break;
				}
				case 13:
					SoundManager.playSound(0);
					// The panel starts its exit (state 2) and the scene starts transition 14 back
					// to the board.
					bankList.pendingState = 2;
					bankList.host.pendingState = 14;
					break;
			}
			// The key counts as handled on every screen, even those with no case here.
			return true;
		}
		return false;
	}

	/**
	 * Runs each clock tick with the tick value in state, which the transition screens pass on
	 * halved to the screen that is entering.
	 */
	@Override
	public void onTick(int state) {
		// Refill hint credits for every full period since the stored start time
		if (TileCache.startTime != 0) {
			long now = Clock.globalTime;
			long runTime = now - TileCache.startTime;
			while (runTime >= TileCache.scales[TileCache.ready] * 1000L) {
				TileCache.credits += 1;
				if (TileCache.credits == TileCache.sizes[TileCache.ready]) {
					TileCache.startTime = 0;
					TileCache.prefsEditor.putInt("n", TileCache.sizes[TileCache.ready]).putLong("t", TileCache.startTime).commit();
					break;
				}
				TileCache.startTime += TileCache.scales[TileCache.ready] * 1000L;
				TileCache.prefsEditor.putInt("n", TileCache.credits).putLong("t", TileCache.startTime).commit();
				runTime = now - TileCache.startTime;
			}
			if (TileCache.startTime != 0) {
				int seconds = (int) (runTime / 1000);
				hintSecondsLeft = seconds;
			} else hintSecondsLeft = 0;
		} else hintSecondsLeft = 0;

		// Notifier requests run one at a time. When the current one finishes it is removed from
		// the head of the queue, its listener (such as onDataReceived) is called and the next one
		// is started.
		Notifier current = Notifier.current;
		if (current == null) {
			Notifier.startNext();
		} else if (current.finished) {
			Notifier.queue.remove(0);
			Notifier done = Notifier.current;
			Notifier.Listener listener = done.listener;
			if (listener != null)
				listener.onDataReceived(done, done.requestId, done.responseCode, done.data);
			Notifier.startNext();
		}

		switch (currentState) {

			case 0:
				pendingState = 1;
				break;
			case 1:
				if (titleScreen.update(state) == 2) {
					// capNextTick is set on each title transition so that the time spent switching
					// is not passed to the next tick as one large step.
					GameScene.capNextTick = true;
					pendingState = 2;
				}
				break;

			case 2:
				if (titleScreen.update(state) == 4) {
					GameScene.capNextTick = true;
					// The age stored in adConfig is copied here. With no stored age (below 1), the
					// age button is pushed, and screen 19 waits until userAge becomes positive.
					this.userAge = BaseActivity.instance.adConfig.userAge;
					if (userAge < 1) {
						ageDialog = new ActionButton(1111, this, 0, R.drawable.btn232, "Gui/btns", 7);
						dialogStack.addItem(ageDialog);
					}
					pendingState = 19;
				}
				break;

			case 19: {
				int age = userAge;
				if (age > 0) {
					AdConfig adConfig = BaseActivity.instance.adConfig;
					long version = Utils.getCachedVersionCode();
					long time = Clock.globalTime;
					// The age is saved under UAA, UAV and UAT only when it or the app version
					// differs from the stored values.
					if (age != adConfig.userAge || version != adConfig.ageVersion) {
						adConfig.userAge = age;
						adConfig.ageVersion = version;
						adConfig.ageTime = time;
						adConfig.prefsEditor.putInt("UAA", age).putLong("UAV", adConfig.ageVersion).putLong("UAT", adConfig.ageTime).commit();
					}
					RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
					// The max ad content rating comes from age thresholds 18, 12 and 7. For
					// example, age 15 gives "T" with unspecified child treatment (-1), while age
					// 10 gives "PG" and child-directed treatment (1).
					if (age >= 18) {
						builder.setMaxAdContentRating("MA");
					} else if (age >= 12) {
						builder.setMaxAdContentRating("T");
					} else if (age >= 7) {
						builder.setMaxAdContentRating("PG");
					} else {
						builder.setMaxAdContentRating("G");
					}
					if (age >= 13) {
						builder.setTagForChildDirectedTreatment(-1);
					} else {
						builder.setTagForChildDirectedTreatment(1);
					}
					// The request configuration is set before initialize so that it applies to the
					// first ad requests.
					MobileAds.setRequestConfiguration(builder.build());
					MobileAds.initialize(adConfig.activity, new AdInitListener(adConfig));
					pendingState = 4;
				}
				break;
			}

			case 4:
				if (titleScreen.update(state) == 6) {
					MusicManager.play(0);
					// A newer active version on the statistics server offers the update.
					if (StatsReporter.updateAvailable) {
						MenuBuilder update = new MenuBuilder(400);
						update.setText(FontStore.update, 7f, 0xFFFFFF00);
						update.setText(FontStore.toMarketMsg1, 5f, -1);
						update.setText(FontStore.toMarketMsg2, 5f, 0xFFFFFF00);
						update.setSubFont(FontStore.cancel);
						update.setFont(FontStore.open);
						dialogStack.addItem(update);
					}
					pendingState = 5;
				}
				break;

			case 5:
				packList.update(state);
				break;

			// Transition from the pack list to the board. Phase 2 prepares one image step per
			// tick, and every level of the pack needs both of its images to be present before the
			// board is built.
			case 6: {
				screenChanger.update(state);
				switch (screenChanger.state) {
					case 0:
						board.update(state);
						pendingState = 7;
						break;
					case 1:
						packList.update(state);
						// partIndex is reset while the old screen leaves, so preparation always
						// starts at step 0.
						partIndex = 0;
						break;
					case 2: {
						// Preparation waits until the pack list reaches state 3 and no dialog is
						// open. A step stopped by an error dialog is retried after the dialog
						// closes.
						if (packList.currentState != 3) {
							packList.update(state);
							break;
						}
						if (!dialogStack.empty)
							break;
						statusLabel = null;
						int pack = packIndex;
						int partCount = TileCache.packs[pack].levels.length;
						int part = partIndex;
						// Each level takes two steps. For example, part 5 gives level 2 with
						// variant 2, and with 3 levels part 6 skips to building the board.
						int variant = part % 2 + 1;
						int partNo = part / 2;
						if (partNo < partCount) {
							String imageName = TileCache.packs[pack].levels[partNo].imageKeyFor(variant);
							Context ctx = AppState.context;
							AssetManager assets = ctx.getResources().getAssets();
							// Folder names are two-digit and zero-padded, so pack 7 uses "07".
							String folder = String.format("%02d", Integer.valueOf(packIndex));
							String assetDir = "Content/images/full/" + folder + "/";
							boolean found = false;
							try {
								AssetFileDescriptor afd = assets.openFd(assetDir + imageName);
								// openFd throws for an asset that is missing or stored compressed,
								// which leaves found false. Files under 1024 bytes also count as
								// missing.
								found = afd.getLength() >= 1024L;
								afd.close();
							} catch (IOException e) {
							}
							if (!found) {
								// Falls back to a file saved earlier in the pack's local folder,
								// with the same 1024-byte minimum.
								File file = new File(PackImages.packDir(packIndex), imageName);
								found = file.exists() && !file.isDirectory() && file.length() >= 1024L;
							}
							String status;
							if (!found) {
								status = GuiIds.msgDownloading;
								int downloadPack = packIndex;
								String url = "https://assets.example/multi_pzls/lvls/" + String.format("%02d", Integer.valueOf(downloadPack)) + "/" + imageName;
								// download() returns the bytes directly, so this tick waits for the
								// download. A null result means offline (-10).
								byte[] bytes = new HttpFetcher(url, false, "").download();
								// Result codes: 0 saved, -10 no data, -1 open failed, -3 security
								// error, -4 write failed, -5 only close failed.
								int result = 0;
								if (bytes == null) {
									result = -10;
								} else {
									PackImages.makePackDirs();
									File file = new File(PackImages.packDir(downloadPack), imageName);
									FileOutputStream stream = null;
									try {
										// FileOutputStream does not create the pack folder; PackImages.makePackDirs()
										// above has created it.
										stream = new FileOutputStream(file);
									} catch (FileNotFoundException e) {
										Log2.error("OP", "SPITIS Er1 : " + downloadPack + " " + imageName + ": " + e.getMessage());
										result = -1;
									} catch (SecurityException e) {
										Log2.error("OP", "SPITIS Er3 : " + downloadPack + " " + imageName + ": " + e.getMessage());
										result = -3;
									}
									if (stream != null) {
										try {
											stream.write(bytes);
										} catch (IOException e) {
											Log2.error("OP", "SPITIS Er4 : " + downloadPack + " " + imageName + ": " + e.getMessage());
											result = -4;
										}
										// The stream is closed after a failed write too; a write
										// error stays the result.
										try {
											stream.close();
										} catch (IOException e) {
											Log2.error("OP", "SPITIS Er5 : " + downloadPack + " " + imageName + ": " + e.getMessage());
											if (result == 0) result = -5;
										}
									}
								}
								// The break skips partIndex++, so the same part is checked again
								// once the try-again dialog closes.
								if (result == -10) {
									MenuBuilder offline = new MenuBuilder(502);
									offline.setTitleStyled(GuiIds.dlgErrorPackImageDownloadingTitle, 0xFFFF4040, 2, 0xFF808080);
									offline.setText(GuiIds.dlgErrorPackImageDownloadingMsg1, 6f, 0xFF4040FF);
									offline.setIcon("Gui/elems", 6, -1, 0.1f, 0.1f, false);
									offline.setText(GuiIds.dlgErrorPackImageDownloadingMsg2, 6f, 0xFFFFFF00);
									offline.setText(GuiIds.dlgErrorPackImageDownloadingMsg3, 5f, 0xFFC8C880);
									offline.setFont(GuiIds.btnTryAgain);
									offline.setSubFont(FontStore.cancel);
									offline.style = AppConfig.buttonStyleAccent;
									SoundManager.playSound(1);
									dialogStack.addItem(offline);
									break;
								}
								if (result == -4 || result == -3 || result == -2 || result == -1) {
									MenuBuilder saveError = new MenuBuilder(503);
									saveError.setTitleStyled(GuiIds.dlgErrorPackImageSavingInIsTitle, 0xFFFF2020, 2, 0xFF808080);
									saveError.setText(GuiIds.dlgErrorPackImageSavingInIsMsg1, 5f, -1);
									saveError.setText(GuiIds.dlgErrorPackImageSavingInIsMsg2, 5f, 0xFFFFFF00);
									saveError.setText(GuiIds.dlgErrorPackImageSavingInIsMsg3, 4f, 0xFFFFFF00);
									saveError.setFont(FontStore.ok);
									saveError.setSubFont(FontStore.cancel);
									saveError.style = AppConfig.buttonStyleAccent;
									dialogStack.addItem(saveError);
									break;
								}
								// A result of -5 shows no dialog but still stops the step, so the
								// part is checked again on the next tick.
								if (result != 0)
									break;
							} else {
								status = FontStore.loading;
							}
							int width = GLView.screenWidth;
							// ++part makes the count 1-based. For example, step 0 of a 3-level
							// pack shows "1/6" under the status.
							TextLabel label = new TextLabel(status + "\n" + ++part + "/" + partCount * 2, 0, width, 0, Utils.pxToMm(width / 16));
							GLView.MyStringSetColor(label.handle, 0xFF80C0FF);
							statusLabel = label;
						} else {
							// All parts are present, so the board is built from the pack's header
							// and started, and open() moves the changer on to phase 3.
							PackHeader header = packList.items[pack];
							(board = new LevelBoard(this, pack, header)).start();
							screenChanger.open();
						}
						// Reached only after a successful image step or after the board was built.
						partIndex++;
						break;
					}
					case 3:
						board.update(state / 2);
						break;
				}
				break;
			}

			case 7:
				board.update(state);
				break;

			// Transition from the board back to the pack list. Once the board reaches state 4,
			// each card's two atlas textures are freed and marked -1 so they are not freed twice.
			case 8: {
				screenChanger.update(state);
				switch (screenChanger.state) {
					case 0:
						packList.update(state);
						pendingState = 5;
						break;
					case 1:
						board.update(state);
						break;
					case 2:
						if (board.isInState(4)) {
							for (CardTile card : board.cards) {
								int imageTexture = card.leftIndex;
								if (imageTexture != -1) {
									AtlasManager.freeAtlas(imageTexture);
									card.leftIndex = -1;
								}
								int maskTexture = card.rightIndex;
								if (maskTexture != -1) {
									AtlasManager.freeAtlas(maskTexture);
									card.rightIndex = -1;
								}
							}
							packList.start();
							screenChanger.open();
						} else
							board.update(state);
						break;
					case 3:
						packList.update(state / 2);
						break;
				}
				break;
			}

			// Transition from the board to a level. The level scene is built only after the board
			// reaches state 4, and the music switches from track 0 to track 1.
			case 9: {
				screenChanger.update(state);
				switch (screenChanger.state) {
					case 0: {
						PuzzleBoard scene = levelScene;
						// The shared bar is inactive during play, and the level's own buttons
						// start appearing.
						scene.host.buttonBar.setActive(false);
						// The bank button is shown only when the bank rack holds pieces. The check
						// button appears with the others.
						if (scene.bankRack.pieces.size() > 0)
							scene.bankButton.startAppear();
						scene.previewButton.startAppear();
						scene.switchButton.startAppear();
						scene.checkButton.startAppear();
						levelScene.update(state / 2);
						pendingState = 10;
						break;
					}
					case 1:
						board.update(state);
						break;
					case 2:
						if (board.isInState(4)) {
							MusicManager.stop(0);
							int levelPart = -1;
							// If no card matches selectedLevel, the part stays -1.
							for (int i = 0; i < board.cards.length; i++) {
								CardTile card = board.cards[i];
								if (card.cardIndex == selectedLevel) {
									levelPart = card.touchSlot;
									break;
								}
							}
							levelScene = new PuzzleBoard(this, packIndex, selectedLevel, levelPart);
							screenChanger.open();
							MusicManager.play(1);
						} else
							board.update(state);
						break;
					case 3:
						levelScene.update(state / 2);
						break;
				}
				break;
			}

			case 10:
				levelScene.update(state);
				break;

			// Transition from a level back to the board. The board is refreshed for selectedLevel
			// and restarted.
			case 11: {
				screenChanger.update(state);
				switch (screenChanger.state) {
					case 0:
						board.update(state / 2);
						pendingState = 7;
						break;
					case 1:
						levelScene.update(state);
						break;
					case 2:
						if (levelScene.state == 7) {
							MusicManager.stop(1);
							board.refresh(selectedLevel);
							board.backButton.setPressedState(false);
							board.start();
							boolean solved = levelSolved;
							boolean adShown = false;
							// Every second finished level tries to show an interstitial
							if (++adCounter % 2 == 0) {
								AdConfig adConfig = BaseActivity.instance.adConfig;
								// levelSolved is the ok flag from finishLevel, so a solved
								// level uses placement 2 and any other exit uses 4. adCounter 1
								// skips, 2 tries, 3 skips, and so on.
								int placement = solved ? 2 : 4;
								Log2.info("Admob", "Try FullScr: Plc" + placement);
								adConfig.placement = placement;
								if (adConfig.interstitialReady) {
									adConfig.activity.runOnUiThread(new InterstitialShowTask(adConfig));
									adConfig.interstitialReady = false;
									adShown = true;
								} else {
									adConfig.activity.runOnUiThread(new InterstitialLoadTask(adConfig));
								}
							}
							// The rate dialog appears only when no ad was shown, it has not been
							// done yet and at least two levels were solved since the last prompt.
							// The counter is then reset and saved.
							if (!adShown) {
								AppState appState = AppState.instance;
								boolean askRate;
								if (appState.rateItDone) {
									askRate = false;
								} else {
									askRate = appState.rateItCountLevel >= 2;
									if (askRate) {
										appState.rateItCountLevel = 0;
										AppState.prefsEditor.putInt("rateItCountLevs", 0);
										AppState.prefsEditor.commit();
									}
								}
								if (askRate)
									dialogStack.addItem(rateDialog);
								// Track 0 is restarted here only when no interstitial was shown.
								MusicManager.play(0);
							}
							levelSolved = false;
							screenChanger.open();
						} else
							levelScene.update(state);
						break;
					case 3:
						board.update(state / 2);
						break;
				}
				break;
			}

			// Transition from the board to the bank list. A new LevelGroupPanel is built once the
			// board reaches state 4, and an unset pendingState (-1) is replaced with 0 so the
			// panel starts.
			case 12: {
				screenChanger.update(state);
				switch (screenChanger.state) {
					case 0:
						bankList.update(state / 2);
						pendingState = 13;
						break;
					case 1:
						board.update(state);
						break;
					case 2:
						if (board.isInState(4)) {
							LevelGroupPanel panel = new LevelGroupPanel(this, packIndex);
							bankList = panel;
							if (panel.pendingState == -1)
								panel.pendingState = 0;
							screenChanger.open();
						} else
							board.update(state);
						break;
					case 3:
						bankList.update(state / 2);
						break;
				}
				break;
			}

			case 13:
				bankList.update(state);
				break;

			// Transition from the bank list back to the board, which is refreshed with -1 rather
			// than a level index.
			case 14: {
				screenChanger.update(state);
				switch (screenChanger.state) {
					case 0:
						board.update(state / 2);
						pendingState = 7;
						break;
					case 1:
						bankList.update(state);
						break;
					case 2:
						if (bankList.currentState == 3) {
							board.refresh(-1);
							board.backButton.setPressedState(false);
							board.start();
							screenChanger.open();
						} else
							bankList.update(state);
						break;
					case 3:
						board.update(state / 2);
						break;
				}
				break;
			}
		}

		// Update active menu
		if (!dialogStack.empty) {
			if (dialogStack.firstItem != null) {
				if (dialogStack.firstItem.state == -1) {
					MenuItem menuItem = dialogStack.firstItem;
					   // The group is attached here so the item can refer back to the stack that
					   // holds it.
					   menuItem.group = dialogStack;
				
					   float labelWidth;
					   float labelHeight;
					   boolean hasTextPanel = menuItem.parent != null;
				
					   // labelWidth is the side margin: the panel's width, or screenWidth *
					   // marginRatio. For example, a width of 1000 with ratio 0.01 gives a margin
					   // of 10, a dialog width of 980, padding of 10 and a content width of 960,
					   // centered at x 10.
					   if (hasTextPanel)
					      labelWidth = menuItem.parent.getWidth();
					   else
						   labelWidth = GLView.screenWidth * MenuItem.marginRatio;
				
					   float textHeight = hasTextPanel ? menuItem.parent.getAscent() : GLView.screenHeight * MenuItem.ascentRatio;
					   float descent = hasTextPanel ? menuItem.parent.getDescent() : GLView.screenHeight * MenuItem.descentRatio;
				
					   // Setup item placement and timeline
					   float paddingOffset = (textHeight - descent) / 2;
					   menuItem.scrollOffset = paddingOffset;
					   float drawWidth = GLView.screenWidth - labelWidth * 2;
					   float padding = GLView.screenWidth * MenuItem.paddingRatio;
					   labelHeight = menuItem.measureSize(drawWidth, drawWidth - padding * 2, padding, GLView.screenHeight * MenuItem.spacingRatio);
					   float drawX = (GLView.screenWidth - drawWidth) / 2;
					   float drawY = (GLView.screenHeight - labelHeight) / 2;
					   menuItem.bounds = new RectF(drawX, drawY, drawX + drawWidth, drawY + labelHeight);
				
					   // The background is tall enough for ascent, body and descent, unless the
					   // item has a panel that is not tall.
					   float labelY = !hasTextPanel || menuItem.parent.isTall() ? textHeight + labelHeight + descent : labelHeight;
				
					   Sprite sprite = new Sprite(0.5f, 0.5f);
					   sprite.fill(GLView.screenWidth, labelY, menuItem.style.backgroundColor);
					   menuItem.background = sprite;
					   if (hasTextPanel)
						   menuItem.parent.setBaseline(menuItem.style.highlightColor);
				
					   // Prepare the sun rays behind the dialog
					   Transition view = menuItem.view;
					   if (view != null) {
						   // The rays texture is loaded again each time an item with rays is laid
						   // out.
						   view.textureId = AtlasManager.loadAjp("Gui/sun_rays");
						   view.raysSprite.setFrame(view.textureId, 0);
						   view.raysSprite.setScale(view.halfHeight);
						   menuItem.view.setState(0);
					   }
				
					   menuItem.state = 0;
				   }

				// A newly laid-out item in state 0 gets a slide-in tween from below the screen
				// (400 long) and opens its rays. Its pendingState 1 is applied further down in the
				// same tick.
				if (dialogStack.firstItem.isIdle()) {
					MenuItem menuItem = dialogStack.firstItem;
					if (menuItem.state == 0) {
						menuItem.animation = new Tween(GLView.screenHeight - menuItem.bounds.top, 0.0f, 400, 3);
						Transition view = menuItem.view;
						if (view != null)
							view.setState(1);
						menuItem.onTap();
						menuItem.pendingState = 1;
					}
				}

				MenuItem menuItem = dialogStack.firstItem;
				// Pending states are applied only here, so states requested during this tick's
				// updates take effect on the next tick.
				int itemPendingState = menuItem.pendingState;
				if (itemPendingState != -1) {
					menuItem.state = itemPendingState;
					menuItem.pendingState = -1;
				}

				if (!menuItem.isIdle()) {
					switch (menuItem.state) {
						case 1:
							menuItem.animation.update(state);
							if (!menuItem.animation.active)
								menuItem.pendingState = 2;
							break;
						case 2:
							// When onKey returns true the dialog starts its dismissal, which moves
							// it to state 3.
							if (menuItem.onKey(state))
								menuItem.startDismiss();
							break;
						case 3:
							menuItem.animation.update(state);
							if (!menuItem.animation.active)
								menuItem.pendingState = 0;
							break;
					}

					if (menuItem.parent != null)
						menuItem.parent.update(state);

					Transition view = menuItem.view;
					if (view != null) {
						int viewPendingState = view.pendingState;
						if (viewPendingState != -1) {
							// Rays timelines: 1 opens, 2 loops and 3 dismisses. Each one is reset
							// before it becomes active.
							switch (viewPendingState) {
								case 1:
									view.openTimeline.reset();
									view.activeTimeline = view.openTimeline;
									break;
								case 2:
									view.loopTimeline.reset();
									view.activeTimeline = view.loopTimeline;
									break;
								case 3:
									// The dismiss timeline starts from the current open values, so
									// the rays do not jump when switching.
									float halfAngle = view.activeTimeline.getValue(0);
									float weakness = view.activeTimeline.getValue(1);
									float hue = view.activeTimeline.getValue(4);
									view.dismissTimeline.reset();
									PropertyAnimator dismiss = view.dismissTimeline;
									dismiss.setInterpolator(0, new Tween(halfAngle, 0, 400, 3));
									dismiss.setInterpolator(1, new Tween(weakness, 90f + weakness, 400, 0));
									dismiss.setInterpolator(4, new Tween(hue, 60f, 400, 0));
									view.activeTimeline = view.dismissTimeline;
									break;
							}
							view.currentState = view.pendingState;
							view.pendingState = -1;
						}

						// Rays animate in states 1 to 3: value 0 scales the sprite, and value 4 is
						// a hue turned into a fully saturated, opaque color. When open finishes it
						// loops (2), and when dismiss finishes it stops (0).
						boolean isInactive = view.currentState == 0 || view.currentState == -1;
						if (!isInactive) {
							view.activeTimeline.update(state);
							float halfAngle = view.activeTimeline.getValue(0);
							view.raysSprite.setScale(view.halfHeight * halfAngle);

							int hue = (int) (view.activeTimeline.getValue(4));
							float saturation = 100;
							float brightness = 100;
							int color = Utils.hsvToRgbLegacy(hue, saturation, brightness) | 0xFF000000;
							GLView.Sprite2DSetColorOne(view.raysSprite.handle, color);

							if (view.activeTimeline.done) {
								switch (view.currentState) {
									case 1:
										view.setState(2);
										break;
									case 3:
										view.setState(0);
										break;
								}
							}
						}
					}

					menuItem.update(state);
				}

				// An item that is idle after this tick, as when its slide-out has set state 0, is
				// released with onTouchUp and removed. updateFirstItem then picks the next dialog.
				if (dialogStack.firstItem.isIdle()) {
					dialogStack.items.get(0).onTouchUp();
					dialogStack.items.remove(0);
					dialogStack.itemIds.remove(0);
					dialogStack.updateFirstItem();
				}
			}
		}

		if (showRateFlag) {
			BillingManager billing = rateManager;
			if (billing.skuDetailsLoaded) {
				TileCache.checkOwned(billing);
				showRateFlag = false;
			}
		}
		// A purchase the store has just reported raises the tier and shows the premium dialog.
		if (itemPurchased) {
			// Cleared before the check, so one report gives at most one dialog. Dialog 208 appears
			// only when checkOwned returns true.
			itemPurchased = false;
			if (TileCache.checkOwned(rateManager)) {
				MenuBuilder done = new MenuBuilder(208);
				done.setTitleStyled(GuiIds.dlgPurchaseStateUpgradeTitle, 0xFFFFFF00, 2, 0xFF808080);
				done.setText(GuiIds.dlgPurchaseStateUpgradeMsg1, 6f, 0xFFFFFFFF);
				done.setText(GuiIds.dlgPurchaseStateUpgradeMsg2, 6f, 0xFFFFFF00);
				done.setText(GuiIds.dlgPurchaseStateUpgradeMsg3, 6f, 0xFFFFFF00);
				done.setFont(FontStore.ok);
				dialogStack.addItem(done);
			}
		}
   }

	/**
	 * idx selects an entry of AppState.skus. If that SKU has no store details, or no state, the
	 * result is an error dialog (0x2E or 0x1B); otherwise it is the buy dialog with the SKU state
	 * in data.
	 */
	public final MenuBuilder buildPurchaseDialog(int idx) {

		BillingManager billing = rateManager;
		List<String> lst = billing.getSkusWithDetails();
		String skuId = AppState.skus[idx];

		if (!lst.contains(skuId)) {
			MenuBuilder buildMessageDialog = new MenuBuilder(116);
			buildMessageDialog.addLine("Error!");
			buildMessageDialog.addLine("Error code 0x2E");
			buildMessageDialog.setFont(FontStore.ok);
			buildMessageDialog.style = AppConfig.buttonStyleAccent;
			return buildMessageDialog;
		}


		BillingManager.SkuState skuState = rateManager.getSkuState(skuId);
		if (skuState == null) {
			MenuBuilder buildMessageDialog = new MenuBuilder(116);
			buildMessageDialog.addLine("Error!");
			buildMessageDialog.addLine("Error code 0x1B");
			buildMessageDialog.setFont(FontStore.ok);
			buildMessageDialog.style = AppConfig.buttonStyleAccent;
			return buildMessageDialog;
		}
		// The price is price_amount_micros divided by one million with two decimals, followed by
		// the currency code. For example, 1990000 gives "1.99" plus the code.
		String localPrice = String.format("%.2f", ((float) skuState.skuDetails.b.optLong("price_amount_micros")) / 1000000f)+" "+
				skuState.skuDetails.b.optString("price_currency_code");


		// Pad the shorter of the two bonus lines so both line up
		String part1 = GuiIds.btnIapUpgradeItem3;
		int len1 = part1.length();
		String part2 = GuiIds.btnIapUpgradeItem2;
		int len2 = part2.length();
		StringBuilder str1 = new StringBuilder();
		StringBuilder str2 = new StringBuilder();
		// The shorter bonus text is padded at the front with 1.5 spaces per missing character. For
		// example, lengths 10 and 14 give part1 six leading spaces.
		if (len2 > len1) {
			int dl = len2 - len1;
			for (int i = 0; i < dl * 3 / 2; i++)
				str1.append(' ');
		} else if (len1 > len2) {
			int dl = len1 - len2;
			for (int i = 0; i < dl * 3 / 2; i++)
				str2.append(' ');
		}
		str1.append(part1);
		str2.append(part2);


		MenuBuilder menu = new MenuBuilder(111);
		menu.setTitle(GuiIds.purchaseTitle, 0xFFFFFFFF);
		menu.addSeparator(2, 0xFFD0D0D0);
		menu.addSeparator(2, 0xFF808080);

		// Both bonuses are integer percentages of tier 1 over tier 0. For example, periods 600 and
		// 300 give +100 % for first, and capacities 5 and 10 give +100 % for second. Integer
		// division truncates.
		int first=TileCache.scales[0]*100/TileCache.scales[1]-100;
		int second=TileCache.sizes[1]*100/TileCache.sizes[0]-100;
		String t1="+ "+first+"%  "+str1.toString();
		String t2= "+ " + second + "%  " + str2.toString();
		menu.setTitle("\u25CF " + GuiIds.btnIapUpgradeItem4, 0xFF80FFFF);
		menu.setTitle(t1, 0xFFFFFF00);
		menu.setTitle(t2, 0xFFC0C000);


		menu.addSeparator(2, 0xFF808080);
		menu.setTitle("\u25CF " + GuiIds.btnIapUpgradeItem1, 0xFFff8000);
		menu.addSeparator(2, 0xFF808080);
		menu.setText(GuiIds.btnIapPrice + ": " + localPrice, 7f, 0xFF80FF80);
		menu.setSubFont(FontStore.cancel);
		menu.setFont(GuiIds.btnBuy);
		// The chosen SKU state travels with the dialog so its buy button can start that purchase.
		menu.data = skuState;
		menu.style = AppConfig.buttonStyleWarning;
		return menu;

	}


	/**
	 * ok selects the interstitial placement in screen 11 and counts toward the rate prompt.
	 * packCompleted is set only once the pack reaches 100 %.
	 */
	public void finishLevel(boolean ok) {
		this.levelSolved = ok;
		if (ok) {
			TileCache.Pack pp = TileCache.packs[packIndex];
			int percent = pp.completionPercent();
			if (percent >= 100) packCompleted = ok;
			// The solved-level counter is saved at once. State 11 compares it with 2 to decide on
			// the rate prompt.
			AppState.instance.rateItCountLevel += 1;
			AppState.prefsEditor.putInt("rateItCountLevs", AppState.instance.rateItCountLevel);
			AppState.prefsEditor.commit();
		}
		PuzzleBoard scene = levelScene;
		// The level's controls start disappearing before transition 11 begins.
		scene.host.buttonBar.hide();
		scene.bankButton.startDisappear();
		scene.previewButton.startDisappear();
		scene.switchButton.startDisappear();
		scene.checkButton.startDisappear();

		// The banner is shown only when isLargeScreen is false.
		if (!isLargeScreen()) {
			BaseActivity.instance.adConfig.showBanner(true, true);
		}
		pendingState = 11;
	}

	/**
	 * True when the height left above the banner is more than 1.5 times the width. For example,
	 * 1080 by 2400 with a 150 banner gives 2250 / 1080 ≈ 2.08, so true.
	 */
	public boolean isLargeScreen() {
		float height = BaseActivity.instance.adConfig.getBannerHeight();
		float y = (GLView.screenHeight - height);
		float x = GLView.screenWidth;
		return (y / x) > 1.5f;
	}

	/**
	 * Plays a sound, and asks billing to reconnect on the UI thread unless it is already
	 * connecting. It then returns a waiting dialog with the given action id and wtc in data; the
	 * caller pushes it.
	 */
	public final MenuBuilder buildMessageDialog(int idx, int wtc) {
		SoundManager.playSound(1);
		if ( !rateManager.connecting)
			rateManager.activity.runOnUiThread(new ReconnectTask(rateManager));
		MenuBuilder menu = new MenuBuilder(idx);
		menu.setTitleStyled(GuiIds.purchaseTitle, -1, 2, 0xFF808080);
		menu.addLine(FontStore.waiting);
		menu.setSubFont(FontStore.cancel);
		menu.setFont(FontStore.ok);
		menu.style = AppConfig.buttonStyleAccent;
		menu.data=wtc;
		return menu;
	}

}
